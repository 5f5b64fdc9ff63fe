/*
 * Runnable that carries a finished inventory query to its listener when QueryInventoryTask posts
 * it to the starting thread's Handler; after a failure inventory is null and result holds the
 * error.
 */
package cc.vpn.billing;

/**
 * Passes the inventory query's result and inventory to its listener.
 */
class QueryInventoryFinishedNotifier implements Runnable {

    final IabHelper.QueryInventoryFinishedListener listener;
    final IabResult result;
    final Inventory inventory;

    QueryInventoryFinishedNotifier(IabHelper.QueryInventoryFinishedListener listener, IabResult result, Inventory inventory) {
        this.listener = listener;
        this.result = result;
        this.inventory = inventory;
    }

    public void run() {
        listener.onQueryInventoryFinished(result, inventory);
    }
}
