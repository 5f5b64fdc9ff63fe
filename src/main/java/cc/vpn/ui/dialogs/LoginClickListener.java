/*
 * Forwards a click on the login button to the owning fragment's attemptLogin, which checks the
 * fields and starts the login.
 */
package cc.vpn.ui.dialogs;

import android.view.View;

class LoginClickListener implements View.OnClickListener {

    final LoginDialogFragment fragment;

    LoginClickListener(LoginDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.attemptLogin();
    }
}
