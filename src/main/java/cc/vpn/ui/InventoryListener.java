package cc.vpn.ui;

import android.util.Log;

import cc.vpn.billing.IabHelper;
import cc.vpn.billing.IabResult;
import cc.vpn.billing.Inventory;

/**
 * Listener of the query inventory request.
 * @see cc.vpn.ui.WizardActivity#onInventoryLoaded(cc.vpn.billing.Inventory)
 */
class InventoryListener implements IabHelper.QueryInventoryFinishedListener {

	/**
	 * The activity that initiated the request.
	 */
	final WizardActivity activity;

	InventoryListener(WizardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		Log.d(WizardActivity.TAG, "Query inventory finished.");
		// Results that arrive after billingHelper has been cleared are dropped, so neither
		// onBillingError nor onInventoryLoaded runs.
		if (activity.billingHelper == null) return;

		// Is it a failure?
		if (result.isFailure()) {
			// A failed query stops here; onInventoryLoaded is reached only on success.
			activity.onBillingError("Failed to query inventory: " + result);
			return;
		}

		Log.d(WizardActivity.TAG, "Query inventory was successful.");
		activity.onInventoryLoaded(inventory);
	}
}
