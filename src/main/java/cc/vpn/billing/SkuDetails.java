/*
 * Parses a product listing from the store's JSON into read-only strings; the item type comes from
 * the caller, the type the details were queried under.
 */
package cc.vpn.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store lists it, read from the store's JSON.
 */
public class SkuDetails {

    private final String itemType;
    private final String sku;
    private final String price;
    private final String title;
    private final String description;

    public SkuDetails(String itemType, String json) throws JSONException {
        this.itemType = itemType;
        // Text that is not a JSON object throws here, which queryInventory turns into an
        // UNREADABLE failure; missing keys become empty strings.
        JSONObject object = new JSONObject(json);
        sku = object.optString("productId");
        // Kept as the text the store sent, not as a number.
        price = object.optString("price");
        title = object.optString("title");
        description = object.optString("description");
    }

    public String getSku() {
        return sku;
    }

    public String getItemType() {
        return itemType;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
