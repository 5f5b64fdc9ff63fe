/*
 * Collects query results in two maps keyed by SKU, filled inside the billing package and read by
 * screens through the public lookups.
 */
package cc.vpn.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What an inventory query found: the SKU details asked for and the purchases the store holds.
 */
public class Inventory {

    private final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
    private final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    public SkuDetails getSkuDetails(String sku) {
        // Null for a SKU whose details were not asked for or not returned.
        return skuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    public List<String> getAllOwnedSkus() {
        // A fresh copy, so changing the list leaves the inventory alone; its order follows the
        // HashMap and is not fixed.
        return new ArrayList<String>(purchaseMap.keySet());
    }

    void addSkuDetails(SkuDetails details) {
        skuMap.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        // One entry per SKU: a later purchase of the same SKU replaces the earlier one.
        purchaseMap.put(purchase.getSku(), purchase);
    }
}
