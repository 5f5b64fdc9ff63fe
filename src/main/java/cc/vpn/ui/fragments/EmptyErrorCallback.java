package cc.vpn.ui.fragments;

/**
 * No-op ErrorCallback; reported errors are silently discarded.
 */
final class EmptyErrorCallback implements ErrorCallback {

    @Override
    public void onError(String error) {
    }
}
