package cc.vpn.ui.fragments;

import android.support.v4.widget.ci;

import cc.vpn.service.AccountService;

class ServerListAccountListener implements ci
{
    final ServerListFragment fragment;

    ServerListAccountListener(ServerListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void a()
    {
        // Starts a server list update with the fragment's hosting activity as context.
        AccountService.startServerUpdate(fragment.getActivity());
    }
}
