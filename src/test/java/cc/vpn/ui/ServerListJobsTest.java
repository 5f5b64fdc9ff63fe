/*
 * Tests the server list on MainActivity: pull to refresh, sort modes kept in PrefsStore, reloading
 * after a database change while stopped, no location read without the permission, and the
 * fragment's progress and content layers after its view is rebuilt. open launches the screen and
 * waits until the list shows five servers. Every test relies on that count, and the cities helper
 * reads each row's city in list order to compare sort orders. The controller field keeps the last
 * launched screen so a test can drive its lifecycle.
 */
package cc.vpn.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.state.PrefsStore;
import app.state.ServerRepository;
import cc.vpn.R;
import cc.vpn.SortMode;
import cc.vpn.VpnApplication;
import cc.vpn.content.Database;
import cc.vpn.ui.fragments.ServerListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 2 and 3 on the main screen's server list: pull to refresh reloads it from the account
 * server stand-in; the sort menu re-sorts it, checks its item and keeps the mode for the next start.
 * The list also reloads servers changed while it was stopped, reads no location without the
 * permission, and switches progress and content on a recreated view.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerListJobsTest {

    private final Host host = new Host();

    private ActivityController<MainActivity> controller;

    private MainActivity open() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        final MainActivity activity = controller.get();
        // Five is the number of servers the list holds after the first load.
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
            // Only the text before the first comma of each location is kept, and each entry ends
            // with ';', which gives strings like "London;Tokyo;".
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
        // Calling onRefresh directly does not turn the indicator on, so it is set here and the
        // wait below requires it to be off again.
        swipe.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();

        // A new adapter proves the list was rebuilt after the stored servers were dropped.
        host.runUntil(() -> list(activity).getAdapter() != before && !swipe.isRefreshing());
        assertEquals(5, list(activity).getAdapter().getCount());
    }

    @Test
    public void sortMenuSortsChecksAndKeepsMode() throws Exception {
        // The permission is granted first so that sorting by distance can read a location.
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = open();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();

        menu.performIdentifierAction(R.id.action_sort_by_capacity, 0);
        // Capacity sort gives this fixed order and checks the capacity item.
        assertEquals("London;New York;Frankfurt;Amsterdam;Tokyo;", cities(activity));
        assertTrue(menu.findItem(R.id.action_sort_by_capacity).isChecked());
        assertEquals(SortMode.CAPACITY, PrefsStore.getSortMode(activity));

        menu.performIdentifierAction(R.id.action_sort_by_distance, 0);
        assertTrue(menu.findItem(R.id.action_sort_by_distance).isChecked());
        assertFalse(menu.findItem(R.id.action_sort_by_capacity).isChecked());
        // Choosing distance unchecks capacity and stores the new mode at once, before any location
        // is known.
        assertEquals(SortMode.DISTANCE, PrefsStore.getSortMode(activity));
        // The list sorts by distance once the location is known: Oslo, nearest to Amsterdam.
        Location oslo = new Location(LocationManager.GPS_PROVIDER);
        oslo.setLatitude(59.91);
        oslo.setLongitude(10.75);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(oslo);
        // The idle delivers the simulated location to the screen, which then re-sorts the list.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Amsterdam;Frankfurt;London;New York;Tokyo;", cities(activity));

        // The next start sorts by the kept mode and checks its item.
        activity.finish();
        MainActivity next = open();
        assertEquals("Amsterdam;Frankfurt;London;New York;Tokyo;", cities(next));
        assertTrue(((Toolbar) next.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_sort_by_distance).isChecked());
    }

    @Test
    public void lastLocationIsNotReadWithoutPermission() throws Exception {
        Location oslo = new Location(LocationManager.NETWORK_PROVIDER);
        oslo.setLatitude(59.91);
        oslo.setLongitude(10.75);
        LocationManager locations = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers have a last known location, but no permission is granted, so the row must
        // show the not-available text.
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, oslo);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, oslo);
        MainActivity activity = open();
        ListView list = list(activity);
        TextView distance = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text_distance);
        assertEquals(activity.getString(R.string.not_available_short), distance.getText().toString());
        // nor on the selected server's card
        shadowOf(list).performItemClick(0);
        distance = (TextView) activity.findViewById(R.id.vpn_server).findViewById(R.id.text_distance);
        assertEquals(activity.getString(R.string.not_available_short), distance.getText().toString());
    }

    @Test
    public void serversChangedWhileStoppedAreShownOnStart() throws Exception {
        final MainActivity activity = open();
        // The screen is stopped before the change so that the data-changed broadcast arrives while
        // it is not started.
        controller.pause().stop();
        Database database = ((VpnApplication) activity.getApplication()).getDatabase();
        // Only the first two stored servers are kept.
        ServerRepository.replaceServers(database, new ArrayList(ServerRepository.loadContainer(database).getServers().subList(0, 2)));
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("cc.vpn.action.DATA_CHANGED"));
        shadowOf(Looper.getMainLooper()).idle();
        controller.start();
        // The account server's answer is kept out (its services are not run), so only a reload of
        // the stored servers gives two rows.
        long end = System.currentTimeMillis() + 10000;
        // This wait has a 10-second limit and only idles the main looper, unlike runUntil.
        while (list(activity).getAdapter().getCount() != 2) {
            assertTrue("not reloaded", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void recreatedViewShowsProgressAndContent() throws Exception {
        MainActivity activity = open();
        FragmentManager fragments = activity.getSupportFragmentManager();
        ServerListFragment fragment = new ServerListFragment();
        // commitNow applies each step at once. Detaching and attaching again destroys the
        // fragment's view and builds a new one.
        fragments.beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragments.beginTransaction().detach(fragment).commitNow();
        fragments.beginTransaction().attach(fragment).commitNow();
        // ids of the progress and content layers
        View progress = fragment.getView().findViewById(16711682);
        View content = fragment.getView().findViewById(16711684);
        // Passing false must show the progress layer and hide the content layer of the new view.
        fragment.setContentShown(false);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, content.getVisibility());
    }
}
