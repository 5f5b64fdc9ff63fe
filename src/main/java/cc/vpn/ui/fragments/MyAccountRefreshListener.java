/*
 * Swipe-to-refresh handler for MyAccountFragment; each pull starts an account status update
 * through AccountService, with the fragment's host activity as the context.
 */
package cc.vpn.ui.fragments;

import android.support.v4.widget.SwipeRefreshLayout;

import cc.vpn.service.AccountService;

class MyAccountRefreshListener implements SwipeRefreshLayout.OnRefreshListener
{
    final MyAccountFragment fragment;

    MyAccountRefreshListener(MyAccountFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh()
    {
        AccountService.startStatusUpdate(fragment.getActivity());
    }
}
