/*
 * Logs in through AccountService until the config is loaded, then opens HelpActivity and checks
 * its links tab. That tab is the default, shows four rows whose labels come from string resources
 * in a fixed order, and starts a VIEW intent for a row's link when the row is tapped. Switching to
 * the form tab moves the pager to page 1.
 */
package cc.vpn.ui;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import app.state.UserRegistry;
import cc.vpn.R;
import cc.vpn.service.AccountService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 16: the help screen's links tab lists the server's links; a tap opens the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void linksTabListsServerLinksAndOpensBrowser() throws Exception {
        Host host = new Host();
        AccountService.startLogin(host.app);
        // HelpActivity is opened only after the login has loaded the config.
        host.runUntil(() -> UserRegistry.getConfig().isLoaded());

        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
        assertEquals("links", tabs.getCurrentTabTag());
        final ListView list = (ListView) activity.findViewById(R.id.list_view);
        // The adapter can arrive after setup, so the wait checks that it exists before counting
        // the rows.
        host.runUntil(() -> list.getAdapter() != null && list.getCount() == 4);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++)
            labels.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text_label)).getText().toString());
        assertEquals(Arrays.asList(activity.getString(R.string.link_home), activity.getString(R.string.link_support),
                activity.getString(R.string.link_tutorial), activity.getString(R.string.link_faq)), labels);

        // Row 3 is the last row, the one labeled with the faq string.
        shadowOf(list).performItemClick(3);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://vpn.example/faq", browser.getDataString());

        tabs.setCurrentTabByTag("form");
        assertEquals(1, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }
}
