/*
 * Callback that receives the connectivity state NetworkStateReceiver computes after each network
 * broadcast.
 */
package cc.vpn.network;

public interface ConnectivityListener {

    public void onConnectivityChanged(ConnectivityState connectivityState);
}
