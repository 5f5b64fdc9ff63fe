/*
 * Dialog button handler that cancels the dialog, running any cancel listener on it, whichever
 * button fired.
 */
package cc.vpn.ui.fragments;

import android.content.DialogInterface;

class TrialCancelClickListener implements DialogInterface.OnClickListener {

    final TrialFragment fragment;

    TrialCancelClickListener(TrialFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
