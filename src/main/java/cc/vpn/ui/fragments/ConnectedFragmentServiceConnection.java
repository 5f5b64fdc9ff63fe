/*
 * Hands a bound OpenVpnService to ConnectedFragment: on connect it unwraps the service from its
 * LocalBinder and stores it in the fragment's vpnService field, and on disconnect it sets that
 * field back to null.
 */
package cc.vpn.ui.fragments;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import cc.vpn.vpn.OpenVpnService;

class ConnectedFragmentServiceConnection implements ServiceConnection
{
    final ConnectedFragment fragment;

    ConnectedFragmentServiceConnection(ConnectedFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder)
    {
        // The cast throws ClassCastException for any other binder type, so this connection must
        // only be used when binding to OpenVpnService.
        OpenVpnService.LocalBinder localBinder = (OpenVpnService.LocalBinder) binder;
        fragment.vpnService = localBinder.getService();

    }

    @Override
    public void onServiceDisconnected(ComponentName componentName)
    {
        fragment.vpnService = null;
    }
}
