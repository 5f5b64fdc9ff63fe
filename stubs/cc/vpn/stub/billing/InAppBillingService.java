/*
 * Stand-in for the Play store's in-app billing service (version 3), which can't be had. A plain
 * object in this process that plays the store: it lists the SKUs of its data file with their
 * title, description and price, holds no purchase, and ends every purchase flow unpaid. Only a
 * test's own call (addPurchase) gives it a purchase.
 */
package cc.vpn.stub.billing;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InAppBillingService {

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String DETAILS_LIST = "DETAILS_LIST";
    public static final String ITEM_ID_LIST = "ITEM_ID_LIST";
    public static final String BUY_INTENT = "BUY_INTENT";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    static final String EXTRA_SKU = "sku";
    static final String EXTRA_TYPE = "type";

    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int DEVELOPER_ERROR = 5;
    private static final int ERROR = 6;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    private static final String DATA_FILE = "stubs/cc/vpn/stub/billing/store.xml";

    private static InAppBillingService instance;

    /** SKU to its JSON details and type, in the order of the data file. */
    private final Map<String, JSONObject> skus = new LinkedHashMap<String, JSONObject>();
    /** Purchase token to the purchase's JSON. */
    private final Map<String, JSONObject> purchases = new LinkedHashMap<String, JSONObject>();
    private boolean available = true;
    private int orders;

    InAppBillingService(File dataFile) throws Exception {
        for (Element sku : new SAXBuilder().build(dataFile).getRootElement().getChildren("sku")) {
            JSONObject details = new JSONObject();
            details.put("productId", sku.getAttributeValue("id"));
            details.put("type", sku.getAttributeValue("type"));
            details.put("price", sku.getAttributeValue("price"));
            details.put("title", sku.getAttributeValue("title"));
            details.put("description", sku.getAttributeValue("description"));
            skus.put(sku.getAttributeValue("id"), details);
        }
    }

    /** The store of this device. */
    public static synchronized InAppBillingService get() {
        if (instance == null) {
            try {
                instance = new InAppBillingService(new File(DATA_FILE));
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read " + DATA_FILE, e);
            }
        }
        return instance;
    }

    public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
        if (!available || apiVersion < 3) return BILLING_UNAVAILABLE;
        return "inapp".equals(type) || "subs".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    /** The details of those asked-for SKUs that the store lists under the type. */
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle reply = new Bundle();
        ArrayList<String> asked = skusBundle.getStringArrayList(ITEM_ID_LIST);
        if (!available) {
            reply.putInt(RESPONSE_CODE, BILLING_UNAVAILABLE);
            return reply;
        }
        if (asked == null) {
            reply.putInt(RESPONSE_CODE, DEVELOPER_ERROR);
            return reply;
        }
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : asked) {
            JSONObject item = skus.get(sku);
            if (item != null && type.equals(item.optString("type"))) {
                details.add(item.toString());
            }
        }
        reply.putInt(RESPONSE_CODE, OK);
        reply.putStringArrayList(DETAILS_LIST, details);
        return reply;
    }

    /** The intent of the store's purchase screen for a listed SKU the user does not own yet. */
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle reply = new Bundle();
        JSONObject item = skus.get(sku);
        if (!available) {
            reply.putInt(RESPONSE_CODE, BILLING_UNAVAILABLE);
        } else if (item == null || !type.equals(item.optString("type"))) {
            reply.putInt(RESPONSE_CODE, ITEM_UNAVAILABLE);
        } else if (findPurchase(packageName, sku) != null) {
            reply.putInt(RESPONSE_CODE, ITEM_ALREADY_OWNED);
        } else {
            Intent intent = new Intent();
            intent.setClassName(packageName, StoreActivity.class.getName());
            intent.putExtra(EXTRA_SKU, sku);
            intent.putExtra(EXTRA_TYPE, type);
            reply.putInt(RESPONSE_CODE, OK);
            reply.putParcelable(BUY_INTENT, intent);
        }
        return reply;
    }

    /**
     * What the purchase screen answers: no payment can be made here, so the flow for a listed
     * item ends unpaid with an error, and no purchase is made.
     */
    synchronized Intent pay(String sku, String type) {
        JSONObject item = skus.get(sku);
        Intent result = new Intent();
        result.putExtra(RESPONSE_CODE, item != null && type.equals(item.optString("type")) ? ERROR : ITEM_UNAVAILABLE);
        return result;
    }

    /**
     * continuationToken is ignored, and no INAPP_CONTINUATION_TOKEN or INAPP_PURCHASE_ITEM_LIST is
     * put in the reply, both of which the Play store's getPurchases reply can carry.
     */
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle reply = new Bundle();
        if (!available) {
            reply.putInt(RESPONSE_CODE, BILLING_UNAVAILABLE);
            return reply;
        }
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (JSONObject purchase : purchases.values()) {
            JSONObject item = skus.get(purchase.optString("productId"));
            if (packageName.equals(purchase.optString("packageName")) && type.equals(item.optString("type"))) {
                data.add(purchase.toString());
                signatures.add(sign(purchase.toString()));
            }
        }
        reply.putInt(RESPONSE_CODE, OK);
        reply.putStringArrayList(INAPP_PURCHASE_DATA_LIST, data);
        reply.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, signatures);
        return reply;
    }

    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        if (!available) return BILLING_UNAVAILABLE;
        JSONObject purchase = purchases.get(purchaseToken);
        if (purchase == null || !packageName.equals(purchase.optString("packageName"))) return ITEM_NOT_OWNED;
        purchases.remove(purchaseToken);
        return OK;
    }

    /** A test's own call: the store holds a paid purchase of the SKU for the package. */
    public synchronized void addPurchase(String packageName, String sku) {
        if (!skus.containsKey(sku)) throw new IllegalArgumentException("Not listed: " + sku);
        orders++;
        JSONObject purchase = new JSONObject();
        try {
            purchase.put("orderId", "GPA.0000-" + System.currentTimeMillis() + "-" + orders);
            purchase.put("packageName", packageName);
            purchase.put("productId", sku);
            purchase.put("purchaseTime", System.currentTimeMillis());
            purchase.put("purchaseState", 0);
            purchase.put("developerPayload", "");
            purchase.put("purchaseToken", sign(packageName + sku + orders));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        purchases.put(purchase.optString("purchaseToken"), purchase);
    }

    /** A test's own call: the device has no usable store (false) or has one again (true). */
    public synchronized void setAvailable(boolean available) {
        this.available = available;
    }

    /** A test's own call: back to the store as it starts, holding no purchase. */
    public synchronized void reset() {
        purchases.clear();
        available = true;
    }

    private JSONObject findPurchase(String packageName, String sku) {
        for (JSONObject purchase : purchases.values()) {
            if (packageName.equals(purchase.optString("packageName")) && sku.equals(purchase.optString("productId"))) {
                return purchase;
            }
        }
        return null;
    }

    /** The store's mark over a purchase: here a digest of its data, not a key's signature. */
    private static String sign(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(data.getBytes("UTF-8"));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
