/*
 * getManagement returns the service's current engine. That engine is null before the first
 * connection and again after it reports EXITING, so a click at those times does nothing.
 */
package cc.vpn.ui.fragments;

import android.view.View;

class ConnectionStopClickListener implements View.OnClickListener {
    final ConnectionFragment fragment;

    ConnectionStopClickListener(ConnectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Stops the VPN only when the service is bound and its management is available.
        if (fragment.vpnService != null && fragment.vpnService.getManagement() != null) {
            fragment.vpnService.getManagement().stopVpn();
        }
    }
}
