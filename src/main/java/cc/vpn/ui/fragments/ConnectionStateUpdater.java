/*
 * Runnable that records a new connection level on the connected fragment, stamps the connect time
 * on entering the connected level, and shows the matching status text.
 */
package cc.vpn.ui.fragments;

import java.util.Date;

import cc.vpn.vpn.ConnectionLevel;

class ConnectionStateUpdater implements Runnable {
    final ConnectedFragment fragment;
    final ConnectionLevel state;
    final int statusTextRes;

    ConnectionStateUpdater(ConnectedFragment fragment, ConnectionLevel state, int statusTextRes) {
        this.fragment = fragment;
        this.state = state;
        this.statusTextRes = statusTextRes;
    }

    @Override
    public void run() {
        // A repeated report of the same level does nothing, so connectedSince keeps the time of
        // the first connected report.
        if (fragment.connectionLevel != state) {
            fragment.connectionLevel = state;
            if (state == ConnectionLevel.LEVEL_CONNECTED) {
                fragment.connectedSince = new Date();
            }

            fragment.descriptionText.setText(statusTextRes);
        }
    }
}
