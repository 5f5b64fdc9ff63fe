/*
 * Receives GCM broadcasts and forwards each intent, aimed at GcmIntentService in this package, as
 * a wakeful service start, so the device stays awake until that service finishes.
 */
package cc.vpn.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import cc.vpn.service.GcmIntentService;

/**
 * Hands a received GCM message to GcmIntentService, holding a wake lock until the service calls
 * completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final ComponentName service = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        // setComponent changes the received intent itself and returns it, so the service gets the
        // original extras.
        startWakefulService(context, intent.setComponent(service));
    }
}
