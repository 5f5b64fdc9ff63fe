package cc.vpn.billing;

import java.util.List;

/**
 * What a screen hears from the billing flow its activity runs.
 */
public interface IabCallback {

    /**
     * The products the account server sells, with the inventory the store answered for them.
     */
    void onInventoryLoaded(List products, Inventory inventory);

    /**
     * Whether the store can be used at all.
     */
    void onLoadingChanged(boolean available);

    /**
     * The store setup has ended, successfully or not.
     */
    void onSetupFinished(boolean succeeded);

    /**
     * A purchase or restore has ended, with or without a purchase.
     */
    void onPurchaseFinished(boolean succeeded);
}
