/*
 * Passes a click on its view to ConnectionFragment's controller. There is no null check, so the
 * controller must be set before any click can arrive.
 */
package cc.vpn.ui.fragments;

import android.view.View;

class ConnectionBandwidthClickListener implements View.OnClickListener {

    final ConnectionFragment fragment;

    ConnectionBandwidthClickListener(ConnectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Asks the controller for the connected screen on click.
        fragment.controller.onConnectedScreenRequested();
    }
}
