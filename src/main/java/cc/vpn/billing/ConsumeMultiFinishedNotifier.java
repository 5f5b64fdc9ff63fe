/*
 * Runnable posted by ConsumeTask that hands the whole purchase list and the matching result list,
 * in the same order, to the multi-purchase listener.
 */
package cc.vpn.billing;

import java.util.List;

class ConsumeMultiFinishedNotifier implements Runnable {

    final ConsumeTask parent;
    final List results;

    ConsumeMultiFinishedNotifier(ConsumeTask parent, List results) {
        this.parent = parent;
        this.results = results;
    }

    public void run() {
        parent.multiListener.onConsumeMultiFinished(parent.purchases, results);
    }
}
