package cc.vpn.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;

import cc.vpn.stub.billing.InAppBillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service (version 3): setup, inventory with SKU details,
 * the purchase flow, whose result comes back through the activity result, and consumption.
 * Results reach the listeners on the thread that started the operation. Only one asynchronous
 * operation runs at a time.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
    public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    private static final int API_VERSION = 3;
    private static final String TAG = "IabHelper";

    boolean debugLog = false;
    boolean setupDone = false;
    boolean disposed = false;
    boolean subscriptionsSupported = false;
    boolean asyncInProgress = false;
    String asyncOperation = "";

    Context context;
    InAppBillingService service;

    int requestCode;
    String purchasingItemType;
    OnIabPurchaseFinishedListener purchaseListener;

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
     * The key is not used here: purchases are checked by the account server, which receives each
     * purchase with its signature.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        context = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    /**
     * Connects to the billing service and checks that it supports in-app items (and whether it
     * supports subscriptions). The listener hears the result on this thread, after this call
     * returns.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        if (setupDone) throw new IllegalStateException("IAB helper is already set up.");

        logDebug("Starting in-app billing setup.");
        IabResult result;
        service = InAppBillingService.get();
        String packageName = context.getPackageName();
        int response = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(response, "Error checking for billing v3 support.");
        } else {
            subscriptionsSupported = service.isBillingSupported(API_VERSION, packageName,
                    ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
            setupDone = true;
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
        }
        if (listener != null) {
            new Handler().post(new SetupFinishedNotifier(this, listener, result));
        }
    }

    public void dispose() {
        logDebug("Disposing.");
        setupDone = false;
        disposed = true;
        service = null;
        purchaseListener = null;
    }

    /**
     * Starts the store's purchase screen for the SKU. Its answer comes back to the activity's
     * onActivityResult with the given request code, which must pass it to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");

        if (itemType.equals(ITEM_TYPE_SUBS) && !subscriptionsSupported) {
            flagEndAsync();
            if (listener != null) listener.onIabPurchaseFinished(new IabResult(
                    IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available."), null);
            return;
        }

        logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
        Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku,
                itemType, extraData);
        int response = getResponseCodeFromBundle(buyIntentBundle);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            flagEndAsync();
            if (listener != null) listener.onIabPurchaseFinished(new IabResult(response,
                    "Unable to buy item"), null);
            return;
        }

        Intent buyIntent = buyIntentBundle.getParcelable(InAppBillingService.BUY_INTENT);
        this.requestCode = requestCode;
        purchaseListener = listener;
        purchasingItemType = itemType;
        act.startActivityForResult(buyIntent, requestCode);
    }

    /**
     * Returns false for a request code that is not the purchase flow's; otherwise reports the
     * purchase (or why there is none) to the purchase listener and returns true.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode) return false;

        checkNotDisposed();
        checkSetupDone("handleActivityResult");
        flagEndAsync();

        IabResult result;
        Purchase purchase = null;
        if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else {
            int responseCode = getResponseCodeFromIntent(data);
            String purchaseData = data.getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA);
            String dataSignature = data.getStringExtra(InAppBillingService.INAPP_DATA_SIGNATURE);
            if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
                if (purchaseData == null || dataSignature == null) {
                    result = new IabResult(IABHELPER_UNKNOWN_ERROR,
                            "IAB returned null purchaseData or dataSignature");
                } else {
                    try {
                        purchase = new Purchase(purchasingItemType, purchaseData, dataSignature);
                        result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                    } catch (JSONException e) {
                        result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                    }
                }
            } else if (resultCode == Activity.RESULT_OK) {
                result = new IabResult(responseCode, "Problem purchasing item.");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
            } else {
                result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
            }
        }
        logDebug("Purchase result: " + result);
        if (purchaseListener != null) purchaseListener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Blocking: the purchases the store holds and, when asked, the details of those SKUs and of
     * moreSkus, for in-app items and (where supported) subscriptions.
     */
    public Inventory queryInventory(boolean querySkuDetails, List moreSkus) throws IabException {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        Inventory inventory = new Inventory();
        int response = queryPurchases(inventory, ITEM_TYPE_INAPP);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(response, "Error refreshing inventory (querying owned items).");
        }
        if (querySkuDetails) {
            response = querySkuDetails(ITEM_TYPE_INAPP, inventory, moreSkus);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error refreshing inventory (querying prices of items).");
            }
        }
        if (subscriptionsSupported) {
            response = queryPurchases(inventory, ITEM_TYPE_SUBS);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error refreshing inventory (querying owned subscriptions).");
            }
            if (querySkuDetails) {
                response = querySkuDetails(ITEM_TYPE_SUBS, inventory, moreSkus);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(response, "Error refreshing inventory (querying prices of subscriptions).");
                }
            }
        }
        return inventory;
    }

    /**
     * Queries the inventory on a worker thread; the listener hears it on this thread.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List moreSkus,
                                    QueryInventoryFinishedListener listener) {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        new Thread(new QueryInventoryTask(this, querySkuDetails, moreSkus, listener,
                new Handler())).start();
    }

    /**
     * Blocking: uses up an in-app purchase so that it can be bought again.
     */
    void consume(Purchase purchase) throws IabException {
        checkNotDisposed();
        checkSetupDone("consume");
        if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
            throw new IabException(IABHELPER_INVALID_CONSUMPTION,
                    "Items of type '" + purchase.getItemType() + "' can't be consumed.");
        }
        String token = purchase.getToken();
        if (TextUtils.isEmpty(token)) {
            throw new IabException(IABHELPER_MISSING_TOKEN,
                    "PurchaseInfo is missing token for sku: " + purchase.getSku());
        }
        logDebug("Consuming sku: " + purchase.getSku() + ", token: " + token);
        int response = service.consumePurchase(API_VERSION, context.getPackageName(), token);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(response, "Error consuming sku " + purchase.getSku());
        }
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        List purchases = new ArrayList();
        purchases.add(purchase);
        consumeAsyncInternal(purchases, listener, null);
    }

    public void consumeAsync(List purchases, OnConsumeMultiFinishedListener listener) {
        consumeAsyncInternal(purchases, null, listener);
    }

    private void consumeAsyncInternal(List purchases, OnConsumeFinishedListener singleListener,
                                      OnConsumeMultiFinishedListener multiListener) {
        checkNotDisposed();
        checkSetupDone("consume");
        flagStartAsync("consume");
        new Thread(new ConsumeTask(this, purchases, singleListener, new Handler(),
                multiListener)).start();
    }

    private int queryPurchases(Inventory inventory, String itemType) {
        Bundle ownedItems = service.getPurchases(API_VERSION, context.getPackageName(), itemType, null);
        int response = getResponseCodeFromBundle(ownedItems);
        if (response != BILLING_RESPONSE_RESULT_OK) return response;

        ArrayList<String> dataList = ownedItems.getStringArrayList(InAppBillingService.INAPP_PURCHASE_DATA_LIST);
        ArrayList<String> signatureList = ownedItems.getStringArrayList(InAppBillingService.INAPP_DATA_SIGNATURE_LIST);
        if (dataList == null || signatureList == null) return IABHELPER_BAD_RESPONSE;
        for (int i = 0; i < dataList.size(); i++) {
            try {
                inventory.addPurchase(new Purchase(itemType, dataList.get(i), signatureList.get(i)));
            } catch (JSONException e) {
                return IABHELPER_BAD_RESPONSE;
            }
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(String itemType, Inventory inventory, List moreSkus) {
        ArrayList<String> skus = new ArrayList<String>(inventory.getAllOwnedSkus());
        if (moreSkus != null) {
            for (Object sku : moreSkus) {
                if (!skus.contains(sku)) skus.add((String) sku);
            }
        }
        if (skus.isEmpty()) return BILLING_RESPONSE_RESULT_OK;

        Bundle query = new Bundle();
        query.putStringArrayList(InAppBillingService.ITEM_ID_LIST, skus);
        Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), itemType, query);
        if (!details.containsKey(InAppBillingService.DETAILS_LIST)) {
            int response = getResponseCodeFromBundle(details);
            return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
        }
        for (String json : details.getStringArrayList(InAppBillingService.DETAILS_LIST)) {
            try {
                inventory.addSkuDetails(new SkuDetails(itemType, json));
            } catch (JSONException e) {
                return IABHELPER_BAD_RESPONSE;
            }
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    int getResponseCodeFromBundle(Bundle bundle) {
        Object code = bundle.get(InAppBillingService.RESPONSE_CODE);
        if (code == null) return BILLING_RESPONSE_RESULT_OK;
        if (code instanceof Integer) return (Integer) code;
        if (code instanceof Long) return (int) ((Long) code).longValue();
        return IABHELPER_BAD_RESPONSE;
    }

    int getResponseCodeFromIntent(Intent intent) {
        return getResponseCodeFromBundle(intent.getExtras() != null ? intent.getExtras() : new Bundle());
    }

    /**
     * Describes a response code, e.g. "6:Error" or "-1005:User cancelled".
     */
    public static String getResponseDesc(int code) {
        String[] messages = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
                + "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
        String[] helperMessages = ("0:OK/-1001:Remote exception during initialization/"
                + "-1002:Bad response received/-1003:Purchase signature verification failed/"
                + "-1004:Send intent failed/-1005:User cancelled/-1006:Unknown purchase response/"
                + "-1007:Missing token/-1008:Unknown error/-1009:Subscriptions not available/"
                + "-1010:Invalid consumption attempt").split("/");
        if (code <= -1000) {
            int index = -1000 - code;
            if (index < helperMessages.length) return helperMessages[index];
            return code + ":Unknown IAB Helper Error";
        }
        if (code < 0 || code >= messages.length) return code + ":Unknown";
        return messages[code];
    }

    void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private void checkNotDisposed() {
        if (disposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }

    void flagStartAsync(String operation) {
        if (asyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation(" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
    }

    void flagEndAsync() {
        asyncOperation = "";
        asyncInProgress = false;
    }

    void logDebug(String msg) {
        if (debugLog) Log.d(TAG, msg);
    }
}
