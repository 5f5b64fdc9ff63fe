package cc.vpn.ui.fragments;

/**
 * Receives error messages; EmptyErrorCallback is the no-op implementation.
 */
public interface ErrorCallback {
    /**
     * Fired when an error occurs.
     *
     * @param error the error message.
     */
    void onError(String error);
}
