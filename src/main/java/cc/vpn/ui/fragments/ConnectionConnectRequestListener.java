package cc.vpn.ui.fragments;

import android.view.View;

class ConnectionConnectRequestListener implements View.OnClickListener {

    final ConnectionFragment fragment;

    ConnectionConnectRequestListener(ConnectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Requests a disconnect from the controller on click, with no confirmation dialog.
        fragment.controller.onDisconnectRequested();
    }
}
