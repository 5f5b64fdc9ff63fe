/*
 * Tests MyAccountActivity: rows and message after login, refresh, the sign-in offer when no
 * credentials are stored, changing the e-mail, the username row's lost-password and logout dialog,
 * and failed purchase restores through InAppBillingService. setUp gives each test a new Host and
 * an empty purchase list. The static text helper flattens the visible text of a view tree into one
 * string, which the tests search. dialogText reads the latest showing alert's message, or gives an
 * empty string when none is showing.
 */
package cc.vpn.ui;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.state.PrefsStore;
import app.state.UserRegistry;
import cc.vpn.R;
import cc.vpn.service.AccountService;
import cc.vpn.stub.billing.InAppBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 11, 12, 13 and 15: the account screen against the account server stand-in, and the
 * restore through the store stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainThreadResultReceiver.class)
public class MyAccountJobsTest {

    private Host host;
    private Application app;

    @Before
    public void setUp() {
        host = new Host();
        app = host.app;
        // Clears purchases that an earlier test may have added to the shared billing instance.
        InAppBillingService.get().reset();
    }

    @Test
    public void myAccountShowsRowsAndMessageAndRefreshes() throws Exception {
        PrefsStore.saveCredentials(app, "demo", "demo123", false, true);
        final MyAccountActivity activity = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        // text joins a row's label and value with a space, which gives strings such as "User name
        // demo".
        host.runUntil(() -> text(activity, R.id.rows_layout).contains("User name demo"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.message).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.text_not_logged_in).getVisibility());

        final View rows = activity.findViewById(R.id.rows_layout);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout);
        // The listener is read from the layout's private field and called directly, as a pull
        // gesture would call it.
        refreshListener(swipe).onRefresh();
        // The identity check requires a newly built rows view, so the old rows cannot satisfy the
        // wait.
        host.runUntil(() -> activity.findViewById(R.id.rows_layout) != rows
                && text(activity, R.id.rows_layout).contains("User name demo"));
    }

    @Test
    public void myAccountWithoutCredentialsOffersSignIn() throws Exception {
        MyAccountActivity activity = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        // No services are run here. A single idle finishes the screen's main-thread work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_not_logged_in).getVisibility());
        View signIn = activity.findViewById(R.id.button_sign_in);
        assertEquals(View.VISIBLE, signIn.getVisibility());
        signIn.performClick();
        assertEquals(WizardActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changeEmailRefusesInvalidAddressAndShowsServerAnswers() throws Exception {
        PrefsStore.saveCredentials(app, "free", "free123", false, true);
        final MyAccountActivity activity = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        host.runUntil(() -> activity.findViewById(R.id.layout_email).getVisibility() == View.VISIBLE);

        EditText email = (EditText) activity.findViewById(R.id.text_email);
        email.setText("no address");
        activity.findViewById(R.id.button_email_save).performClick();
        // The refusal shows at once, and no queued service start shows that no request was sent.
        assertEquals(activity.getString(R.string.my_account_alert_invalid_email), dialogText());
        assertNull(shadowOf(app).peekNextStartedService());
        ShadowDialog.getLatestDialog().dismiss();

        // The nanoTime part makes the address new on each run, so the server answers "was saved"
        // rather than "already saved".
        final String address = "free." + System.nanoTime() + "@mail.org";
        email.setText(address);
        // The keyboard's done action triggers the same save as the button.
        email.onEditorAction(EditorInfo.IME_ACTION_DONE);
        host.runUntil(() -> dialogText().equals("The e-mail address " + address + " was saved."));
        ShadowDialog.getLatestDialog().dismiss();

        // The wait lets the field reload the saved address before the second save, which the
        // server reports as already saved.
        host.runUntil(() -> address.equals(((EditText) activity.findViewById(R.id.text_email)).getText().toString()));
        activity.findViewById(R.id.button_email_save).performClick();
        host.runUntil(() -> dialogText().equals("The e-mail address " + address + " is already saved."));
    }

    @Test
    public void usernameRowOpensLostPasswordAndLogout() throws Exception {
        PrefsStore.saveCredentials(app, "demo", "demo123", false, true);
        final MyAccountActivity activity = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        host.runUntil(() -> text(activity, R.id.rows_layout).contains("User name demo"));

        logoutDialog(activity).findViewById(R.id.button_lost_password).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://vpn.example/lost-password", browser.getDataString());

        logoutDialog(activity).findViewById(R.id.button_logout).performClick();
        assertFalse(PrefsStore.hasCredentials(app));
        // peek leaves the start queued, so the next runUntil runs AccountService through
        // startServices.
        assertEquals(AccountService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
        // Logout is complete once the configuration is loaded again and no user status remains.
        host.runUntil(() -> UserRegistry.getConfig().isLoaded() && UserRegistry.getUserStatus() == null);
    }

    @Test
    public void restoreFailsWithNothingOrAnUnverifiedPurchaseInTheStore() throws Exception {
        Button restore = openForRestore();
        restoreFailsAgain(restore);
        // A second tap on the same screen, after the user's OK, makes a new request.
        restoreFailsAgain(restore);

        // The store's signature over the purchase does not verify under the app's key.
        InAppBillingService.get().addPurchase(app.getPackageName(), "vpn.month");
        // A new screen is opened for the purchase case, so no state from the earlier attempts
        // carries over.
        restoreFailsAgain(openForRestore());
    }

    private void restoreFailsAgain(Button restore) throws Exception {
        restore.performClick();
        host.runUntil(() -> dialogText().equals(app.getString(R.string.store_restore_failed)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", dialogText());
    }

    private Button openForRestore() throws Exception {
        final MyAccountActivity activity = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        host.runUntil(() -> activity.findViewById(R.id.button_restore_purchases).getVisibility() == View.VISIBLE);
        return (Button) activity.findViewById(R.id.button_restore_purchases);
    }

    private static View logoutDialog(MyAccountActivity activity) throws Exception {
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.rows_layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // In each row, child 1 holds the value. Clicking the one that reads demo opens the
            // logout dialog.
            View value = ((ViewGroup) rows.getChildAt(i)).getChildAt(1);
            if (((TextView) value).getText().toString().equals("demo")) value.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("logout_fragment");
        // The dialog's decor view holds its buttons, which the test finds by id.
        return dialog.getDialog().getWindow().getDecorView();
    }

    static String text(android.app.Activity activity, int id) {
        // trim drops the trailing space that the last TextView adds.
        return text(activity.findViewById(id)).trim();
    }

    static String text(View view) {
        // Null, invisible and gone views add nothing. A TextView adds its text and a space, and a
        // group adds its children in order. For example, a row holding "User name" and "demo"
        // gives "User name demo ". Other views give an empty string.
        if (view == null || view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText() + " ";
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty string stands for no dialog or a dismissed one, which lets tests wait for an
        // exact message.
        if (dialog == null || !dialog.isShowing()) return "";
        return String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
    }

    private static SwipeRefreshLayout.OnRefreshListener refreshListener(SwipeRefreshLayout swipe) throws Exception {
        // The support library keeps the refresh listener in this private field and has no getter
        // for it.
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) field.get(swipe);
    }
}
