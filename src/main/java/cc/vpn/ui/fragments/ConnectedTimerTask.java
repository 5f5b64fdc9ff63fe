/*
 * Timer task that posts message 1 to the fragment's handler, which moves the time update onto the
 * thread of that handler's looper.
 */
package cc.vpn.ui.fragments;

import java.util.TimerTask;

class ConnectedTimerTask extends TimerTask {
    final ConnectedFragment fragment;

    ConnectedTimerTask(ConnectedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.handler.obtainMessage(1).sendToTarget();
    }
}
