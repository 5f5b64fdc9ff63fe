/*
 * Binds MainActivity to OpenVpnService. On connect it unwraps the local binder into the service
 * object and stores it in the activity's vpnService field. It clears that field when the
 * connection drops, so readers must expect null.
 */
package cc.vpn.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import cc.vpn.vpn.OpenVpnService;

/**
 * Keeps MainActivity's reference to the bound VPN service.
 */
class VpnServiceConnection implements ServiceConnection {
    final MainActivity activity;

    VpnServiceConnection(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.vpnService = ((OpenVpnService.LocalBinder) service).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.vpnService = null;
    }
}
