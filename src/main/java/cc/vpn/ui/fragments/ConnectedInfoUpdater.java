/*
 * Runnable that carries four preformatted strings, for speed and traffic in each direction, and
 * writes them into the fragment's four text views when run.
 */
package cc.vpn.ui.fragments;

class ConnectedInfoUpdater implements Runnable {
    /**
     * The values are captured at construction, so each run shows a fixed snapshot.
     */
    final String speedIn, speedOut, trafficIn, trafficOut;
    final ConnectedFragment fragment;

    ConnectedInfoUpdater(ConnectedFragment fragment, String speedIn, String speedOut, String trafficIn, String trafficOut) {
        this.fragment = fragment;
        this.speedIn = speedIn;
        this.speedOut = speedOut;
        this.trafficIn = trafficIn;
        this.trafficOut = trafficOut;
    }

    @Override
    public void run() {
        // Must run on the UI thread.
        fragment.speedInText.setText(speedIn);
        fragment.speedOutText.setText(speedOut);
        fragment.trafficInText.setText(trafficIn);
        fragment.trafficOutText.setText(trafficOut);
    }
}
