package cc.vpn.ui.fragments;

class ConnectedInfoUpdater implements Runnable {
    final String line1, line2, line3, line4;
    final ConnectedFragment fragment;

    ConnectedInfoUpdater(ConnectedFragment fragment, String line1, String line2, String line3, String line4) {
        this.fragment = fragment;
        this.line1 = line1;
        this.line2 = line2;
        this.line3 = line3;
        this.line4 = line4;
    }

    @Override
    public void run() {
        // Must run on the UI thread; line1 to line4 set speed in, speed out, traffic in and
        // traffic out, in that order.
        fragment.speedInText.setText(line1);
        fragment.speedOutText.setText(line2);
        fragment.trafficInText.setText(line3);
        fragment.trafficOutText.setText(line4);
    }
}
