package cc.vpn.ui.fragments;

/**
 * Callback interface from the WizardFragment class.
 */
public interface WizardNavigationListener {
    /**
     * Fired when the back button is pressed on the wizard.
     */
    void onBack();

    /**
     * Called by WizardNextClickListener when its view is clicked.
     */
    void onTrialDismissed();
}
