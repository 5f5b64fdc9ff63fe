/*
 * Swipe-to-refresh handler for ServerListFragment; each pull calls
 * AccountService.startServerUpdate with the fragment's host activity as the context.
 */
package cc.vpn.ui.fragments;

import android.support.v4.widget.SwipeRefreshLayout;

import cc.vpn.service.AccountService;

class ServerListAccountListener implements SwipeRefreshLayout.OnRefreshListener
{
    final ServerListFragment fragment;

    ServerListAccountListener(ServerListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh()
    {
        AccountService.startServerUpdate(fragment.getActivity());
    }
}
