/*
 * Drives billing through InAppBillingService. startSetup learns which item types the store bills,
 * queryInventory walks those types for signed purchases and product details, launchPurchaseFlow
 * and handleActivityResult bracket the store's purchase screen, and consume spends a purchase
 * token. runningOperation keeps asynchronous work from overlapping: flagStartAsync sets it and
 * throws when something already runs, and flagEndAsync clears it, here for purchases and in the
 * worker tasks for queries. Workers report back through a Handler made on the calling thread, and
 * the disposed flag, which those tasks read, keeps listeners quiet after dispose.
 */
package cc.vpn.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;

import cc.vpn.stub.billing.InAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's side of the store's in-app billing (version 3 of its interface): store setup, the
 * purchases the store holds with the details of the products asked for, the purchase screen and
 * consumption. A purchase the store reports counts only when the store's signature over its data
 * holds under the app's public key; any other is left out. One asynchronous operation runs at a
 * time, and its listener hears the result on the thread that started it.
 */
public class IabHelper {

    /**
     * The store's type name for one-time products; setup checks it before any other type.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";

    private static final int API_VERSION = 3;
    private static final String TAG = "IabHelper";
    /** Helper codes, below the store's own (0 and up); callers take -1005 as the user's choice. */
    private static final int UNREADABLE = -1002;
    private static final int UNSIGNED = -1003;
    private static final int CANCELLED = -1005;

    private final Context context;
    private final String publicKey;
    /**
     * Filled only by startSetup, so until then queryInventory loops over nothing and returns an
     * empty inventory.
     */
    private final List<String> itemTypes = new ArrayList<String>();
    /**
     * Set by startSetup and cleared by dispose; every store call goes through it, so those calls
     * need setup first.
     */
    private InAppBillingService service;
    private boolean debugLogging;
    /**
     * Name of the asynchronous operation in progress, null when idle; it appears in the message
     * when a second start is refused.
     */
    private String runningOperation;
    /**
     * Package-private so the notifier and task classes can hold back results after dispose.
     */
    boolean disposed;

    /**
     * State of the one purchase in flight, set in launchPurchaseFlow and read back by
     * handleActivityResult.
     */
    private int purchaseRequestCode;
    private String purchaseItemType;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List purchases, List results);
    }

    /**
     * @param base64PublicKey the app's RSA public key (X.509, base64) that the store's signatures
     *                        must verify under
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        // Keeps the application context, so the helper holds no activity alive.
        context = ctx.getApplicationContext();
        publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    /**
     * Connects to the store and notes the item types it bills (in-app items, and subscriptions
     * where offered). The listener hears the outcome after this call returns.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        service = InAppBillingService.get();
        int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
        // Subscriptions are checked only when in-app billing works, so itemTypes ends up empty,
        // [inapp] or [inapp, subs].
        if (response == 0) {
            itemTypes.add(ITEM_TYPE_INAPP);
            if (service.isBillingSupported(API_VERSION, context.getPackageName(), "subs") == 0) {
                itemTypes.add("subs");
            }
        }
        // Posting through a Handler made here delays the listener until after startSetup returns,
        // and needs a thread with a Looper, such as the main thread; any nonzero response becomes
        // a failure result.
        new Handler().post(new SetupFinishedNotifier(this, listener, new IabResult(response,
                response == 0 ? "The store is ready." : "The store offers no in-app billing.")));
    }

    /**
     * Drops the store connection and any pending purchase listener; notifiers and tasks already
     * queued see disposed and report nothing.
     */
    public void dispose() {
        disposed = true;
        service = null;
        purchaseListener = null;
    }

    /**
     * Opens the store's purchase screen for the SKU. The activity hands the screen's answer, which
     * comes with the request code, to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        Bundle answer = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
        int response = answer.getInt(InAppBillingService.RESPONSE_CODE);
        // A refusal ends the flow at once, before any operation is flagged, so the listener hears
        // the failure synchronously with a null purchase.
        if (response != 0) {
            listener.onIabPurchaseFinished(new IabResult(response,
                    "The store could not start the purchase of " + sku + "."), null);
            return;
        }
        // Flagged only after the store accepted, so a refused start leaves the helper idle;
        // starting a second flow before handleActivityResult throws here.
        flagStartAsync("purchase");
        purchaseRequestCode = requestCode;
        purchaseItemType = itemType;
        purchaseListener = listener;
        // The answer comes back through the activity's onActivityResult, which must forward it to
        // handleActivityResult for the listener to hear anything.
        act.startActivityForResult((Intent) answer.getParcelable(InAppBillingService.BUY_INTENT), requestCode);
    }

    /**
     * Ends the purchase flow with the purchase screen's answer; false for any other request code.
     * A purchase whose signature does not verify ends the flow as failed.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // purchaseListener also marks a flow as open: with no flow open, or with another request
        // code, the result is left to the activity.
        if (purchaseListener == null || requestCode != purchaseRequestCode) return false;

        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before the listener runs, so the listener may start a new flow, and a repeated
        // result for the same code returns false.
        purchaseListener = null;
        flagEndAsync();
        // The user backing out gives CANCELLED; any other non-OK code, or OK without data, gives
        // UNREADABLE; otherwise the store's code is taken, a missing extra reading as 0. For
        // example RESULT_OK carrying RESPONSE_CODE 1 ends as "The store made no purchase." with
        // response 1.
        int response = resultCode == Activity.RESULT_CANCELED ? CANCELLED
                : resultCode != Activity.RESULT_OK || data == null ? UNREADABLE
                : data.getIntExtra(InAppBillingService.RESPONSE_CODE, 0);
        IabResult result;
        Purchase purchase = null;
        if (response == CANCELLED) {
            result = new IabResult(response, "The purchase was cancelled.");
        } else if (response != 0) {
            result = new IabResult(response, "The store made no purchase.");
        } else {
            // signedPurchase returns null for missing data or signature, a signature that fails or
            // JSON it cannot read, turning the store's success into UNSIGNED.
            purchase = signedPurchase(purchaseItemType, data.getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA),
                    data.getStringExtra(InAppBillingService.INAPP_DATA_SIGNATURE));
            result = purchase != null ? new IabResult(0, "Purchased.")
                    : new IabResult(UNSIGNED, "The store's purchase failed its signature check.");
        }
        log("Purchase flow ended: " + result);
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Runs queryInventory on a worker thread; the listener hears it on this thread.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List skus,
                                    QueryInventoryFinishedListener listener) {
        // Flagged on the caller's thread, so an overlapping start throws there rather than on the
        // worker; the Handler made here brings the result back to this thread.
        flagStartAsync("inventory");
        new Thread(new QueryInventoryTask(this, querySkuDetails, skus, listener, new Handler())).start();
    }

    /**
     * Blocking: the signed purchases the store holds and, when asked, the store's details of the
     * given SKUs.
     */
    Inventory queryInventory(boolean querySkuDetails, List skus) throws IabException {
        Inventory inventory = new Inventory();
        try {
            // One pass per type found at setup; any nonzero answer from the store aborts the whole
            // query with an IabException.
            for (String type : itemTypes) {
                Bundle held = service.getPurchases(API_VERSION, context.getPackageName(), type, null);
                checkAnswer(held, "The store's purchases could not be read.");
                // The two lists run in parallel: signature i belongs to purchase data i.
                List<String> data = held.getStringArrayList(InAppBillingService.INAPP_PURCHASE_DATA_LIST);
                List<String> signatures = held.getStringArrayList(InAppBillingService.INAPP_DATA_SIGNATURE_LIST);
                for (int i = 0; i < data.size(); i++) {
                    Purchase purchase = signedPurchase(type, data.get(i), signatures.get(i));
                    // A purchase that fails verification is left out and the query goes on.
                    if (purchase != null) inventory.addPurchase(purchase);
                }
                if (querySkuDetails) {
                    Bundle asked = new Bundle();
                    // Bundle takes only an ArrayList here, hence the copy; skus must be non-null
                    // whenever details are asked for.
                    asked.putStringArrayList(InAppBillingService.ITEM_ID_LIST, new ArrayList<String>(skus));
                    Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), type, asked);
                    checkAnswer(details, "The store's product details could not be read.");
                    for (String json : details.getStringArrayList(InAppBillingService.DETAILS_LIST)) {
                        // Inventory keys details by SKU, so if two types return the same SKU the
                        // later type's entry replaces the earlier.
                        inventory.addSkuDetails(new SkuDetails(type, json));
                    }
                }
            }
        } catch (JSONException e) {
            // Only SkuDetails parsing can throw here, since signedPurchase catches its own JSON
            // errors.
            throw new IabException(UNREADABLE, "The store's answer could not be read.");
        }
        return inventory;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        flagStartAsync("consume");
        new Thread(new ConsumeTask(this, Collections.singletonList(purchase), listener, new Handler(), null)).start();
    }

    /**
     * Blocking: uses up an in-app purchase, so that it can be bought again.
     */
    void consume(Purchase purchase) throws IabException {
        // Consumption works on the purchase token, not the SKU; any response but 0 throws with the
        // store's code.
        int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
        if (response != 0) {
            throw new IabException(response, "The store did not consume " + purchase.getSku() + ".");
        }
    }

    /**
     * Package-private so worker tasks can free the slot when they finish.
     */
    void flagEndAsync() {
        runningOperation = null;
    }

    private void flagStartAsync(String operation) {
        // Fails instead of queueing: a caller must wait for the running operation's listener
        // before starting another.
        if (runningOperation != null) {
            throw new IllegalStateException("Billing: " + operation + " asked while " + runningOperation + " runs");
        }
        runningOperation = operation;
    }

    /**
     * The store's purchase, or null when its data can't be read or its signature does not verify.
     */
    private Purchase signedPurchase(String itemType, String data, String signature) {
        try {
            // The signature is checked before parsing, so unverified data is never parsed;
            // Purchase can still throw on text that is not a JSON object.
            if (data != null && signature != null && verifies(data, signature)) {
                return new Purchase(itemType, data, signature);
            }
        } catch (JSONException e) {
            // left out as unreadable
        }
        // Reached both for a failed signature and for unreadable JSON; written to the log only
        // with debug logging on.
        log("Purchase refused: " + data);
        return null;
    }

    /**
     * SHA1withRSA over the data under the app's key; a key that can't be read verifies nothing.
     */
    private boolean verifies(String data, String signature) {
        try {
            // The key is decoded and rebuilt on each check; a key that cannot be read throws
            // inside the try and so counts as a failed check.
            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            // The signature covers the exact UTF-8 bytes of the JSON text as the store sent it.
            check.update(data.getBytes(StandardCharsets.UTF_8));
            return check.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    private static void checkAnswer(Bundle answer, String failure) throws IabException {
        // A missing RESPONSE_CODE reads as 0 and so passes as success.
        int response = answer.getInt(InAppBillingService.RESPONSE_CODE);
        if (response != 0) throw new IabException(response, failure);
    }

    private void log(String message) {
        if (debugLogging) Log.d(TAG, message);
    }
}
