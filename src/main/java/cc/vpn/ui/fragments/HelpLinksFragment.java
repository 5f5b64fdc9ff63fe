/*
 * Lists help links taken from the loaded ConfigCache. loadLinks builds HelpLink entries for home,
 * support, tutorial and faq in that order, skipping any key without a URL. It then hides the
 * progress bar and sets an AnimatedListViewAdapter bound by HelpLinkViewBinder. It runs from both
 * onStart and onActivated, and a tapped row opens its URL with ACTION_VIEW.
 */
package cc.vpn.ui.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import app.state.ConfigCache;
import app.state.UserRegistry;
import cc.vpn.R;
import cc.vpn.ui.listview.AnimatedListView;
import cc.vpn.ui.listview.AnimatedListViewAdapter;
import cc.vpn.ui.listview.ItemBinder;

import java.util.ArrayList;
import java.util.List;

public class HelpLinksFragment extends BaseFragment {

    private ProgressBar progressBar;
    private AnimatedListView linkList;
    private ItemBinder adapterCallback;
    /**
     * Holds HelpLink items whose positions match the list rows; null until the first successful
     * load.
     */
    private List links;

    public HelpLinksFragment() {
        this.adapterCallback = new HelpLinkViewBinder(this);
    }

    private void loadLinks() {
        ConfigCache config = UserRegistry.getConfig();
        // While the config is not loaded the progress bar stays visible; the next onStart or
        // onActivated tries again.
        if (!config.isLoaded()) {
            return;
        }
        Resources resources = getResources();
        // The list is rebuilt on every call, so repeated loads replace the adapter instead of
        // appending duplicates.
        this.links = new ArrayList();
        String link = config.getUrl("home");
        if (link != null) {
            this.links.add(new HelpLink("home", link, resources.getString(R.string.link_home)));
        }
        link = config.getUrl("support");
        if (link != null) {
            this.links.add(new HelpLink("support", link, resources.getString(R.string.link_support)));
        }
        link = config.getUrl("tutorial");
        if (link != null) {
            this.links.add(new HelpLink("tutorial", link, resources.getString(R.string.link_tutorial)));
        }
        link = config.getUrl("faq");
        if (link != null) {
            this.links.add(new HelpLink("faq", link, resources.getString(R.string.link_faq)));
        }
        this.progressBar.setVisibility(View.GONE);
        AnimatedListViewAdapter adapter = new AnimatedListViewAdapter(getActivity(), R.layout.item_link, this.links, this.adapterCallback);
        this.linkList.setAdapter(adapter);
    }

    /**
     * The bounds check covers taps before the first load and out-of-range positions; with three
     * links, position 3 is ignored.
     */
    final void openLink(int position) {
        if (this.links == null || position < 0 || position >= this.links.size()) {
            return;
        }
        HelpLink link = (HelpLink) this.links.get(position);
        if (link != null) {
            String linkUrl = link.getUrl();
            if (linkUrl != null) {
                Uri linkUri = Uri.parse(linkUrl);
                // ACTION_VIEW lets the system choose which app opens the URL.
                startActivity(new Intent(Intent.ACTION_VIEW, linkUri));
            }
        }
    }

    @Override
    public void onActivated() {
        super.onActivated();
        loadLinks();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.fragment_help_links, container, false);
        this.progressBar = (ProgressBar) contentView.findViewById(R.id.progress);
        this.linkList = (AnimatedListView) contentView.findViewById(R.id.list_view);
        this.linkList.setOnItemClickListener(new HelpLinksItemClickListener(this));
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        loadLinks();
    }
}
