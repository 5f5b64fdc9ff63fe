/*
 * A Runnable that delivers one captured ConnectivityState to one listener, so NetworkStateReceiver
 * can post the call to an activity's UI thread.
 */
package cc.vpn.network;

class ConnectivityNotifier implements Runnable {

    final NetworkStateReceiver receiver;
    final ConnectivityListener listener;
    /**
     * Captured at construction, so the posted call reports the state seen when the broadcast
     * arrived, not a later one.
     */
    final ConnectivityState state;

    ConnectivityNotifier(NetworkStateReceiver networkStateReceiver,
                         ConnectivityListener connectivityListener,
                         ConnectivityState connectivityState) {

        this.receiver = networkStateReceiver;
        this.listener = connectivityListener;
        this.state = connectivityState;
    }

    @Override
    public void run() {
        this.listener.onConnectivityChanged(state);
    }
}
