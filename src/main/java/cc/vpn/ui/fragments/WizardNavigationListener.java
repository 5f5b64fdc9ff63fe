package cc.vpn.ui.fragments;

/**
 * Callback interface from the WizardFragment class.
 */
public interface WizardNavigationListener {
    /**
     * Fired when the sign-up button is pressed on the wizard.
     */
    void onSignUpChosen();

    /**
     * Called by WizardLoginClickListener when its view is clicked.
     */
    void onTrialDismissed();
}
