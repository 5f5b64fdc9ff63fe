package cc.vpn.ui.fragments;

/**
 * Callback interface from SignUpFragment class.
 */
public interface SignUpCallback {
    /**
     * Fired when the sign up is cancelled.
     */
    void onSignUpCancelled();
}
