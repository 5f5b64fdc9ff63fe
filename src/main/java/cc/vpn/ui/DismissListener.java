package cc.vpn.ui;

import android.content.DialogInterface;

/**
 * Just a purchase error dialog box dismiss listener.
 * @see cc.vpn.ui.PurchaseListener#onIabPurchaseFinished(cc.vpn.billing.IabResult, cc.vpn.billing.Purchase)
 */
class DismissListener implements DialogInterface.OnClickListener {

	final PurchaseListener owner;

	DismissListener(PurchaseListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only closes the dialog; no purchase state changes here.
		dialog.dismiss();
	}
}
