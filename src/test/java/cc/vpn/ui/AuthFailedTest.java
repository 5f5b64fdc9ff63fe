package cc.vpn.ui;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import app.state.UserRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 21: when the stored login is refused, any screen shows the login dialog; the login screen
 * itself does not.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthFailedTest {

    @Test
    public void refusedLoginShowsLoginDialog() throws Exception {
        Host host = new Host();
        final HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        UserRegistry.rememberCredentials(activity, "demo", "expired");
        host.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("login_dialog") != null);
    }

    @Test
    public void loginScreenShowsNoLoginDialog() {
        new Host();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("cc.vpn.action.AUTH_FAILED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("login_dialog"));
    }
}
