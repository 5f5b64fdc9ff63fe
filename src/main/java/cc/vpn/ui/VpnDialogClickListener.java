/*
 * Dismisses its dialog whichever button was pressed. The activity it holds is not touched.
 */
package cc.vpn.ui;

import android.content.DialogInterface;

/**
 * Closes the "VPN service is not supported" dialog.
 */
class VpnDialogClickListener implements DialogInterface.OnClickListener {
    final VpnActivity activity;

    VpnDialogClickListener(VpnActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
