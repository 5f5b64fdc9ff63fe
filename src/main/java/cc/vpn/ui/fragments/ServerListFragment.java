/*
 * Lists VPN servers loaded through a loader, sorted by a ServerComparator that combines the chosen
 * sort mode with the device's last known location. Once a list is populated and the network is
 * connected, each server is pinged through PingCache; ping results update rows in place and
 * re-sort the list for the ping and default modes. serverIndex maps server ids to entries so ping
 * and connection events can find a server's row. Location comes from LocationManager updates,
 * which start only after coarse location permission is granted. VPN status changes and the
 * currently connected server are reflected by rebinding the matching visible row.
 */
package cc.vpn.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import cc.vpn.R;
import cc.vpn.RequestCodes;
import cc.vpn.SortMode;
import cc.vpn.domain.VpnServer;
import cc.vpn.domain.VpnServerContainer;
import cc.vpn.ping.PingCache;
import cc.vpn.ping.PingListener;
import cc.vpn.ui.server.ServerComparator;
import cc.vpn.ui.server.ServerListArrayAdapter;
import cc.vpn.vpn.ConnectionLevel;
import cc.vpn.vpn.StatusListener;
import cc.vpn.vpn.VpnStatus;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import app.state.PrefsStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ServerListFragment extends AbstractDatabaseFragment implements LocationListener
      , LoaderManager.LoaderCallbacks, PingListener, StatusListener {

   /**
    * A shared no-op listener that callbacks falls back to after onDetach, so calls through it
    * while detached do nothing.
    */
   private static ServerSelectionListener emptyCallbacks = new NoOpServerListener();

   /**
    * Maps server id to a ServerItem built during populateServers; it is filled only when the
    * network was connected at that time.
    */
   private Map serverIndex = new HashMap();
   private ViewGroup rootView;
   private SwipeRefreshLayout swipeRefresh;
   private ImageLoader imageLoader = ImageLoader.getInstance();
   private PingCache pinger;
   private SortMode sortOrder;
   private ViewGroup noLocationLayout;
   private LocationManager locationManager;
   private String providerName;
   /**
    * Ensures the location permission prompt is shown at most once per fragment instance, even
    * across repeated resumes.
    */
   private boolean permissionRequested;
   private Location lastLocation;
   /**
    * Rebuilt whenever the location or sort mode changes, because it captures both values when it
    * is constructed.
    */
   private ServerComparator comparator;

   ListView listView;
   VpnServer connectedServer;
   ServerSelectionListener callbacks = emptyCallbacks;

   /**
    * A null location means the last known fix should be re-read. That only happens with an enabled
    * provider and coarse permission; with no enabled provider the location is cleared, and with no
    * permission the previous value is kept.
    */
   private void updateLocation(Location location) {
      boolean hasLocationProvider = providerName != null && locationManager.isProviderEnabled(providerName);
      if (location == null) {
         if (hasLocationProvider) {
            if (ContextCompat.checkSelfPermission(getActivity(),
                  Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
               lastLocation = locationManager.getLastKnownLocation(providerName);
            }
         } else {
            lastLocation = null;
         }
      } else {
         lastLocation = location;
      }
      updateLocationWarning(hasLocationProvider);
      // A new comparator is built even when the location did not change, and the current adapter
      // is re-sorted with it.
      comparator = new ServerComparator(lastLocation, sortOrder);
      ServerListArrayAdapter adapter = getServerAdapter();
      if (adapter != null) {
         adapter.setLocation(lastLocation);
         adapter.sort(comparator);
      }
   }

   @SuppressWarnings("unchecked")
   private void populateServers(VpnServerContainer container) {
      if (container != null && !container.getServers().isEmpty()) {
         // The container's own list is sorted in place, and the adapter gets a copy, so later
         // adapter sorts do not reorder the container.
         Collections.sort(container.getServers(), comparator);
         ServerListArrayAdapter adapter = new ServerListArrayAdapter(getActivity(),
               new ArrayList(container.getServers()), imageLoader);
         if (lastLocation != null) {
            adapter.setLocation(lastLocation);
         }
         adapter.setConnectedServer(connectedServer);
         listView.setAdapter(adapter);
         listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, false));
         serverIndex.clear();
         // Pings are skipped when no connected network exists; the index then stays empty, so
         // onPingResult and refreshServer ignore every server.
         NetworkInfo activeNetwork = getConnectivityManager().getActiveNetworkInfo();
         if (activeNetwork != null && activeNetwork.isConnected()) {
            int ix = 0;
            for (VpnServer server : container.getServers()) {
               // ix records each server's position at index time; rows are later looked up through
               // the adapter's position instead, because sorting can move them.
               serverIndex.put(server.getId(), new ServerItem(server, ix));
               pinger.ping(server);
               ix++;
            }
         }
         // An empty or null container leaves the content view in whatever shown state it had, and
         // only stops the refresh spinner.
         setContentShown(true);
         swipeRefresh.setRefreshing(false);
      } else {
         swipeRefresh.setRefreshing(false);
      }
   }

   /**
    * When a provider is available the alert flag is turned back on, so the warning can reappear
    * when location is lost again. dismissLocationWarning turns it off.
    */
   private void updateLocationWarning(boolean hasLocationProvider) {
      FragmentActivity activity = getActivity();
      if (hasLocationProvider) {
         PrefsStore.setNoLocationServicesAlert(activity, true);
         noLocationLayout.setVisibility(View.GONE);
      } else {
         boolean show = PrefsStore.isNoLocationServicesAlert(activity);
         noLocationLayout.setVisibility(show ? View.VISIBLE : View.GONE);
      }
   }

   /**
    * Turns off the stored alert flag so the warning stays hidden until updateLocationWarning sees
    * a provider again.
    */
   final void dismissLocationWarning() {
      PrefsStore.setNoLocationServicesAlert(getActivity(), false);
      noLocationLayout.setVisibility(View.GONE);
   }

   private ConnectivityManager getConnectivityManager() {
      return (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
   }

   /**
    * Returns null until populateServers has set an adapter, so callers that check for null skip
    * their work before the first load.
    */
   private ServerListArrayAdapter getServerAdapter() {
      ListView listView = (ListView) getContentView().findViewById(android.R.id.list);
      return (ServerListArrayAdapter) listView.getAdapter();
   }

   /**
    * Instantiate and return a new Loader for the given ID.
    *
    * @param id The ID whose loader is to be created.
    * @param args Any arguments supplied by the caller.
    * @return Return a new Loader instance that is ready to start loading.
    */
   @Override
   public Loader onCreateLoader(int id, Bundle args) {
      // The loader id and args are ignored; each call creates a ServerContainerLoader bound to
      // this fragment.
      return new ServerContainerLoader(this, getActivity());
   }

   /**
    * Called when a previously created loader is being reset, and thus
    * making its data unavailable.
    */
   @Override
   public void onLoaderReset(Loader loader) {
   }

   /**
    * Called when a previously created servers loader has finished its load.
    *
    * @param servers The data generated by the Loader.
    */
   @SuppressWarnings("unchecked")
   public void onServersLoaded(Loader loader, VpnServerContainer servers) {
      // A null result is ignored, so the previous list and refresh state are left as they were.
      if (servers != null) {
         populateServers(servers);
      }
   }

   /**
    * Called when a previously created loader has finished its load.
    *
    * @param loader The Loader that has finished.
    * @param data The data generated by the Loader.
    */
   @SuppressWarnings("unchecked")
   @Override
   public void onLoadFinished(Loader loader, Object data) {
      // The cast assumes the loader created in onCreateLoader, which delivers a
      // VpnServerContainer.
      onServersLoaded(loader, (VpnServerContainer) data);
   }

   /**
    * Marks a server as connected. Its row is rebound only when it is on screen, and other rows
    * update when they are next bound.
    */
   public void refreshServer(VpnServer server) {
      ServerListArrayAdapter adapter = getServerAdapter();
      if (adapter != null) {
         adapter.setConnectedServer(server);
         if (server != null) {
            ServerItem itemRef = (ServerItem) serverIndex.get(server.getId());
            if (itemRef != null) {
               int pos = adapter.getPosition(itemRef.getServer());
               // Converts an adapter position to a child index among the visible rows; for
               // example, position 12 with the first visible position 10 gives child 2. Off-screen
               // rows yield null and are skipped.
               View v = listView.getChildAt(pos - listView.getFirstVisiblePosition());
               if (v != null) {
                  adapter.bindServerView(itemRef.getServer(), v, (ViewGroup) v.getParent());
               }
            }
         }
      }
   }

   @Override
   public void onPingResult(VpnServer server, int pingTime, boolean success) {
      // Ignores pings for servers missing from the index, such as servers from an older list.
      ServerItem itemRef = (ServerItem) serverIndex.get(server.getId());
      if (itemRef != null) {
         final ServerListArrayAdapter adapter = getServerAdapter();
         // Only the ping and default modes depend on ping times, so other modes keep their order.
         if (sortOrder == SortMode.PING || sortOrder == SortMode.DEFAULT) {
            adapter.sort(comparator);
         }
         // The adapter may be re-sorted after the index is built, so its own position is used.
         int pos = adapter.getPosition(itemRef.getServer());
         View v = listView.getChildAt(pos - listView.getFirstVisiblePosition());
         if (v != null) {
            adapter.bindServerView(itemRef.getServer(), v, (ViewGroup) v.getParent());
         }
      }
   }

   @Override
   public void onPingError(VpnServer server, Throwable err) {
   }

   /**
    * Persists the new mode, then rebuilds the comparator with the current location and re-sorts
    * any loaded list.
    */
   public void setSortOrder(SortMode sortOrder) {
      PrefsStore.setSortMode(getActivity(), sortOrder);
      this.sortOrder = sortOrder;
      comparator = new ServerComparator(lastLocation, this.sortOrder);
      ServerListArrayAdapter adapter = getServerAdapter();
      if (adapter != null) {
         adapter.sort(comparator);
      }
   }

   @Override
   public void onStateChanged(String state, String message, int resId, ConnectionLevel connectionLevel) {
      // Posts the row update to the UI thread, since status changes may arrive on another thread.
      getActivity().runOnUiThread(new ServerListUpdater(this));
   }

   @Override
   public void onActivated() {
      super.onActivated();
      getServerAdapter().refreshUserStatus();
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // Content stays hidden until populateServers first shows a non-empty list.
      setContentShown(false);
      View contentView = getContentView();
      listView = (ListView) contentView.findViewById(android.R.id.list);
      listView.setOnItemClickListener(new ServerListItemClickListener(this));
      noLocationLayout = (ViewGroup) rootView.findViewById(R.id.layout_no_location_services);
      ImageButton closeButton = (ImageButton) contentView.findViewById(R.id.button_close);
      closeButton.setOnClickListener(new ServerListClickListener(this));
      swipeRefresh = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_refresh_layout);
      swipeRefresh.setOnRefreshListener(new ServerListAccountListener(this));
      pinger = new PingCache(getActivity(), getDatabase(), 1200);
      pinger.addListener(this);
      locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
      sortOrder = PrefsStore.getSortMode(getActivity());
      // The initial comparator uses whatever lastLocation holds, which is still null unless a
      // location has already been set.
      comparator = new ServerComparator(lastLocation, sortOrder);
   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      // The host activity must implement ServerSelectionListener, or attaching fails immediately.
      if (!(activity instanceof ServerSelectionListener)) {
         throw new IllegalStateException("Activity must implement fragment's callbacks.");
      }
      callbacks = (ServerSelectionListener) activity;
      // Starts or reconnects the server loader as soon as the fragment attaches, with this
      // fragment receiving its callbacks.
      getLoaderManager().initLoader(2, null, this);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
      rootView = (ViewGroup) createLayout(R.layout.fragment_server_list);
      return rootView;
   }

   @Override
   public void onDestroy() {
      // The pinger is released here; onPause only cancels outstanding pings, so the pinger is
      // reused on resume.
      if (pinger != null) {
         pinger.removeListener(this);
         pinger.cancelAll();
         pinger = null;
      }
      super.onDestroy();
   }

   @Override
   public void onDetach() {
      super.onDetach();
      callbacks = emptyCallbacks;
   }

   @Override
   public void onLocationChanged(Location location) {
      updateLocation(location);
   }

   @Override
   public void onPause() {
      super.onPause();
      VpnStatus.removeStatusListener(this);
      // Updates can only have been requested with the coarse permission, so removal is attempted
      // only when it is held.
      if (ContextCompat.checkSelfPermission(getActivity(),
            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
         locationManager.removeUpdates(this);
      }
      if (pinger != null) {
         pinger.cancelAll();
      }
   }

   @Override
   public void onProviderDisabled(String provider) {
      // Passing false lets a disabled provider be chosen; updateLocation then checks whether it is
      // enabled before reading from it.
      providerName = locationManager.getBestProvider(new Criteria(), false);
      updateLocation(null);
   }

   @Override
   public void onProviderEnabled(String provider) {
      providerName = locationManager.getBestProvider(new Criteria(), false);
      updateLocation(null);
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      if (requestCode == RequestCodes.LOCATION_PERMISSION) {
         // Any granted coarse or fine location entry starts updates, but only when the coarse
         // permission itself is confirmed as held.
         for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED &&
                  (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission) ||
                  Manifest.permission.ACCESS_FINE_LOCATION.equals(permission))) {
               Criteria criteria = new Criteria();
               criteria.setAccuracy(Criteria.ACCURACY_COARSE);
               if (ContextCompat.checkSelfPermission(getActivity(),
                     Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                  // The minimum interval is 30000 ms and the minimum distance 1000 m between
                  // updates.
                  locationManager.requestLocationUpdates(30000, 1000, criteria, this, null);
               }
            }
         }
      }
   }

   @Override
   public void onResume() {
      super.onResume();
      ServerListArrayAdapter adapter = getServerAdapter();
      if (adapter != null) {
         // Re-pings only servers with no positive ping time, such as those whose pings onPause
         // cancelled.
         for (int i = 0; i < adapter.getCount(); i++) {
            VpnServer server = (VpnServer) adapter.getItem(i);
            if (server.getPing() <= 0) {
               pinger.ping(server);
            }
         }
      }
      Criteria criteria = new Criteria();
      criteria.setAccuracy(Criteria.ACCURACY_COARSE);
      // Passing true here considers only enabled providers when picking one to use.
      providerName = locationManager.getBestProvider(criteria, true);
      if (providerName != null) {
         // A null location re-reads the last known one, and only with the coarse permission.
         updateLocation(null);
      }
      if (ContextCompat.checkSelfPermission(getActivity(),
            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
         // Asks for coarse location once; the answer arrives in onRequestPermissionsResult, which
         // starts updates when it is granted.
         if (!permissionRequested) {
            ActivityCompat.requestPermissions(getActivity(),
                  new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
                  RequestCodes.LOCATION_PERMISSION);
            permissionRequested = true;
         }
      } else {
         locationManager.requestLocationUpdates(30000, 1000, criteria, this, null);
      }
      VpnStatus.addStatusListener(this);
      // Picks up the connection that may have changed while paused and highlights its row.
      connectedServer = VpnStatus.getConnectedServer();
      refreshServer(connectedServer);
   }

   @Override
   public void onStatusChanged(String provider, int status, Bundle extras) {
      // Any change in provider status re-picks a provider and re-reads the last known location.
      providerName = locationManager.getBestProvider(new Criteria(), false);
      updateLocation(null);
   }
}
