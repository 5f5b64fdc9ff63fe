/*
 * Click handler that passes a tap on its view straight to the connection fragment's
 * onDisconnectClick, with no checks of its own.
 */
package cc.vpn.ui.fragments;

import android.view.View;

class ConnectionDisconnectClickListener implements View.OnClickListener {
    final ConnectionFragment fragment;

    ConnectionDisconnectClickListener(ConnectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onDisconnectClick();
    }
}
