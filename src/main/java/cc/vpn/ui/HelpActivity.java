/*
 * Shows help in two tabs, links and a form. The TabManager ties the TabHost to the ViewPager. The
 * selected tab's tag is saved under "tab" in onSaveInstanceState and restored in onCreate. The
 * secondary menu is only inflated when the screen is not shown as a dialog, and its help item is
 * hidden because the user is already here.
 */
package cc.vpn.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;

import cc.vpn.R;
import cc.vpn.ui.fragments.HelpFormFragment;
import cc.vpn.ui.fragments.HelpLinksFragment;

/**
 * Activity to show help.
 */
public class HelpActivity extends BaseActivity {
    private TabHost tabHost;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_help);
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        tabHost = (TabHost)findViewById(android.R.id.tabhost);
        // setup must run on a TabHost found through findViewById before any tab is added.
        tabHost.setup();

        Bundle args = new Bundle();
        TabManager tabManager = new TabManager(this, tabHost, viewPager);
        tabManager.addTab(tabHost.newTabSpec("links").setIndicator(getString(R.string.tab_help_links)), HelpLinksFragment.class, args);
        tabManager.addTab(tabHost.newTabSpec("form").setIndicator(getString(R.string.tab_help_form)), HelpFormFragment.class, args);
        // The restore runs after both tabs exist, so the saved tag can match "links" or "form".
        if (savedState != null)
            tabHost.setCurrentTabByTag(savedState.getString("tab"));
        setupToolbar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!isShownAsDialog())
            getMenuInflater().inflate(R.menu.secondary, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_help);
        // item is null when the screen is shown as a dialog, because no menu was inflated then.
        if (item != null)
            item.setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tab", tabHost.getCurrentTabTag());
    }
}
