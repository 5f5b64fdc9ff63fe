/*
 * Lets the user pick a VPN server from a list and a map, and connect to it. onCreate starts crash
 * reporting, reads the last known location, sets up the image loader and binds OpenVpnService
 * through VpnServiceConnection. onResume registers with ServerRepository, records whether servers
 * exist and may schedule an auto-connect one second later; onPause unregisters and clears
 * serversReady. connectPendingServer connects only when a request is pending and servers are
 * ready. Each sort menu item updates both the checked menu state and the list fragment's order.
 */
package cc.vpn.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cc.vpn.AppLauncher;
import cc.vpn.R;
import cc.vpn.ServerChoice;
import cc.vpn.SortMode;
import cc.vpn.content.ServerQuery;
import cc.vpn.domain.UserCredentials;
import cc.vpn.domain.VpnServer;
import cc.vpn.service.AccountService;
import cc.vpn.ui.fragments.ConnectionCallback;
import cc.vpn.ui.fragments.ServerListFragment;
import cc.vpn.ui.fragments.ServerSelectionListener;
import cc.vpn.ui.views.VpnServerView;
import cc.vpn.vpn.ConnectionLevel;
import cc.vpn.vpn.OpenVpnService;
import cc.vpn.vpn.VpnStatus;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.splunk.mint.Mint;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import app.state.PrefsStore;
import app.state.ServerListener;
import app.state.ServerRepository;

/**
 * Main activity class to enable user to select a server and connect to it.
 */
public class MainActivity extends VpnActivity implements ServerSelectionListener, ConnectionCallback, ServerListener {
    /**
     * Static, so it outlives this instance: it is set once the login alert has shown and cleared
     * in onNewIntent, allowing each new login intent to show the alert again.
     */
    private static boolean loginAlertShown;
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Package-visible; onDisconnectConfirmed accepts it being null.
     */
    OpenVpnService vpnService;
    private ServiceConnection serviceConnection;

    /**
     * Set on create and on each new intent, then consumed by the next onResume, so the
     * auto-connect extra is read once per intent rather than on every resume.
     */
    private boolean autoConnectPending;
    boolean serversReady;
    private GoogleMap googleMap;
    private Marker marker;
    private Menu optionsMenu;
    private boolean dualPane;
    private Location lastLocation;
    private ServerListFragment serverListFragment;
    private Handler handler;
    boolean pendingServerSelect;

    /**
     * Checks the item only when its id equals resIdCheck, so calling this for every sort id leaves
     * exactly one checked. Before onCreateOptionsMenu has run, optionsMenu is null and nothing
     * happens.
     */
    private void checkSortMenuItem(int id, int resIdCheck) {
        if (optionsMenu != null) {
            final MenuItem item = optionsMenu.findItem(id);
            if (item != null)
                item.setChecked(id == resIdCheck);
        }
    }

    private void selectServerById(long id) {
        final VpnServer server = ServerQuery.findServer(getDatabase(), id);
        if (server != null)
            connect(server);
    }

    /**
     * Maps the sort mode to its menu id; any mode not listed falls to the default item. For
     * example, PING checks action_sort_by_ping and unchecks the other four.
     */
    private void updateSortMenu(Menu menu, SortMode sortMode) {
        if (menu != null) {
            int resIdCheck;
            switch (sortMode) {
                case COUNTRY:
                    resIdCheck = R.id.action_sort_by_country;
                    break;
                case DISTANCE:
                    resIdCheck = R.id.action_sort_by_distance;
                    break;
                case CAPACITY:
                    resIdCheck = R.id.action_sort_by_capacity;
                    break;
                case PING:
                    resIdCheck = R.id.action_sort_by_ping;
                    break;
                default:
                    resIdCheck = R.id.action_sort_by_default;
                    break;
            }
            checkSortMenuItem(R.id.action_sort_by_default, resIdCheck);
            checkSortMenuItem(R.id.action_sort_by_country, resIdCheck);
            checkSortMenuItem(R.id.action_sort_by_distance, resIdCheck);
            checkSortMenuItem(R.id.action_sort_by_capacity, resIdCheck);
            checkSortMenuItem(R.id.action_sort_by_ping, resIdCheck);
        }
    }

    private void handleLoginIntent(Intent intent) {
        // Only the LOGIN action that DeepLinkActivity sends qualifies, and only when the stored
        // credentials are complete; the username is formatted into login_alert_success.
        if (!loginAlertShown && "cc.vpn.action.LOGIN".equals(intent.getAction())) {
            final UserCredentials credentials = PrefsStore.getCredentials(this);
            if (credentials != null && credentials.isComplete()) {
                String message = String.format(getResources().getString(R.string.login_alert_success), credentials.getUsername());
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(message);
                // The alert cannot be dismissed by back or by an outside touch, only through its
                // OK button.
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.button_ok, new CancelClickListener(this));
                builder.create().show();
                loginAlertShown = true;
            }
        }
    }

    private void setupImageLoader() {
        // Images are cached in memory only and shown unscaled.
        final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(false)
                .imageScaleType(ImageScaleType.NONE)
                .build();
        final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).defaultDisplayImageOptions(displayOptions).build();
        ImageLoader.getInstance().init(config);
    }

    private void setupMap() {
        MapFragment mapFragment = (MapFragment)getFragmentManager()
                .findFragmentById(R.id.map);
        // setupMap runs on every onResume; the null check fetches the map only once, and when
        // getMap yields null the next resume tries again.
        if (mapFragment != null && googleMap == null) {
            googleMap = mapFragment.getMap();

            if (googleMap != null) {
                googleMap.a(false);
                googleMap.getUiSettings().a(false);
            }
        }
    }

    final void connectPendingServer() {
        // Both conditions must hold; the flag is cleared first, so one request leads to at most
        // one connect.
        if (pendingServerSelect && serversReady) {
            pendingServerSelect = false;
            // The last connected server wins; the repository's best server is the fallback, and
            // when both are null nothing connects.
            VpnServer server = ServerRepository.getLatestConnected();
            if (server == null)
                server = ServerRepository.selectBestServer();
            if (server != null)
                connect(server);
        }
    }

    @Override
    public void onServerSelected(VpnServer server) {
        // The map and the detail view are updated only when a map exists, but the server is
        // connected either way.
        if (googleMap != null) {
            LatLng latLng = server.getLocation().getCoordinates().toLatLng();
            // The camera centres on the server's coordinates at zoom level 6.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 6.0F));
            // The old marker is removed, so only the selected server is marked.
            if (marker != null)
                marker.remove();
            final MarkerOptions options = new MarkerOptions().position(latLng);
            marker = googleMap.addMarker(options);

            final VpnServerView view = (VpnServerView) findViewById(R.id.vpn_server);
            if (view != null) {
                view.setLocation(lastLocation);
                view.setServer(server);
                view.setVisibility(View.VISIBLE);
            }
        }
        // The server is looked up again by id in the database; when no row matches, no connection
        // starts.
        selectServerById(server.getId());
    }

    @Override
    public void onServerChosen(ServerChoice choice) {
        VpnServer server = null;
        // Only LATEST tries the last connected server; a null choice, any other choice, or no
        // previous server falls back to the best server.
        if (choice != null && choice == ServerChoice.LATEST)
            server = ServerRepository.getLatestConnected();
        if (server == null)
            server = ServerRepository.selectBestServer();
        if (server != null)
            connect(server);
    }

    @Override
    public void onServersChanged() {
        // runOnUiThread runs the update at once when already on the UI thread and posts it
        // otherwise, so repository callbacks can arrive on any thread.
        runOnUiThread(new ServersChangedRunnable(this));
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a connection is in progress or up, so the activity stays in front.
        if (VpnStatus.getConnectionLevel() == ConnectionLevel.LEVEL_NOTCONNECTED)
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // Identify the user by their username
        final UserCredentials credentials = PrefsStore.getCredentials(this);
        // The identifier is set before the session starts, so reports from this session carry the
        // username.
        if (credentials != null) {
            final String username = credentials.getUsername();
            if (username != null)
                Mint.setUserIdentifier(username);
        }
        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");

        setContentView(R.layout.activity_main);
        enableToolbar();

        handler = new Handler();
        autoConnectPending = true;

        LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        // An empty Criteria with enabledOnly false can return a disabled provider; the last
        // location is read only when coarse location permission is granted and may stay null. It
        // is later passed to VpnServerView.
        final String providerName = locationManager.getBestProvider(new Criteria(), false);
        if (providerName != null && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            lastLocation = locationManager.getLastKnownLocation(providerName);

        // Dual-pane mode depends only on whether the layout contains the detail container.
        if (findViewById(R.id.item_detail_container) != null)
            dualPane = true;

        serverListFragment = (ServerListFragment) getSupportFragmentManager().findFragmentById(R.id.server_list);

        setupImageLoader();

        serviceConnection = new VpnServiceConnection(this);

        final Intent intent = getIntent();
        handleLoginIntent(intent);

        // Binds to the VPN service
        final Intent serviceIntent = new Intent(MainActivity.this, OpenVpnService.class);
        serviceIntent.setAction("cc.vpn.vpn.START_SERVICE");
        // BIND_AUTO_CREATE creates the service if it is not running; it stays bound until
        // onDestroy unbinds it.
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        AppLauncher.onLaunch(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        optionsMenu = menu;
        // The checked sort item reflects the sort mode saved in PrefsStore.
        updateSortMenu(optionsMenu, PrefsStore.getSortMode(this));
        return true;
    }

    @Override
    protected void onDestroy() {
        // The binding made in onCreate is released before the activity is torn down.
        unbindService(serviceConnection);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent re-arms auto-connect and the login alert; setIntent follows, so the next
        // onResume reads this intent's PARAM_AUTO_CONNECT extra.
        autoConnectPending = true;
        loginAlertShown = false;
        handleLoginIntent(intent);
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sort items are reported as handled; all other items go through BaseActivity and
        // MenuActions.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_sort_by_default:
                updateSortMenu(optionsMenu, SortMode.DEFAULT);
                serverListFragment.setSortOrder(SortMode.DEFAULT);
                break;

            case R.id.action_sort_by_country:
                updateSortMenu(optionsMenu, SortMode.COUNTRY);
                serverListFragment.setSortOrder(SortMode.COUNTRY);
                break;

            case R.id.action_sort_by_distance:
                updateSortMenu(optionsMenu, SortMode.DISTANCE);
                serverListFragment.setSortOrder(SortMode.DISTANCE);
                break;

            case R.id.action_sort_by_capacity:
                updateSortMenu(optionsMenu, SortMode.CAPACITY);
                serverListFragment.setSortOrder(SortMode.CAPACITY);
                break;

            case R.id.action_sort_by_ping:
                updateSortMenu(optionsMenu, SortMode.PING);
                serverListFragment.setSortOrder(SortMode.PING);
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onPause() {
        ServerRepository.setListener(null);
        // With serversReady false, connectPendingServer cannot connect while the activity is
        // paused.
        serversReady = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ServerRepository.setListener(this);
        // serversReady reflects whether the repository already holds servers at the moment of
        // resuming.
        serversReady = ServerRepository.hasServers();
        if (autoConnectPending) {
            autoConnectPending = false;
            Intent intent = getIntent();
            if (intent.getBooleanExtra("PARAM_AUTO_CONNECT", false)) {
                // The auto-connect runs 1000 ms after the resume, through the Handler created in
                // onCreate.
                handler.postDelayed(new AutoConnectRunnable(this), 1000L);
            }
        }
        setupMap();
    }

    @Override
    protected void onStart() {
        super.onStart();
        final Intent intent = getIntent();
        // Only a launcher start (ACTION_MAIN) starts a login on each onStart; a LOGIN intent sent
        // from DeepLinkActivity does not.
        if (intent != null && Intent.ACTION_MAIN.equals(intent.getAction())) {
            AccountService.startLogin(this);
        }
    }

    @Override
    public void onDisconnectConfirmed() {
        // Stopping needs both a bound service and its management object; otherwise the
        // confirmation does nothing.
        if (vpnService != null && vpnService.getManagement() != null)
            vpnService.getManagement().stopVpn();
    }

    @Override
    public void onConnectedScreenRequested() {
        // The application context is used to start ConnectedActivity.
        startActivity(new Intent(getApplicationContext(), ConnectedActivity.class));
    }
}
