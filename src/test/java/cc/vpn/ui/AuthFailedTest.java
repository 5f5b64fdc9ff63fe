/*
 * Checks that LoginActivity, once it is up, answers an AUTH_FAILED local broadcast without adding
 * a fragment tagged login_dialog.
 */
package cc.vpn.ui;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 21, session expired: the login screen itself shows no login dialog on AUTH_FAILED.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthFailedTest {

    @Test
    public void loginScreenShowsNoLoginDialog() {
        // The Host is created only for its setup; the instance is not kept.
        new Host();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("cc.vpn.action.AUTH_FAILED"));
        // Idling the main looper delivers the broadcast, and runs any fragment transaction it
        // posts, before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("login_dialog"));
    }
}
