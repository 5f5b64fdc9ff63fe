/*
 * Lets code call onSignUpCancelled unconditionally; the call has no effect.
 */
package cc.vpn.ui.fragments;

/**
 * No-op SignUpCallback; cancelling the sign up does nothing.
 */
final class EmptySignUpCallback implements SignUpCallback {

    @Override
    public void onSignUpCancelled() {
    }
}
