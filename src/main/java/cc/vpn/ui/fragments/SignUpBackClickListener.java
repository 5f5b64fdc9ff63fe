package cc.vpn.ui.fragments;

import android.view.View;

class SignUpBackClickListener implements View.OnClickListener {

    final SignUpFragment fragment;

    SignUpBackClickListener(SignUpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Has no null check, so fragment.listener must be set before clicks.
        fragment.listener.onSignUpCancelled();
    }
}
