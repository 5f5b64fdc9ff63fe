package cc.vpn.ui;

import android.util.Log;

import cc.vpn.billing.IabHelper;
import cc.vpn.billing.IabResult;
import cc.vpn.billing.Purchase;

/**
 * Called when the consume request is completed.
 */
class ConsumeListener implements IabHelper.OnConsumeFinishedListener {

	final WizardActivity activity;

	ConsumeListener(WizardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConsumeFinished(Purchase purchase,	IabResult result) {
		Log.d(WizardActivity.TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
		// Only a successful consume completes the purchase. It uses the product, pending purchase
		// and credentials held by the activity. A failure goes to onBillingError.
		if (result.isSuccess()) {
			// successfully consumed, so complete the purchase
			activity.onPurchaseComplete(activity.selectedProduct, activity.pendingPurchase,
					activity.userName, activity.password);
		}
		else
			activity.onBillingError("Error while consuming: " + result);
		Log.d(WizardActivity.TAG, "End consumption flow.");
	}
}
