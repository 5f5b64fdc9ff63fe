/*
 * Dialog button listener whose click cancels the dialog, so any cancel listener set on that dialog
 * runs as well.
 */
package cc.vpn.ui;

import android.content.DialogInterface;

/**
 * Closes MainActivity's "logged in as" alert.
 */
class CancelClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    CancelClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
