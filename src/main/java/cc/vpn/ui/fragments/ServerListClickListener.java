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
        // Any click on this view dismisses the fragment's location warning.
        fragment.dismissLocationWarning();
    }
}
