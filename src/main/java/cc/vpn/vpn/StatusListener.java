/*
 * Receives every state VpnStatus records, with its string resource and connection level.
 */
package cc.vpn.vpn;

/**
 * Hears every state of the connection; may be called off the UI thread.
 */
public interface StatusListener {
    void onStateChanged(String state, String logMessage, int localizedResId, ConnectionLevel level);
}
