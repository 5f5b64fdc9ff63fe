/*
 * Item click handler that passes the tapped row's position to the fragment's openLink and ignores
 * the row id and view.
 */
package cc.vpn.ui.fragments;

import android.view.View;
import android.widget.AdapterView;

class HelpLinksItemClickListener implements AdapterView.OnItemClickListener {
    final HelpLinksFragment fragment;

    HelpLinksItemClickListener(HelpLinksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.openLink(position);
    }
}
