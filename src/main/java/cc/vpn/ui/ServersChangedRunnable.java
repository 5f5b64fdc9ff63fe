/*
 * Sets MainActivity's serversReady flag before asking it to connect any pending server, so that
 * call runs with the flag already set.
 */
package cc.vpn.ui;

/**
 * Runs on the UI thread once the server list has changed: the servers are there, so a pending
 * automatic connection can go ahead.
 */
class ServersChangedRunnable implements Runnable {
    final MainActivity activity;

    ServersChangedRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.serversReady = true;
        activity.connectPendingServer();
    }
}
