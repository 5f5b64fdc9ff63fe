/*
 * The login form is driven in two places: LoginActivity and the login dialog that HelpActivity
 * shows after an authentication failure. Each form is tried with an empty field, a wrong password
 * and the right password, and the tests check the alert text each time and what PrefsStore holds
 * afterwards. The login helper fills the form, clicks login, waits through Host.runUntil until the
 * screen closes or a new alert shows, and returns that alert's message. Each refusal's alert is
 * dismissed before the next attempt. A third test remembers credentials the server refuses and
 * follows the lost-password button to a view intent.
 */
package cc.vpn.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import app.state.PrefsStore;
import app.state.UserRegistry;
import cc.vpn.R;
import cc.vpn.domain.UserCredentials;
import cc.vpn.ui.dialogs.LoginDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 9: logging in on LoginActivity and in the login dialog an expired session opens, against the
 * account server stand-in. Empty fields and a wrong password show their texts; success closes and
 * stores the credentials. The dialog's lost password opens the page the server names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainThreadResultReceiver.class)
public class LoginJobsTest {

    /**
     * JUnit makes a new test object for each test method, so every test gets its own Host.
     */
    private final Host host = new Host();

    /** Types into the form, ticks remember me, taps login and returns the alert it leads to, if any. */
    private String login(final View form, Callable<Boolean> closed, String username, String password) throws Exception {
        // Remembered so that an alert that was already the latest before the click does not count
        // as the answer.
        final Dialog shown = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.text_username)).setText(username);
        ((EditText) form.findViewById(R.id.text_password)).setText(password);
        ((CheckBox) form.findViewById(R.id.check_remember_me)).setChecked(true);
        form.findViewById(R.id.button_login).performClick();
        host.runUntil(() -> {
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            // The ProgressDialog shown while the request runs is also an AlertDialog, so it is
            // excluded. Only a different alert that is still showing ends the wait.
            return closed.call() || alert != shown && alert.isShowing() && !(alert instanceof ProgressDialog);
        });
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Gives null when no new alert is showing, as after a successful login closes the screen.
        // After a wrong password, it gives that alert's message text.
        return alert == shown || !alert.isShowing() ? null : shadowOf(alert).getMessage().toString();
    }

    @Test
    public void loginActivity() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View form = activity.findViewById(R.id.root_container);
        Callable<Boolean> closed = activity::isFinishing;

        // The username is filled but the password is empty, so the required-fields text is
        // expected.
        assertEquals(activity.getString(R.string.login_username_password_required), login(form, closed, "demo", ""));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertEquals(activity.getString(R.string.login_alert_failed), login(form, closed, "demo", "wrong"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Neither refused attempt stored credentials.
        assertNull(PrefsStore.getCredentials(activity));

        // The returned text is ignored. Success is judged by the finishing activity and the stored
        // pair.
        login(form, closed, "demo", "demo123");
        assertTrue(activity.isFinishing());
        UserCredentials stored = PrefsStore.getCredentials(activity);
        assertEquals("demo", stored.getUsername());
        assertEquals("demo123", stored.getPassword());
    }

    @Test
    public void loginDialogOnExpiredSession() throws Exception {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // The dialog does not appear within this call, so the test waits for the fragment by its
        // tag.
        activity.onAuthFailed();
        host.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("login_dialog") != null);
        LoginDialogFragment dialog = (LoginDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("login_dialog");
        View form = dialog.getView();
        // The dialog counts as closed once its fragment is no longer added.
        Callable<Boolean> closed = () -> !dialog.isAdded();

        // Here the username is the empty field, so the required-fields check is reached through
        // the other input.
        assertEquals(activity.getString(R.string.login_username_password_required), login(form, closed, "", "demo123"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // The server's own text for the failed check.
        assertEquals("The user name or the password is wrong.", login(form, closed, "demo", "wrong"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertNull(PrefsStore.getCredentials(activity));

        login(form, closed, "demo", "demo123");
        // After success the fragment is removed from the manager, not just hidden.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("login_dialog"));
        assertFalse(dialog.isAdded());
        UserCredentials stored = PrefsStore.getCredentials(activity);
        assertEquals("demo", stored.getUsername());
        assertEquals("demo123", stored.getPassword());
    }

    @Test
    public void lostPasswordInDialogOnRefusedLogin() throws Exception {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // With these remembered credentials the dialog opens without any call to onAuthFailed.
        UserRegistry.rememberCredentials(activity, "demo", "expired");
        host.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("login_dialog") != null);
        View lostPassword = activity.getSupportFragmentManager().findFragmentByTag("login_dialog").getView()
                .findViewById(R.id.button_lost_password);
        // The button becomes visible only after the dialog is found, so there is a second wait.
        host.runUntil(() -> lostPassword.getVisibility() == View.VISIBLE);

        lostPassword.performClick();
        // The click starts an activity for a view intent, not a dialog.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://vpn.example/lost-password", page.getDataString());
    }
}
