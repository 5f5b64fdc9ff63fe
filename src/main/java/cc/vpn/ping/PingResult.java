/*
 * Immutable pair of a server and the ping time measured for it, where 0 means that every attempt
 * failed.
 */
package cc.vpn.ping;

import cc.vpn.domain.VpnServer;

public class PingResult {
    private final VpnServer server;
    private final int pingTime;

    public PingResult(VpnServer server, int pingTime) {
        this.server = server;
        this.pingTime = pingTime;
    }

    public VpnServer getServer() {
        return server;
    }

    public int getPingTime() {
        return pingTime;
    }
}
