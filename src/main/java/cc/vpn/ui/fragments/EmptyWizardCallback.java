package cc.vpn.ui.fragments;

/**
 * No-op SignUpCallback; cancelling the sign up does nothing.
 */
final class EmptyWizardCallback implements SignUpCallback {

    @Override
    public void onSignUpCancelled() {
    }
}
