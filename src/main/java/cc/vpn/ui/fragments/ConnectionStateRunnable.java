/*
 * Runnable that carries a connection level and a status string resource, and applies both through
 * the fragment's updateStatus when run.
 */
package cc.vpn.ui.fragments;

import cc.vpn.vpn.ConnectionLevel;

class ConnectionStateRunnable implements Runnable {
    final ConnectionFragment fragment;
    final ConnectionLevel state;
    /**
     * A string resource id, not literal text.
     */
    final int statusTextRes;

    ConnectionStateRunnable(ConnectionFragment fragment, ConnectionLevel state, int statusTextRes) {
        this.fragment = fragment;
        this.state = state;
        this.statusTextRes = statusTextRes;
    }

    @Override
    public void run() {
        fragment.updateStatus(state, statusTextRes);
    }
}
