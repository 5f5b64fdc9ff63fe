package cc.vpn.ui.fragments;

import android.view.View;

/**
 * Click handler that starts a login attempt on its fragment.
 */
class LoginSecondClickListener implements View.OnClickListener
{
    final LoginFragment fragment;

    LoginSecondClickListener(LoginFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        fragment.attemptLogin();
    }
}
