/*
 * Handles OK on the missing-username-or-password alert by cancelling that alert, so the user can
 * finish filling in the login form.
 */
package cc.vpn.ui.dialogs;

import android.content.DialogInterface;

class RequiredFieldsCancelListener implements DialogInterface.OnClickListener {

    final LoginDialogFragment fragment;

    RequiredFieldsCancelListener(LoginDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
