/*
 * Events a host receives: a server choice, a confirmed disconnect, and a request for the connected
 * screen.
 */
package cc.vpn.ui.fragments;

import cc.vpn.ServerChoice;

public interface ConnectionCallback {
    void onServerChosen(ServerChoice choice);
    void onDisconnectConfirmed();
    void onConnectedScreenRequested();
}
