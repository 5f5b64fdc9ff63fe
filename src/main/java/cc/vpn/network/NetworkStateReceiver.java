/*
 * Recomputes connectivity from the system's active network on every broadcast it receives and
 * passes the result to its listeners. When an activity is set, each notification is posted to that
 * activity's UI thread through a ConnectivityNotifier. Otherwise, listeners are called directly on
 * the broadcast thread.
 */
package cc.vpn.network;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NetworkStateReceiver extends BroadcastReceiver {

    private Activity activity;
    private List listeners = new ArrayList();

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    private static ConnectivityState toConnectivityState(NetworkInfo networkInfo) {
        // A null NetworkInfo, meaning no active network, gives NOT_CONNECTED. So does any state
        // other than CONNECTED, such as CONNECTING.
        return ((networkInfo != null) && (networkInfo.getState() == NetworkInfo.State.CONNECTED))
                ? ConnectivityState.CONNECTED
                : ConnectivityState.NOT_CONNECTED;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The intent's extras are not read, and the state always comes from the current active
        // network, so late or repeated broadcasts still report the present state.
        synchronized (this) {
            NetworkInfo networkInfo = getActiveNetworkInfo(context);
            final ConnectivityState connectivityState = toConnectivityState(networkInfo);

            Log.d("NetworkStateTaskQueue", String.format("Network state changed: %s", connectivityState));
            // notify all listeners of the change
            Iterator it = listeners.iterator();
            while (it.hasNext()) {
                final ConnectivityListener listener = (ConnectivityListener) it.next();
                if (activity != null) {
                    activity.runOnUiThread(new ConnectivityNotifier(this, listener, connectivityState));
                } else {
                    listener.onConnectivityChanged(connectivityState);
                }
            }
        }
    }
}
