/*
 * Immutable pair of a VPN server and its position, which the class only stores and returns.
 */
package cc.vpn.ui.fragments;

import cc.vpn.domain.VpnServer;

class ServerItem {
    private final VpnServer server;
    private final int position;

    public ServerItem(VpnServer server, int position) {
        this.server = server;
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public VpnServer getServer() {
        return server;
    }
}
