/*
 * Handles the logout dialog's negative button by cancelling the fragment's own dialog, without
 * calling the action listener.
 */
package cc.vpn.ui.dialogs;

import android.content.DialogInterface;

class LogoutCancelListener implements DialogInterface.OnClickListener {

    final LogoutDialogFragment fragment;

    LogoutCancelListener(LogoutDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.getDialog().cancel();
    }
}
