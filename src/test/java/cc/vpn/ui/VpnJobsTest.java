/*
 * Drives the main screen, the connected screen and the boot receiver through whole user journeys:
 * picking a server, quick connect, disconnecting, watching traffic and starting after a restart.
 * Screens are opened through open, so tearDown can stop any running tunnel and close every screen
 * left open, which keeps one test's state out of the next. Asynchronous work advances only through
 * runUntil, which keeps delivering started services and stepping the main looper until a condition
 * holds or 20 seconds pass. Shared helpers log in, seed pings and an earlier Tokyo connection, and
 * read texts, status-box views and chart points.
 */
package cc.vpn.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.state.ServerRepository;
import app.state.UserRegistry;
import app.util.FileSizeFormatter;
import cc.vpn.R;
import cc.vpn.ServerChoice;
import cc.vpn.VpnApplication;
import cc.vpn.content.Database;
import cc.vpn.domain.VpnServer;
import cc.vpn.ui.bandwidthgraph.BandwidthGraphFragment;
import cc.vpn.vpn.ConnectionLevel;
import cc.vpn.vpn.OpenVpnService;
import cc.vpn.vpn.VpnStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 4 to 8: connecting, quick connect, disconnecting, the connected screen and auto-connect on
 * boot, against the account server stand-in and the VPN engine stand-in. Robolectric only records
 * the services the app starts and binds; the test delivers them as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public class VpnJobsTest {

    private Host host;
    private Application app;
    private OpenVpnService vpn;
    /**
     * Holds every controller open handed out; close removes it, so whatever remains at tearDown is
     * still open.
     */
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() {
        host = new Host();
        app = host.app;
        vpn = host.vpn;
        // the VPN permission was given before, unless a test says otherwise
        ShadowVpnService.setPrepareResult(null);
        // Written before any activity is built, so the screens read it when they are created.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("global_wizard_status", 2).commit();
    }

    @After
    public void tearDown() {
        // A test that never connected may have no management object; the check avoids calling
        // stopVpn on null.
        if (vpn.getManagement() != null) {
            vpn.getManagement().stopVpn();
        }
        // Loops over a copy because close removes entries from opened while the loop runs.
        for (ActivityController<?> controller : new ArrayList<ActivityController<?>>(opened)) {
            close(controller);
        }
    }

    private <T extends Activity> ActivityController<T> open(ActivityController<T> controller) {
        opened.add(controller);
        return controller;
    }

    /** The user leaves the screen. */
    private void close(ActivityController<?> controller) {
        // remove returns false for a controller already closed, so a second close does nothing,
        // and an activity already destroyed is not driven through its lifecycle again.
        if (opened.remove(controller) && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** The next activity the app started of the given class, skipping others. */
    private Intent nextStarted(String className) {
        Intent intent;
        // Each call consumes one recorded start, so activities skipped here cannot be found by a
        // later call; null means the queue ran out without a match.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(className)) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void job4PickServerOpensWizardOrConnects() throws Exception {
        MainActivity activity = openMain(new Intent(Intent.ACTION_MAIN)).get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        VpnServer server = (VpnServer) list.getItemAtPosition(0);

        // without credentials the wizard opens
        shadowOf(list).performItemClick(0);
        // The tapped server travels to the wizard in its intent extras.
        assertTrue(nextStarted(WizardActivity.class.getName()).hasExtra("PARAM_VPN_SERVER"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vpn_server).getVisibility());

        // logged in with a subscription: the VPN permission, refused and then given, then
        // connecting and connected
        login(activity);
        Intent permission = new Intent(app, Activity.class).setAction("android.net.vpn.PREPARE");
        // A non-null prepare result means the VPN permission has not been granted, so the app must
        // start this intent and wait for its answer.
        ShadowVpnService.setPrepareResult(permission);
        shadowOf(list).performItemClick(0);
        assertEquals(permission, nextStarted(Activity.class.getName()));
        shadowOf(activity).receiveResult(permission, Activity.RESULT_CANCELED, null);
        // A refused permission starts no service at all.
        assertNull(shadowOf(app).peekNextStartedService());
        shadowOf(list).performItemClick(0);
        assertEquals(permission, nextStarted(Activity.class.getName()));
        shadowOf(activity).receiveResult(permission, Activity.RESULT_OK, null);
        final View connecting = activity.findViewById(R.id.layout_connecting);
        // Waiting for connecting first checks that the box passes through that state rather than
        // only ending up connected.
        runUntil(() -> connecting.getVisibility() == View.VISIBLE);
        final View connected = activity.findViewById(R.id.layout_connected);
        runUntil(() -> connected.getVisibility() == View.VISIBLE);

        assertEquals(String.format(activity.getString(R.string.status_box_connected_to),
                server.getLocation().getName(), server.getCountry().getName()), text(statusBox(activity), R.id.text_location));
        assertEquals(String.format(activity.getString(R.string.status_box_visible_ip), server.getHost()),
                text(statusBox(activity), R.id.text_hostname));
        // VpnStatus must record the tapped server, compared by id, as the connected one.
        assertEquals(server.getId(), VpnStatus.getConnectedServer().getId());
    }

    @Test
    public void job5QuickConnectToLatestOrBest() throws Exception {
        MainActivity activity = openMain(new Intent(Intent.ACTION_MAIN)).get();
        login(activity);
        // Seeding gives only Tokyo a connection time, which makes it the latest server, and
        // returns London for the best-server check below.
        VpnServer london = givePingsAndConnectTokyoEarlier(activity);

        // the status box asks, again after the question was closed with the back key: "latest"
        // connects to the server used most recently
        activity.findViewById(R.id.layout_disconnected).performClick();
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        activity.findViewById(R.id.layout_disconnected).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Item 1 of the question is the latest-server choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        runUntil(() -> VpnStatus.getConnectionLevel() == ConnectionLevel.LEVEL_CONNECTED);
        assertEquals("jp-tyo-1", vpn.getCurrentServer().getUid());
        // Stopped so the next tap starts from the disconnected state.
        vpn.getManagement().stopVpn();

        // with the default action set, a tap connects to the best server at once
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("default_action", "connect_disconnect").commit();
        activity.findViewById(R.id.layout_disconnected).performClick();
        runUntil(() -> VpnStatus.getConnectionLevel() == ConnectionLevel.LEVEL_CONNECTED);
        assertEquals(london.getUid(), vpn.getCurrentServer().getUid());
    }

    @Test
    public void job6DisconnectFromStatusBoxAndConnectedScreen() throws Exception {
        MainActivity activity = openMain(new Intent(Intent.ACTION_MAIN)).get();
        login(activity);
        connectBest(activity);

        // the status box asks to confirm, again after the question was closed with the back key
        activity.findViewById(R.id.layout_connected).performClick();
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        activity.findViewById(R.id.layout_connected).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        // The positive button confirms the disconnect.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final View disconnected = activity.findViewById(R.id.layout_disconnected);
        runUntil(() -> disconnected.getVisibility() == View.VISIBLE);
        // Once the tunnel is down, no connected server is recorded.
        assertNull(VpnStatus.getConnectedServer());

        // the connected screen's button
        connectBest(activity);
        ConnectedActivity screen = openConnected(activity).get();
        screen.findViewById(R.id.button_disconnect).performClick();
        runUntil(() -> disconnected.getVisibility() == View.VISIBLE);
        // The connected screen finishes itself once the tunnel is down.
        assertTrue(screen.isFinishing());
        assertEquals(ConnectionLevel.LEVEL_NOTCONNECTED, VpnStatus.getConnectionLevel());
    }

    @Test
    public void job7ConnectedScreenShowsTrafficAndClosesWhenTunnelDrops() throws Exception {
        MainActivity activity = openMain(new Intent(Intent.ACTION_MAIN)).get();
        login(activity);
        VpnServer server = connectBest(activity);
        ActivityController<ConnectedActivity> controller = openConnected(activity);
        final ConnectedActivity screen = controller.get();
        assertEquals(server.getHost(), text(screen, R.id.hostname));
        assertEquals(String.format(screen.getString(R.string.status_box_connected_to),
                server.getLocation().getName(), server.getCountry().getName()), text(screen, R.id.location));

        // the timer ticks on its own thread every second
        Thread.sleep(1200);
        // Elapsed seconds are read on both sides of the looper run because the second can roll
        // over in between, and the shown text must match either: connected 1.99 s before and 2.01
        // s after gives 1 and 2, and both are accepted.
        long before = (new Date().getTime() - VpnStatus.getConnectedSince().getTime()) / 1000;
        shadowOf(Looper.getMainLooper()).idle();
        long after = (new Date().getTime() - VpnStatus.getConnectedSince().getTime()) / 1000;
        String format = screen.getString(R.string.connected_for);
        String shown = text(screen, R.id.connect_description);
        assertTrue(shown, shown.equals(String.format(format, DateUtils.formatElapsedTime(before)))
                || shown.equals(String.format(format, DateUtils.formatElapsedTime(after))));

        // 4 KiB come in and 1 KiB goes out through the tunnel within one 2-second interval
        vpn.getConnection().getTunnel().receive(new byte[4096]);
        vpn.getConnection().getTunnel().send(new byte[1024]);
        final String trafficIn = String.format(screen.getString(R.string.statusline_bytecount_in),
                FileSizeFormatter.formatBytes(4096, false));
        runUntil(() -> trafficIn.equals(text(screen, R.id.text_traffic_in)));
        assertEquals(String.format(screen.getString(R.string.statusline_speed_out),
                FileSizeFormatter.formatBytes(512, true)), text(screen, R.id.text_speed_out));
        double[] download = chartPoints(screen, "DownloadGraph");
        double[] upload = chartPoints(screen, "UploadGraph");
        // The download point reads 4.0, which is 4096 divided by 1024 once the chart has moved to
        // a larger unit; the upload point stays at 1024.0.
        assertEquals(4.0, download[download.length - 1], 0);
        assertEquals(1024.0, upload[upload.length - 1], 0);

        // the charts keep their points when the screen is recreated
        controller.recreate();
        assertArrayEquals(download, chartPoints(controller.get(), "DownloadGraph"), 0);

        // the system takes the tunnel away
        vpn.onRevoke();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void job8AutoConnectOnBoot() throws Exception {
        boot();
        // Auto-start is still off, so this boot starts no main screen.
        assertNull(nextStarted(MainActivity.class.getName()));

        // an earlier run measured the pings and connected to Tokyo; then the device restarts
        ActivityController<MainActivity> earlier = openMain(new Intent(Intent.ACTION_MAIN));
        login(earlier.get());
        givePingsAndConnectTokyoEarlier(earlier.get());
        close(earlier);
        // Auto-start is switched on only now, so the first boot ran without it and the second runs
        // with it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("global_auto_start", true).commit();
        boot();
        Intent start = nextStarted(MainActivity.class.getName());
        assertTrue(start.getBooleanExtra("PARAM_AUTO_CONNECT", false));

        // Built from the boot's intent, the main screen connects by itself to Tokyo, the most
        // recently used server.
        MainActivity activity = openMain(start).get();
        runUntil(() -> VpnStatus.getConnectionLevel() == ConnectionLevel.LEVEL_CONNECTED);
        assertEquals("jp-tyo-1", vpn.getCurrentServer().getUid());
        assertEquals(activity.getString(R.string.state_connected), text(statusBox(activity), R.id.text_connecting_status));
    }

    /** The system's broadcast after a restart, to the receivers the manifest registers. */
    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcasts are delivered on the main looper, so it must run before anything the
        // receivers started can be checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<MainActivity> openMain(Intent intent) throws Exception {
        // setup takes the activity through create, start and resume; open registers it for
        // tearDown.
        ActivityController<MainActivity> controller = open(Robolectric.buildActivity(MainActivity.class, intent).setup());
        final ListView list = (ListView) controller.get().findViewById(android.R.id.list);
        // Tests index into the five loaded servers, so they wait until the adapter holds all of
        // them.
        runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        return controller;
    }

    /**
     * Logs in as the app does it, with the account server's user who has a subscription, and
     * waits until its status and then its servers are applied.
     */
    private void login(MainActivity activity) throws Exception {
        // A one-element array gives the receiver and the condition below one shared, final
        // reference to the flag.
        final boolean[] servers = {false};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A server update counts only once the user status is set, so an update applied
                // before the login's status is ignored; |= keeps the flag true once it has been
                // set.
                servers[0] |= UserRegistry.getUserStatus() != null;
            }
        }, new IntentFilter("cc.vpn.action.SERVER_UPDATE"));
        UserRegistry.rememberCredentials(activity, "demo", "demo123");
        runUntil(() -> servers[0]);
    }

    /**
     * Gives the servers the pings the ping cache would store (London the fastest and roomiest)
     * and records an earlier connection to Tokyo; returns London.
     */
    private VpnServer givePingsAndConnectTokyoEarlier(MainActivity activity) {
        Database database = ((VpnApplication) app).getDatabase();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        VpnServer london = null;
        for (int i = 0; i < list.getCount(); i++) {
            VpnServer server = (VpnServer) list.getItemAtPosition(i);
            String uid = server.getUid();
            // London gets 15, Amsterdam 5 and every other server 30, each written to the database
            // the way the ping cache stores it.
            server.setPing(uid.equals("gb-lon-1") ? 15 : uid.equals("nl-ams-1") ? 5 : 30);
            ServerRepository.updatePing(database, server);
            if (uid.equals("gb-lon-1")) {
                london = server;
            } else if (uid.equals("jp-tyo-1")) {
                // Tokyo alone gets a connection time, set to now, so it is the most recent
                // connection.
                server.setConnectionTimestamp(new Date());
                ServerRepository.updateConnectionTime(database, server);
            }
        }
        // Null if no row has the uid gb-lon-1.
        return london;
    }

    private VpnServer connectBest(MainActivity activity) throws Exception {
        VpnServer london = givePingsAndConnectTokyoEarlier(activity);
        // Chooses the best server directly, without the status-box question, then waits until the
        // tunnel is up.
        activity.onServerChosen(ServerChoice.BEST);
        runUntil(() -> VpnStatus.getConnectionLevel() == ConnectionLevel.LEVEL_CONNECTED);
        return london;
    }

    /** Taps the status box's bandwidth image, which opens the connected screen. */
    private ActivityController<ConnectedActivity> openConnected(MainActivity activity) {
        activity.findViewById(R.id.image_bandwidth).performClick();
        // The connected screen is built from the intent the click started and is registered for
        // tearDown.
        return open(Robolectric.buildActivity(ConnectedActivity.class, nextStarted(ConnectedActivity.class.getName())).setup());
    }

    /** The y values the screen's chart saves, through the graph fragment's saved state. */
    private static double[] chartPoints(ConnectedActivity screen, String chart) {
        BandwidthGraphFragment graph = findGraph(screen.getSupportFragmentManager());
        Bundle state = new Bundle();
        // Calling onSaveInstanceState directly fills a fresh bundle with what the graph would
        // save.
        graph.onSaveInstanceState(state);
        // Each chart saves a flat array of x, y pairs in a sub-bundle under its own name.
        double[] pairs = state.getBundle(chart).getDoubleArray(
                "app/gen-external-apklibs/com.google.android.gms_play-services_6.1.71/res/values");
        // Takes half the length and reads the odd indices, so the pairs [x0, y0, x1, y1] give [y0,
        // y1].
        double[] values = new double[pairs.length / 2];
        for (int i = 0; i < values.length; i++) {
            values[i] = pairs[i * 2 + 1];
        }
        return values;
    }

    private static BandwidthGraphFragment findGraph(FragmentManager manager) {
        // A manager with no fragments can give a null list, and that case ends this branch of the
        // search.
        if (manager.getFragments() == null) {
            return null;
        }
        // The search is depth first, so a fragment's children are searched before its later
        // siblings; null entries are skipped.
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof BandwidthGraphFragment) {
                return (BandwidthGraphFragment) fragment;
            }
            if (fragment != null) {
                BandwidthGraphFragment found = findGraph(fragment.getChildFragmentManager());
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View statusBox(MainActivity activity) {
        // The status box is a fragment, and its view holds the rows that text reads.
        return activity.getSupportFragmentManager().findFragmentById(R.id.status_box).getView();
    }

    private static String text(Activity activity, int id) {
        // Searches from the decor view, so ids anywhere in the window are found.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Runs the services the app starts and the main looper in steps of 100 ms until the
     * condition holds.
     */
    private void runUntil(Callable<Boolean> condition) throws Exception {
        // A wall-clock deadline of 20 seconds bounds the whole wait.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Services are delivered before every check, so work they have started counts toward
            // the condition.
            host.startServices();
            if (condition.call()) {
                return;
            }
            // The deadline is checked only after a failed condition, so a condition that is
            // already true can never time out.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Advances the main looper's clock by 100 ms and runs the tasks due in that span; the
            // short real sleep gives background threads time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
