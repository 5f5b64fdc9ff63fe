/*
 * Click handler that asks the fragment's wizard to start sign-up, and does nothing while the
 * fragment has no wizard set.
 */
package cc.vpn.ui.fragments;

import android.view.View;

class SignUpSubmitClickListener implements View.OnClickListener {

    final SignUpFragment fragment;

    SignUpSubmitClickListener(SignUpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.wizard != null) {
            fragment.wizard.onSignUpRequested();
        }
    }
}
