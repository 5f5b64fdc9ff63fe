/*
 * Has no check of its own, so every click reaches LoginFragment.attemptLogin.
 */
package cc.vpn.ui.fragments;

import android.view.View;

/**
 * Click handler that starts a login attempt on its fragment.
 */
class LoginSubmitClickListener implements View.OnClickListener
{
    final LoginFragment fragment;

    LoginSubmitClickListener(LoginFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        fragment.attemptLogin();
    }
}
