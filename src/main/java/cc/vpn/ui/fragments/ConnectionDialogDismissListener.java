/*
 * Dialog button handler that dismisses the dialog and drops the fragment's actionsDialog
 * reference, whichever button was pressed.
 */
package cc.vpn.ui.fragments;

import android.content.DialogInterface;

class ConnectionDialogDismissListener implements DialogInterface.OnClickListener {
    final ConnectionFragment fragment;

    ConnectionDialogDismissListener(ConnectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // A reference that is already cleared is left as it is.
        if (fragment.actionsDialog != null) {
            fragment.actionsDialog = null;
        }
    }
}
