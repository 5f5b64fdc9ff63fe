/*
 * On a lost-password click in the logout dialog, calls onLostPassword on the fragment's listener
 * when one is set, then dismisses the dialog either way.
 */
package cc.vpn.ui.dialogs;

import android.view.View;

class LogoutLostPasswordListener implements View.OnClickListener {

    final LogoutDialogFragment fragment;

    LogoutLostPasswordListener(LogoutDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.listener != null) {
            fragment.listener.onLostPassword();
        }
        fragment.getDialog().dismiss();
    }
}
