/*
 * Runnable that syncs the fragment's connectedServer with the server VpnStatus reports, and
 * refreshes the list when a connection starts or ends.
 */
package cc.vpn.ui.fragments;

import cc.vpn.domain.VpnServer;
import cc.vpn.vpn.VpnStatus;

class ServerListUpdater implements Runnable {
    final ServerListFragment fragment;

    ServerListUpdater(ServerListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        VpnServer currentServer = VpnStatus.getConnectedServer();
        // Only changes between no server and some server are acted on; a direct change from one
        // server to another leaves the field unchanged.
        if (fragment.connectedServer == null && currentServer != null) {
            fragment.connectedServer = currentServer;
            fragment.refreshServer(fragment.connectedServer);
        } else if (fragment.connectedServer != null && currentServer == null) {
            fragment.connectedServer = null;
            fragment.refreshServer(null);
        }
    }
}
