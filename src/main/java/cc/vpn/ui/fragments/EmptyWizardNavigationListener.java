package cc.vpn.ui.fragments;

/**
 * No-op WizardNavigationListener; onBack and onTrialDismissed both do nothing.
 */
final class EmptyWizardNavigationListener implements WizardNavigationListener {

    @Override
    public void onBack() {
    }

    @Override
    public void onTrialDismissed() {

    }
}
