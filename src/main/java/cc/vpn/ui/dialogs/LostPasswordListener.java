/*
 * Passes a click on the login dialog's lost-password button to openLostPassword, which opens the
 * page or defers it.
 */
package cc.vpn.ui.dialogs;

import android.view.View;

class LostPasswordListener implements View.OnClickListener {

    final LoginDialogFragment fragment;

    LostPasswordListener(LoginDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openLostPassword();
    }
}
