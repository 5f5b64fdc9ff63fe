/*
 * Sends a push broadcast to the app and waits until a notification is posted. It checks that the
 * notification carries the message text and that its content intent opens MainActivity. It also
 * checks that the latest wake lock is released after the work is done.
 */
package cc.vpn.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 20: a push message reaches GcmBroadcastReceiver, and GcmIntentService posts a notification
 * that opens the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void pushMessagePostsNotificationOpeningMain() throws Exception {
        Host host = new Host();
        // An ordered broadcast with the RECEIVE action and the app's category. The null second
        // argument means no receiver permission is required.
        host.app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory("cc.vpn").putExtra("text", "Servers added"), null);
        final NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // the service works on a message about 25 s before it notifies
        host.runUntil(() -> shadowOf(manager).size() == 1);

        // The test reads the notification posted under id 1.
        Notification notification = shadowOf(manager).getNotification(1);
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Servers added"));
        // getSavedIntent gives the intent that the pending intent was built from.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The latest wake lock must be released once the notification is posted.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
