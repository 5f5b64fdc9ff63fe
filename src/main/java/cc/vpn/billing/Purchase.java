/*
 * Parses one purchase from the store's JSON into read-only fields when it is built, and keeps the
 * raw JSON and signature beside them; the fields are never read from the text again.
 */
package cc.vpn.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase the store holds, read from the store's JSON; the JSON and its signature are kept as
 * they came, for the account server to check.
 */
public class Purchase {

    /**
     * Given by the caller, the type the purchase was queried or bought under, not read from the
     * JSON.
     */
    private final String itemType;
    private final String orderId;
    private final String packageName;
    private final String sku;
    private final long purchaseTime;
    private final int purchaseState;
    private final String developerPayload;
    private final String token;
    private final String originalJson;
    private final String signature;

    public Purchase(String itemType, String json, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = json;
        this.signature = signature;
        // Only this parse can throw, on text that is not a JSON object; missing keys fall back
        // through the opt getters to empty strings and zeros.
        JSONObject object = new JSONObject(json);
        orderId = object.optString("orderId");
        packageName = object.optString("packageName");
        // The store names the SKU productId; Inventory keys purchases by this value.
        sku = object.optString("productId");
        purchaseTime = object.optLong("purchaseTime");
        purchaseState = object.optInt("purchaseState");
        developerPayload = object.optString("developerPayload");
        // The token is what consume sends to the store; an absent purchaseToken leaves it empty.
        token = object.optString("purchaseToken");
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        // For example SKU "pro", type "inapp" and order "A1" give "pro (inapp, order A1)".
        return sku + " (" + itemType + ", order " + orderId + ")";
    }
}
