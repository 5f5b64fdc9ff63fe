/*
 * Forwards a click to the fragment's listener as onSignUpCancelled. In WizardActivity that call
 * shows the trial page.
 */
package cc.vpn.ui.fragments;

import android.view.View;

class SignUpTrialClickListener implements View.OnClickListener {

    final SignUpFragment fragment;

    SignUpTrialClickListener(SignUpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Has no null check, so fragment.listener must be set before clicks.
        fragment.listener.onSignUpCancelled();
    }
}
