/*
 * Service binding callbacks that store the bound VPN service on the connection fragment and clear
 * it when the connection drops.
 */
package cc.vpn.ui.fragments;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import cc.vpn.vpn.OpenVpnService;

class ConnectionServiceConnection implements ServiceConnection {
    final ConnectionFragment fragment;

    ConnectionServiceConnection(ConnectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The cast fails unless the binder handed over is an OpenVpnService.LocalBinder.
        OpenVpnService.LocalBinder binder = (OpenVpnService.LocalBinder)iBinder;
        fragment.vpnService = binder.getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // After this runs, fragment code must check vpnService for null.
        fragment.vpnService = null;
    }
}
