/*
 * Item click handler for ServerListFragment's list: it reads the item at the clicked position from
 * the fragment's listView. If that item is a VpnServer, it passes the item to the fragment's
 * callbacks.onServerSelected. Null items and items of any other type are ignored.
 */
package cc.vpn.ui.fragments;

import android.view.View;
import android.widget.AdapterView;

import cc.vpn.domain.VpnServer;

class ServerListItemClickListener implements AdapterView.OnItemClickListener
{
    final ServerListFragment fragment;

    ServerListItemClickListener(ServerListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        Object serverObj = fragment.listView.getItemAtPosition(position);
        if ((serverObj != null) && (serverObj instanceof VpnServer))
        {
            fragment.callbacks.onServerSelected((VpnServer) serverObj);
        }
    }
}
