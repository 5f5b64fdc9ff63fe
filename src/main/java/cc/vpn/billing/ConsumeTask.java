/*
 * Consumes each purchase in turn and collects one IabResult per purchase, in the same order as the
 * purchases. It then posts those results, through the given Handler, to whichever of the two
 * listeners is set.
 */
package cc.vpn.billing;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ConsumeTask implements Runnable {

    final IabHelper helper;
    final List purchases;
    final IabHelper.OnConsumeFinishedListener listener;
    final Handler handler;
    final IabHelper.OnConsumeMultiFinishedListener multiListener;

    ConsumeTask(IabHelper helper, List purchases, IabHelper.OnConsumeFinishedListener listener, Handler handler, IabHelper.OnConsumeMultiFinishedListener multiListener) {
        this.helper = helper;
        this.purchases = purchases;
        this.listener = listener;
        this.handler = handler;
        this.multiListener = multiListener;
    }

    public void run() {
        // Index i of results matches index i of purchases, because each pass of the loop adds
        // exactly one entry, whether the consume succeeds or fails.
        ArrayList results = new ArrayList();
        Iterator iterator = purchases.iterator();

        while (iterator.hasNext()) {
            Purchase purchase = (Purchase) iterator.next();

            try {
                helper.consume(purchase);
                results.add(new IabResult(0, "Successful consume of sku " + purchase.getSku()));
            } catch (IabException e) {
                results.add(e.getResult());
            }
        }

        // The async flag is cleared once every consume has finished and before any callback is
        // posted. The disposed checks stop callbacks after the helper has been disposed.
        helper.flagEndAsync();
        if (!helper.disposed && listener != null) {
            handler.post(new ConsumeFinishedNotifier(this, results));
        }

        if (!helper.disposed && multiListener != null) {
            handler.post(new ConsumeMultiFinishedNotifier(this, results));
        }

    }
}
