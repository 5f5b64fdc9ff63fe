package cc.vpn.ui.fragments;

import cc.vpn.domain.VpnServer;

// This listener ignores any server list selection
final class NoOpServerListener implements ServerSelectionListener
{
    /**
     * Selections are dropped here, and nothing is forwarded or stored.
     */
    @Override
    public void onServerSelected(VpnServer server)
    {
        // Do nothing
    }
}
