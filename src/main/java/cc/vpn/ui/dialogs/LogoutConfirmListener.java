/*
 * On a click of the logout button, calls the dialog's LogoutActionListener if one was set, then
 * dismisses the dialog either way.
 */
package cc.vpn.ui.dialogs;

import android.view.View;

class LogoutConfirmListener implements View.OnClickListener {

    final LogoutDialogFragment fragment;

    LogoutConfirmListener(LogoutDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.listener != null) {
            fragment.listener.onLogout();
        }
        fragment.getDialog().dismiss();
    }
}
