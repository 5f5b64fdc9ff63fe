/*
 * Lets code report a granted trial unconditionally; the contact passed in is ignored.
 */
package cc.vpn.ui.fragments;

/**
 * No-op TrialRequestCallback; a granted trial is silently discarded.
 */
final class EmptyTrialRequestCallback implements TrialRequestCallback {

    @Override
    public void onTrialGranted(String contact) {
    }
}
