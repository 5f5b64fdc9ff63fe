/*
 * Dialog button handler that dismisses the fragment's stored error dialog and then clears the
 * reference.
 */
package cc.vpn.ui.fragments;

import android.content.DialogInterface;

class TrialDismissClickListener implements DialogInterface.OnClickListener {
    final TrialFragment fragment;

    TrialDismissClickListener(TrialFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This acts on errorDialog, not on the dialog argument, so errorDialog must still be set
        // when the button fires.
        fragment.errorDialog.dismiss();
        fragment.errorDialog = null;
    }
}
