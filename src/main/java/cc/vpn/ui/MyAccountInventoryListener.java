/*
 * Receives the store inventory for a restore on MyAccountActivity. A failed query clears the
 * activity's pending request flag and reports failure to its callback. A successful one hands the
 * inventory to the activity, which decides what follows.
 */
package cc.vpn.ui;

import android.util.Log;

import cc.vpn.billing.IabHelper;
import cc.vpn.billing.IabResult;
import cc.vpn.billing.Inventory;

/**
 * Listener of the inventory query that a restore starts.
 */
class MyAccountInventoryListener implements IabHelper.QueryInventoryFinishedListener {

	final MyAccountActivity activity;

	MyAccountInventoryListener(MyAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		Log.d(MyAccountActivity.TAG, "Query inventory finished.");
		// Results that arrive after the helper has been disposed of are dropped.
		if (activity.iabHelper == null) return;

		if (result.isFailure()) {
			// The restore ends as failed; the result tells why.
			activity.purchaseRequested = false;
			activity.callback.onPurchaseFinished(false);
			activity.onRestoreResult(result);
			return;
		}

		activity.onInventoryReceived(inventory);
	}
}
