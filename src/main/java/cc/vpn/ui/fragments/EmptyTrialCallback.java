/*
 * TrialCallback that ignores onTrialDismissed, so callers need no null check.
 */
package cc.vpn.ui.fragments;

final class EmptyTrialCallback implements TrialCallback {

    @Override
    public void onTrialDismissed() {
    }
}
