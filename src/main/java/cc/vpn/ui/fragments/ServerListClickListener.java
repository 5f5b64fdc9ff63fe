package cc.vpn.ui.fragments;

import android.view.View;

class ServerListClickListener implements View.OnClickListener
{
    final ServerListFragment fragment;

    ServerListClickListener(ServerListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        // Any click on this view re-runs ensureViews on the fragment.
        fragment.ensureViews();
    }
}
