/*
 * Lets code call refresh unconditionally; the call has no effect.
 */
package cc.vpn.ui.fragments;

/**
 * No-op RefreshCallback; refresh requests are ignored.
 */
final class EmptyRefreshCallback implements RefreshCallback {

    @Override
    public void refresh() {
    }
}
