/*
 * Sends a click to WizardFragment's navigation listener. WizardActivity answers that call by
 * opening the login screen and closing the wizard.
 */
package cc.vpn.ui.fragments;

import android.view.View;

class WizardLoginClickListener implements View.OnClickListener {
    final WizardFragment fragment;

    WizardLoginClickListener(WizardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.listener != null) {
            // Forwards to onTrialDismissed, not onSignUpChosen; ignored when no listener is set.
            fragment.listener.onTrialDismissed();
        }
    }
}
