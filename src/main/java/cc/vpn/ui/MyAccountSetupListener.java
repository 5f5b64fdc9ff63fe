/*
 * Completes billing setup for MyAccountActivity. It records whether billing works, tells the
 * screen's callback whether loading goes on and whether setup succeeded, then allows restores and
 * serves any restore asked for while setup was still running.
 */
package cc.vpn.ui;

import android.util.Log;

import cc.vpn.billing.IabHelper;
import cc.vpn.billing.IabResult;

/**
 * Listener of the billing setup of the account screen.
 */
class MyAccountSetupListener implements IabHelper.OnIabSetupFinishedListener {

	final MyAccountActivity activity;

	MyAccountSetupListener(MyAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onIabSetupFinished(IabResult result) {
		Log.d(MyAccountActivity.TAG, "Setup finished: " + result);
		// A result that arrives after the helper has been disposed of is dropped.
		if (activity.iabHelper == null) return;

		activity.updateBillingAvailability(result);
		// onLoadingChanged gets true only when billing is available. updateBillingAvailability
		// must run first so that billingAvailable reflects this result.
		activity.callback.onLoadingChanged(activity.billingAvailable);
		activity.callback.onSetupFinished(result.isSuccess());

		// From now on a restore request fetches the products at once; one made during the setup
		// is served now.
		activity.resumed = true;
		if (activity.purchaseRequested) {
			activity.requestProducts();
		}
	}
}
