package cc.vpn.ui.fragments;

/**
 * No-op WizardNavigationListener; onSignUpChosen and onTrialDismissed both do nothing.
 */
final class EmptyWizardNavigationListener implements WizardNavigationListener {

    @Override
    public void onSignUpChosen() {
    }

    @Override
    public void onTrialDismissed() {

    }
}
