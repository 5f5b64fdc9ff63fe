/*
 * Dialog button handler that cancels the dialog, so any cancel listener on it runs before the
 * dialog is dismissed.
 */
package cc.vpn.ui.fragments;

import android.content.DialogInterface;

class HelpFormCancelListener implements DialogInterface.OnClickListener {
    final HelpFormFragment fragment;

    HelpFormCancelListener(HelpFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
