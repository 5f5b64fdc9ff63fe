package cc.vpn.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.state.PrefsStore;
import app.state.ServerRepository;
import cc.vpn.R;
import cc.vpn.SortMode;
import cc.vpn.VpnApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 2 and 3 on the main screen's server list: pull to refresh reloads it from the account
 * server stand-in; the sort menu re-sorts it, checks its item and keeps the mode for the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerListJobsTest {

    private final Host host = new Host();

    private MainActivity open() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        host.runUntil(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getCount() == 5);
        return activity;
    }

    private static ListView list(MainActivity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    private static String cities(MainActivity activity) {
        ListView list = list(activity);
        ListAdapter adapter = list.getAdapter();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView location = (TextView) adapter.getView(i, null, list).findViewById(R.id.text_location);
            shown.append(location.getText().toString().split(",")[0]).append(';');
        }
        return shown.toString();
    }

    @Test
    public void pullToRefreshReloadsListFromServer() throws Exception {
        final MainActivity activity = open();
        final ListAdapter before = list(activity).getAdapter();
        // The stored servers are dropped, so only the server's answer can fill the list again.
        ServerRepository.replaceServers(((VpnApplication) activity.getApplication()).getDatabase(), new ArrayList());

        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout);
        swipe.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();

        host.runUntil(() -> list(activity).getAdapter() != before && !swipe.isRefreshing());
        assertEquals(5, list(activity).getAdapter().getCount());
    }

    @Test
    public void sortMenuSortsChecksAndKeepsMode() throws Exception {
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = open();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();

        menu.performIdentifierAction(R.id.action_sort_by_capacity, 0);
        assertEquals("London;New York;Frankfurt;Amsterdam;Tokyo;", cities(activity));
        assertTrue(menu.findItem(R.id.action_sort_by_capacity).isChecked());
        assertEquals(SortMode.CAPACITY, PrefsStore.getSortMode(activity));

        menu.performIdentifierAction(R.id.action_sort_by_distance, 0);
        assertTrue(menu.findItem(R.id.action_sort_by_distance).isChecked());
        assertFalse(menu.findItem(R.id.action_sort_by_capacity).isChecked());
        assertEquals(SortMode.DISTANCE, PrefsStore.getSortMode(activity));
        // The list sorts by distance once the location is known: Oslo, nearest to Amsterdam.
        Location oslo = new Location(LocationManager.GPS_PROVIDER);
        oslo.setLatitude(59.91);
        oslo.setLongitude(10.75);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(oslo);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Amsterdam;Frankfurt;London;New York;Tokyo;", cities(activity));

        // The next start sorts by the kept mode and checks its item.
        activity.finish();
        MainActivity next = open();
        assertEquals("Amsterdam;Frankfurt;London;New York;Tokyo;", cities(next));
        assertTrue(((Toolbar) next.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_sort_by_distance).isChecked());
    }
}
