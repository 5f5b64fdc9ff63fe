/*
 * Ends a restore on MyAccountActivity once the store has tried to consume the restored purchase.
 * Success only reports true to the activity's callback; failure reports false and also hands the
 * store's result to the activity.
 */
package cc.vpn.ui;

import android.util.Log;

import cc.vpn.billing.IabHelper;
import cc.vpn.billing.IabResult;
import cc.vpn.billing.Purchase;

/**
 * Called when the restored purchase has been consumed.
 */
class MyAccountConsumeListener implements IabHelper.OnConsumeFinishedListener {

	final MyAccountActivity activity;

	MyAccountConsumeListener(MyAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConsumeFinished(Purchase purchase, IabResult result) {
		Log.d(MyAccountActivity.TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
		if (result.isSuccess()) {
			activity.callback.onPurchaseFinished(true);
		} else {
			activity.callback.onPurchaseFinished(false);
			activity.onRestoreResult(result);
		}
	}
}
