/*
 * Null-object ConnectionCallback whose three methods do nothing, so callers can invoke it without
 * a null check.
 */
package cc.vpn.ui.fragments;

import cc.vpn.ServerChoice;

/**
 * An empty implementation of the ConnectionCallback interface.
 */
final class EmptyConnectionCallback implements ConnectionCallback {
    @Override
    public void onServerChosen(ServerChoice choice) {
    }

    @Override
    public void onDisconnectConfirmed() {
    }

    @Override
    public void onConnectedScreenRequested() {
    }
}
