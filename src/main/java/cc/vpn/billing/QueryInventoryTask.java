/*
 * Worker-thread body of queryInventoryAsync: it runs the blocking query, turns an IabException
 * into its result, frees the helper's operation slot and posts the outcome to the thread that
 * started the query.
 */
package cc.vpn.billing;

import android.os.Handler;

import java.util.List;

/**
 * Queries the inventory, then posts the result to the handler's thread.
 */
class QueryInventoryTask implements Runnable {

    final IabHelper helper;
    final boolean querySkuDetails;
    final List skus;
    final IabHelper.QueryInventoryFinishedListener listener;
    final Handler handler;

    QueryInventoryTask(IabHelper helper, boolean querySkuDetails, List skus, IabHelper.QueryInventoryFinishedListener listener, Handler handler) {
        this.helper = helper;
        this.querySkuDetails = querySkuDetails;
        this.skus = skus;
        this.listener = listener;
        this.handler = handler;
    }

    public void run() {
        // Starts as success and is replaced only by a thrown IabException, in which case inventory
        // stays null.
        IabResult result = new IabResult(0, "The inventory was read.");
        Inventory inventory = null;
        try {
            inventory = helper.queryInventory(querySkuDetails, skus);
        } catch (IabException e) {
            result = e.getResult();
        }

        // Cleared whether or not the query failed, and before the listener is posted.
        helper.flagEndAsync();
        // After dispose the slot is still freed but nothing is posted; disposed is read here, when
        // posting, not when the notifier later runs.
        if (!helper.disposed && listener != null) {
            handler.post(new QueryInventoryFinishedNotifier(listener, result, inventory));
        }
    }
}
