/*
 * Handles OK on the login-failure alert by cancelling that alert, which leaves the login form open
 * for another try.
 */
package cc.vpn.ui.dialogs;

import android.content.DialogInterface;

class LoginErrorCancelListener implements DialogInterface.OnClickListener {

    final LoginDialogFragment fragment;

    LoginErrorCancelListener(LoginDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
