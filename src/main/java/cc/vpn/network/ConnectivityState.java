/*
 * A two-valued connectivity result. No active network, or any state other than connected, maps to
 * NOT_CONNECTED.
 */
package cc.vpn.network;

public enum ConnectivityState {

    CONNECTED,
    NOT_CONNECTED
}
