/*
 * Click handler on the connected screen that stops the VPN through the bound service's management,
 * when both exist, and then closes the hosting activity.
 */
package cc.vpn.ui.fragments;

import android.view.View;

class ConnectedDisconnectClickListener implements View.OnClickListener {
    final ConnectedFragment fragment;

    ConnectedDisconnectClickListener(ConnectedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The activity still finishes when the service or its management is missing.
        if (fragment.vpnService != null && fragment.vpnService.getManagement() != null) {
            fragment.vpnService.getManagement().stopVpn();
        }
        fragment.getActivity().finish();
    }
}
