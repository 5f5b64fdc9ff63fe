/*
 * Click handler that passes a tap on its view to the connection fragment's onStatusClick.
 */
package cc.vpn.ui.fragments;

import android.view.View;

class ConnectionConnectClickListener implements View.OnClickListener {
    final ConnectionFragment fragment;

    ConnectionConnectClickListener(ConnectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onStatusClick();
    }
}
