/*
 * List binder that fills one help link row: it picks an icon from the link's type and shows the
 * link's label.
 */
package cc.vpn.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.vpn.R;
import cc.vpn.ui.listview.ItemBinder;

class HelpLinkViewBinder implements ItemBinder {

    final HelpLinksFragment fragment;

    HelpLinkViewBinder(HelpLinksFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Types other than home, support, tutorial and faq leave the icon as the row view already had
     * it.
     */
    public void bindLinkView(HelpLink helpLink, View v) {
        ImageView icon = (ImageView)v.findViewById(R.id.icon);
        // Putting the literal first means a null type matches nothing instead of throwing.
        if ("home".equals(helpLink.getType())) {
            icon.setImageResource(R.drawable.ic_item_home);
        }

        if ("support".equals(helpLink.getType())) {
            icon.setImageResource(R.drawable.ic_item_support);
        }

        if ("tutorial".equals(helpLink.getType())) {
            icon.setImageResource(R.drawable.ic_item_tutorial);
        }

        if ("faq".equals(helpLink.getType())) {
            icon.setImageResource(R.drawable.ic_item_faq);
        }

        TextView text = (TextView)v.findViewById(R.id.text_label);
        text.setText(helpLink.getLabel());
    }

    @Override
    public void bind(Object item, View view) {
        // The cast assumes the list holds only HelpLink items.
        bindLinkView((HelpLink)item, view);
    }
}
