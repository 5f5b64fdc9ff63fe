/*
 * After the device finishes booting, opens MainActivity with an auto-connect extra when auto start
 * is enabled in PrefsStore; any other broadcast is ignored.
 */
package cc.vpn.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cc.vpn.ui.MainActivity;

import app.state.PrefsStore;

public class OnBootReceiver extends BroadcastReceiver {
    private static final String TAG = OnBootReceiver.class.getSimpleName();

    private void startMainActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra("PARAM_AUTO_CONNECT", true);
        // A receiver's Context has no activity task of its own, so FLAG_ACTIVITY_NEW_TASK is
        // required to start an activity from it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Log.d(TAG, "Device boot completed");

            if (PrefsStore.isAutoStart(context)) {
                startMainActivity(context);
            }
        }
    }
}
