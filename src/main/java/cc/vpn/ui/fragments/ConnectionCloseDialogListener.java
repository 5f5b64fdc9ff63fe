/*
 * Dialog button handler that dismisses the dialog and drops the fragment's disconnectDialog
 * reference.
 */
package cc.vpn.ui.fragments;

import android.content.DialogInterface;

class ConnectionCloseDialogListener implements DialogInterface.OnClickListener {
    final ConnectionFragment fragment;

    ConnectionCloseDialogListener(ConnectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Once the reference is cleared, the fragment no longer holds the dismissed dialog.
        if (fragment.disconnectDialog != null) {
            fragment.disconnectDialog = null;
        }
    }
}
