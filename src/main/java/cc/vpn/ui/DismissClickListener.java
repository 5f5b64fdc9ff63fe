/*
 * Button listener for a restore error dialog; dismiss, unlike cancel, runs only the dialog's
 * dismiss listener and not its cancel listener.
 */
package cc.vpn.ui;

import android.content.DialogInterface;

/**
 * Just a restore error dialog box dismiss listener.
 * @see cc.vpn.ui.MyAccountActivity#onRestoreResult(cc.vpn.billing.IabResult)
 */
class DismissClickListener implements DialogInterface.OnClickListener {

	final MyAccountActivity activity;

	DismissClickListener(MyAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
