/*
 * Runnable posted by ConsumeTask that reports only the first purchase and the first consume result
 * to the single-purchase listener.
 */
package cc.vpn.billing;

import java.util.List;

class ConsumeFinishedNotifier implements Runnable {

    final ConsumeTask parent;
    final List results;

    ConsumeFinishedNotifier(ConsumeTask parent, List results) {
        this.parent = parent;
        this.results = results;
    }

    public void run() {
        parent.listener.onConsumeFinished((Purchase) parent.purchases.get(0), (IabResult) results.get(0));
    }
}
