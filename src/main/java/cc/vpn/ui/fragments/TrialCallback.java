package cc.vpn.ui.fragments;

/**
 * Callback interface from TrialCompletedFragment class.
 */
public interface TrialCallback {
    /**
     * Fired when the trial screen is closed.
     */
    void onTrialDismissed();
}
