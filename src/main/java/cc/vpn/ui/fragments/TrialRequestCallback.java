package cc.vpn.ui.fragments;

/**
 * Receives the outcome of a granted trial; EmptyTrialRequestCallback is the no-op implementation.
 */
public interface TrialRequestCallback {
    /**
     * Fired when the trial request succeeds.
     *
     * @param contact the e-mail address or mobile number the trial was sent to, or null.
     */
    void onTrialGranted(String contact);
}
