/*
 * Sends a click to WizardFragment's navigation listener as onSignUpChosen. WizardActivity answers
 * by showing the sign-up fragment on the back stack.
 */
package cc.vpn.ui.fragments;

import android.view.View;

class WizardSignUpClickListener implements View.OnClickListener {
    final WizardFragment fragment;

    WizardSignUpClickListener(WizardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Sign-up clicks are dropped while the fragment has no navigation listener.
        if (fragment.listener != null) {
            fragment.listener.onSignUpChosen();
        }
    }
}
