package cc.vpn.ui;

import android.app.AlertDialog;
import android.util.Log;

import cc.vpn.R;
import cc.vpn.billing.IabHelper;
import cc.vpn.billing.IabResult;
import cc.vpn.billing.Purchase;

import com.splunk.mint.Mint;

/**
 * Called when the purchase request is completed, i.e. either when
 * the purchase has succeeded, or when the purchase has been cancelled
 * or has failed.
 */
class PurchaseListener implements IabHelper.OnIabPurchaseFinishedListener {
	final WizardActivity activity;

	PurchaseListener(WizardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		// Only response 0 counts as success and goes on to verifyPurchase.
		if (result.getResponse() == 0) {
			Log.d(WizardActivity.TAG, "Purchase finished");

			activity.verifyPurchase(activity.selectedProduct, purchase);
		} else {
			// Every non-zero response, user dismissals included, reports the purchase as
			// unfinished.
			activity.callback.onPurchaseFinished(false);

			Log.d(WizardActivity.TAG, "Purchase failed with error " + result.getResponse() + ": " + result.getMessage());
			// Unless the user has dismissed the purchase (codes 1 and -1005),
			// display an error message.
			if (result.getResponse() != 1 &&
					result.getResponse() != -1005) {
				final String message = String.format(activity.getString(
						R.string.store_transaction_failed),
						result.getMessage());

				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				alert.setMessage(message);
				alert.setCancelable(false);
				// The dialog cannot be cancelled, so the OK button is the only way to close it.
				alert.setPositiveButton(R.string.button_ok, new DismissListener(this));
				alert.create().show();
			}

			// Purchase state is reset for every non-zero response, including dismissals that show
			// no dialog.
			activity.purchaseInProgress = false;
			activity.purchaseTransactionId = null;

			Mint.transactionCancel("purchase", result.getMessage());
		}
	}
}
