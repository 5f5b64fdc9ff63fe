/*
 * Handles any button of ConnectionFragment's disconnect dialog. It closes the dialog and drops the
 * fragment's reference to it, then tells the controller that the disconnect is confirmed.
 */
package cc.vpn.ui.fragments;

import android.content.DialogInterface;

class ConnectionDisconnectConfirmListener implements DialogInterface.OnClickListener {
    final ConnectionFragment fragment;

    ConnectionDisconnectConfirmListener(ConnectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (fragment.disconnectDialog != null) {
            fragment.disconnectDialog = null;
        }

        // Confirms the disconnect after the dialog is dismissed and its reference cleared.
        fragment.controller.onDisconnectConfirmed();
    }
}
