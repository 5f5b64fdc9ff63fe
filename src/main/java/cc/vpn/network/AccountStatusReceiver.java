/*
 * Turns local broadcasts about login, authentication failure, status, server and variables updates
 * into calls on one AccountStatusListener. The constructor registers the receiver with
 * LocalBroadcastManager, so it is live as soon as it is built. unregister must be called with a
 * context to stop delivery. Until then, setListener can replace the target or set it to null.
 */
package cc.vpn.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;

import org.apache.commons.lang3.StringUtils;

public class AccountStatusReceiver extends BroadcastReceiver {

    private AccountStatusListener listener;
    /**
     * Guards unregister so that a second call does not ask LocalBroadcastManager to remove a
     * receiver it no longer holds.
     */
    private boolean unregistered;

    public AccountStatusReceiver(Context context, AccountStatusListener listener) {
        this.listener = listener;

        // register for account, server, variables and connectivity broadcasts
        IntentFilter filter = new IntentFilter();
        filter.addAction("cc.vpn.action.LOGIN");
        filter.addAction("cc.vpn.action.AUTH_FAILED");
        filter.addAction("cc.vpn.action.STATUS_UPDATE");
        filter.addAction("cc.vpn.action.SERVER_UPDATE");
        filter.addAction("cc.vpn.action.VARIABLES_UPDATE");
        // The two connectivity actions are also registered, but they match no branch in onReceive,
        // so they arrive there and are ignored.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(this, filter);
    }

    public void unregister(Context context) {
        if (!unregistered) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            unregistered = true;
        }
    }

    public void setListener(AccountStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // A null listener turns every broadcast into a no-op, so setListener(null) detaches the
        // caller without unregistering.
        if (listener != null) {
            if (StringUtils.equals(intent.getAction(), "cc.vpn.action.AUTH_FAILED")) {
                listener.onAuthFailed();
            } else if (StringUtils.equals(intent.getAction(), "cc.vpn.action.LOGIN")) {
                listener.onLogin();
            } else if (StringUtils.equals(intent.getAction(), "cc.vpn.action.STATUS_UPDATE")) {
                listener.onStatusUpdated();
            } else if (StringUtils.equals(intent.getAction(), "cc.vpn.action.SERVER_UPDATE")) {
                // A SERVER_UPDATE broadcast without the count extra reports 0 servers.
                int count = intent.getIntExtra("PARAM_VPN_SERVER_COUNT", 0);
                listener.onServerCountUpdated(count);
            } else if (StringUtils.equals(intent.getAction(), "cc.vpn.action.VARIABLES_UPDATE")) {
                listener.onVariablesUpdated();
            }
        }
    }
}
