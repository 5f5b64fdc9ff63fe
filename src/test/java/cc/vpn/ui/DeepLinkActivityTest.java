/*
 * Follows vpncc login links through DeepLinkActivity, then checks the stored credentials and the
 * activity it starts next. follow builds the activity with a VIEW intent for the link and drives
 * the host until the activity finishes. It returns the intent the activity started, or null if it
 * started nothing.
 */
package cc.vpn.ui;

import android.content.Intent;
import android.net.Uri;

import app.state.PrefsStore;
import cc.vpn.stub.server.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 10: a login link logs the user in and opens the main screen with the "logged in as" alert;
 * a bad link closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkActivityTest {

    /**
     * Because this is a field, JUnit's fresh instance per test method gives each test its own
     * Host.
     */
    private final Host host = new Host();

    private Intent follow(String link) throws Exception {
        final DeepLinkActivity activity = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        host.runUntil(activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tokenLinkLogsInAndShowsAlert() throws Exception {
        // issueToken gets a login token for demo from the running account server.
        Intent main = follow("vpncc://login?t=" + AccountServer.start().issueToken("demo"));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("demo", PrefsStore.getCredentials(host.app).getUsername());

        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, main).setup();
        // The alert comes from building MainActivity with the intent the link produced, and it
        // names the logged-in user.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("demo"));
        // The screen is torn down so it does not outlive the test.
        screen.pause().stop().destroy();
    }

    @Test
    public void userAndPasswordLinkLogsIn() throws Exception {
        Intent main = follow("vpncc://login?u=free&p=free123");
        assertEquals("cc.vpn.action.LOGIN", main.getAction());
        assertEquals("free", PrefsStore.getCredentials(host.app).getUsername());
    }

    @Test
    public void badLinkCloses() throws Exception {
        // A link with no password and a link with an unknown path both finish without starting
        // anything.
        assertEquals(null, follow("vpncc://login?u=free"));
        assertEquals(null, follow("vpncc://logout?t=x"));
    }
}
