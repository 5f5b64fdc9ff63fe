/*
 * Walks the wizard from its feature pages into sign-up, buying through the in-app store and
 * requesting a trial. It also checks how the wizard behaves when the store already holds an
 * unverified purchase, is unavailable, or the buyer cancels. Every test first resets the shared
 * store and logs in anonymously, waiting until the configuration has loaded. Store answers reach
 * the wizard as activity results: answerFromStore runs the store's own screen for the pending
 * flow, while other tests build the result intent by hand. A purchase that fails or does not
 * verify starts no account service and stores no credentials.
 */
package cc.vpn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import app.state.PrefsStore;
import app.state.UserRegistry;
import cc.vpn.R;
import cc.vpn.service.AccountService;
import cc.vpn.stub.billing.InAppBillingService;
import cc.vpn.stub.billing.StoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static cc.vpn.ui.MyAccountJobsTest.dialogText;
import static cc.vpn.ui.MyAccountJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 14, the onboarding wizard with sign-up through the store stand-in and the trial through
 * the account server stand-in, and the rules of the billing helper the wizard rests on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainThreadResultReceiver.class)
public class WizardJobsTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        // The store is one shared instance; resetting it keeps purchases and availability set by
        // an earlier test out of this one.
        InAppBillingService.get().reset();
        // The app has logged in anonymously before (MainActivity does), so the variables are known.
        AccountService.startLogin(host.app);
        host.runUntil(() -> UserRegistry.getConfig().isLoaded());
    }

    @Test
    public void wizardShowsFeaturesSignUpWithStorePricesUnpaidPurchaseAndTrial() throws Exception {
        final WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class).setup().get();
        ViewPager pager = (ViewPager) wizard.findViewById(R.id.pager);
        // Three pages, so index 2 is the last one.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(pager).contains(wizard.getString(R.string.feature_no_limits_title)));

        wizard.findViewById(R.id.button_sign_up).performClick();
        final ListView products = list(wizard);
        // The product rows appear only after the store has returned its prices.
        host.runUntil(() -> products.getVisibility() == View.VISIBLE);
        // Each row shows title, description, any trial and price; the third row is the trial
        // offer.
        assertEquals("VPN, one month Unlimited VPN on every server for one month $4.99", row(products, 0));
        assertEquals("VPN, one year Unlimited VPN on every server for twelve months Free trial: 7 days $39.99",
                row(products, 1));
        assertEquals("Try it free for 7 days", row(products, 2));

        // Row 0 is the monthly product; the store's screen answers this flow without a purchase,
        // and the wizard reports that with response 6.
        products.performItemClick(null, 0, 0);
        answerFromStore(wizard);
        assertEquals("The store transaction failed: The store made no purchase. (response 6)", dialogText());
        // Unpaid: nothing goes to the account server.
        assertNull(shadowOf(host.app).peekNextStartedService());
        ShadowDialog.getLatestDialog().dismiss();

        // Row 2 opens the trial form instead of a store flow.
        products.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        EditText email = (EditText) wizard.findViewById(R.id.text_email);
        email.setText("no address");
        wizard.findViewById(R.id.button_submit).performClick();
        host.runUntil(() -> dialogText().equals("The e-mail address no address is not valid."));
        // button1 is the dialog's positive button.
        shadowOf(ShadowDialog.getLatestDialog()).clickOn(android.R.id.button1);

        // nanoTime makes the address new on every run.
        final String address = "trial." + System.nanoTime() + "@mail.org";
        email.setText(address);
        wizard.findViewById(R.id.button_submit).performClick();
        host.runUntil(() -> MyAccountJobsTest.text(wizard, R.id.root_container)
                .startsWith("Your trial account has been sent to " + address + "."));

        // Finishing opens the login screen and closes the wizard.
        wizard.findViewById(R.id.button_finish).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void unverifiedPurchaseHeldByTheStoreSignsNobodyUpAndLoginLeadsToLoginScreen() throws Exception {
        // The store holds a yearly purchase for this app before the wizard opens; it has no
        // verified signature, so it must neither start the account service nor save credentials.
        InAppBillingService.get().addPurchase(host.app.getPackageName(), "vpn.year");
        final WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class).setup().get();
        wizard.findViewById(R.id.button_sign_up).performClick();
        final ListView products = list(wizard);
        host.runUntil(() -> products.getVisibility() == View.VISIBLE);
        assertTrue(row(products, 1).startsWith("VPN, one year"));
        assertNull(shadowOf(host.app).peekNextStartedService());
        assertFalse(PrefsStore.hasCredentials(host.app));

        WizardActivity second = Robolectric.buildActivity(WizardActivity.class).setup().get();
        // A fresh wizard's login button leads straight to the login screen.
        second.findViewById(R.id.button_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedStoreSetupOffersSignUpAndTrialButtonsAndHidesRestore() throws Exception {
        // With the store unavailable, sign-up hides the product list and offers the trial button,
        // and the account screen hides restore.
        InAppBillingService.get().setAvailable(false);
        WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class).setup().get();
        wizard.findViewById(R.id.button_sign_up).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, list(wizard).getVisibility());
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.button_trial).getVisibility());

        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, account.findViewById(R.id.button_restore_purchases).getVisibility());
    }

    @Test
    public void purchaseFlowCancelledShowsNoErrorAndWithAnUnverifiedPurchaseFails() throws Exception {
        final WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class).setup().get();
        wizard.findViewById(R.id.button_sign_up).performClick();
        final ListView products = list(wizard);
        host.runUntil(() -> products.getVisibility() == View.VISIBLE);
        // Row 1 starts the yearly flow and hides the list while the flow runs.
        products.performItemClick(null, 1, 1);
        assertEquals(View.GONE, products.getVisibility());

        ShadowActivity.IntentForResult flow = shadowOf(wizard).getNextStartedActivityForResult();
        // A cancelled flow shows no error dialog and brings the list back.
        shadowOf(wizard).receiveResult(flow.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals("", dialogText());
        assertEquals(View.VISIBLE, products.getVisibility());

        // The store answers with a purchase whose signature does not verify under the app's key.
        products.performItemClick(null, 1, 1);
        flow = shadowOf(wizard).getNextStartedActivityForResult();
        InAppBillingService store = InAppBillingService.get();
        // The purchase is added after the flow started; its stored data and signature go into the
        // answer together with response code 0.
        store.addPurchase(host.app.getPackageName(), "vpn.year");
        Bundle held = store.getPurchases(3, host.app.getPackageName(), "subs", null);
        Intent answer = new Intent().putExtra(InAppBillingService.RESPONSE_CODE, 0)
                .putExtra(InAppBillingService.INAPP_PURCHASE_DATA, held.getStringArrayList(InAppBillingService.INAPP_PURCHASE_DATA_LIST).get(0))
                .putExtra(InAppBillingService.INAPP_DATA_SIGNATURE, held.getStringArrayList(InAppBillingService.INAPP_DATA_SIGNATURE_LIST).get(0));
        shadowOf(wizard).receiveResult(flow.intent, Activity.RESULT_OK, answer);
        // A success code is not enough: the signature check fails, response -1003 is reported and
        // the list is shown again.
        assertEquals("The store transaction failed: The store's purchase failed its signature check. (response -1003)",
                dialogText());
        assertNull(shadowOf(host.app).peekNextStartedService());
        assertEquals(View.VISIBLE, products.getVisibility());
    }

    private static ListView list(Activity activity) {
        // Runs pending main-thread work first, so the list's visibility is up to date.
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) activity.findViewById(R.id.list_view);
    }

    private static String row(ListView list, int position) {
        // Builds the row view through the adapter, with no recycled view, and returns its text
        // trimmed.
        return text(list.getAdapter().getView(position, null, list)).trim();
    }

    /** Android's part: runs the store's purchase screen the flow started and returns its result. */
    private static void answerFromStore(Activity activity) {
        ShadowActivity.IntentForResult flow = shadowOf(activity).getNextStartedActivityForResult();
        // Only create is run, and the result the store screen has set by then is delivered back to
        // the caller.
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, flow.intent).create().get();
        shadowOf(activity).receiveResult(flow.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
    }
}
