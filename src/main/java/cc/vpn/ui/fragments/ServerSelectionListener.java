/*
 * Callback that receives a selected VPN server.
 */
package cc.vpn.ui.fragments;

import cc.vpn.domain.VpnServer;

public interface ServerSelectionListener {
    void onServerSelected(VpnServer server);
}
