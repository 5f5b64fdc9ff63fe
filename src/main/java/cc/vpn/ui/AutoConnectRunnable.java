/*
 * Deferred step of MainActivity's automatic connect: it marks a server selection as pending and
 * asks the activity to act on it, using the activity's package-private state.
 */
package cc.vpn.ui;

/**
 * Starts the automatic connection asked for with PARAM_AUTO_CONNECT; it waits for the servers
 * when they are not there yet.
 */
class AutoConnectRunnable implements Runnable {
    final MainActivity activity;

    AutoConnectRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Set before the call, so connectPendingServer sees the request even when it cannot act on
        // it yet.
        activity.pendingServerSelect = true;
        activity.connectPendingServer();
    }
}
