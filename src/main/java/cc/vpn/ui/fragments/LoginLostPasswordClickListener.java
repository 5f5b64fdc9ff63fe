/*
 * Passes a click on its view straight to LoginFragment.openLostPasswordPage; which view was
 * clicked is ignored.
 */
package cc.vpn.ui.fragments;

import android.view.View;

/**
 * Click handler that opens the lost-password page of its fragment.
 */
class LoginLostPasswordClickListener implements View.OnClickListener
{
    final LoginFragment fragment;

    LoginLostPasswordClickListener(LoginFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        fragment.openLostPasswordPage();
    }
}
