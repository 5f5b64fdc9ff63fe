/*
 * Wraps a list of servers. The constructor stores the given list itself in place of the initial
 * empty one, and getServers returns that same list, so any changes are shared.
 */
package cc.vpn.domain;

import java.util.ArrayList;
import java.util.List;

public class VpnServerContainer
{
    private List<VpnServer> servers = new ArrayList<VpnServer>();

    public VpnServerContainer(List<VpnServer> vpnServers)
    {
        this.servers = vpnServers;
    }

    public List<VpnServer> getServers()
    {
        return this.servers;
    }
}
