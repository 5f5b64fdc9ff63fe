/*
 * Receives ping outcomes from PingCache, either a round-trip time for a server or an error for it.
 */
package cc.vpn.ping;

import cc.vpn.domain.VpnServer;

public interface PingListener {
    public void onPingResult(VpnServer server, int result, boolean cached);

    public void onPingError(VpnServer server, Throwable error);
}
