/*
 * Keeps a TabHost and a ViewPager in step and acts as the pager's adapter. Each added tab records
 * a fragment class and its arguments, and the pager builds a fragment from them when it needs that
 * page. Choosing a tab moves the pager to the same index, and settling on a page selects the
 * matching tab, so tab order and page order must stay identical.
 */
package cc.vpn.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * Joins a TabHost with a ViewPager: each tab shows one fragment page, a tab change moves the
 * pager and a swipe selects the tab.
 */
public class TabManager extends FragmentPagerAdapter implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
    private final Context context;
    private final TabHost tabHost;
    private final ViewPager viewPager;
    /**
     * Index i holds the page for the i-th tab added. Entries are only ever appended.
     */
    private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();

    static final class TabInfo {
        final Class<?> fragmentClass;
        final Bundle args;

        TabInfo(Class<?> fragmentClass, Bundle args) {
            this.fragmentClass = fragmentClass;
            this.args = args;
        }
    }

    /**
     * The tab content is an empty view: the pager shows the pages.
     */
    static class EmptyTabFactory implements TabHost.TabContentFactory {
        private final Context context;

        EmptyTabFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {
            // The view gets zero minimum size, so it takes no space of its own.
            View view = new View(context);
            view.setMinimumWidth(0);
            view.setMinimumHeight(0);
            return view;
        }
    }

    public TabManager(FragmentActivity activity, TabHost tabHost, ViewPager viewPager) {
        super(activity.getSupportFragmentManager());
        this.context = activity;
        this.tabHost = tabHost;
        this.viewPager = viewPager;
        tabHost.setOnTabChangedListener(this);
        viewPager.setAdapter(this);
        viewPager.addOnPageChangeListener(this);
    }

    public void addTab(TabHost.TabSpec tabSpec, Class<?> fragmentClass, Bundle args) {
        tabSpec.setContent(new EmptyTabFactory(context));
        // The page is added and the adapter told before the tab. TabHost.addTab selects the first
        // tab it gets, which fires onTabChanged and moves the pager to that index.
        tabs.add(new TabInfo(fragmentClass, args));
        notifyDataSetChanged();
        tabHost.addTab(tabSpec);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo info = tabs.get(position);
        // Fragment.instantiate creates a new instance by class name with the stored arguments.
        // FragmentPagerAdapter calls this only when it has no fragment for that position yet.
        return Fragment.instantiate(context, info.fragmentClass.getName(), info.args);
    }

    @Override
    public void onTabChanged(String tabId) {
        // setCurrentItem fires onPageSelected, which sets the same tab again. No loop results,
        // because setting the tab that is already current does nothing.
        viewPager.setCurrentItem(tabHost.getCurrentTab());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        tabHost.setCurrentTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
