/*
 * Shows the live VPN session: the server, the time connected, the traffic counters and a
 * disconnect button. While resumed, it registers with VpnStatus for byte-count and state callbacks
 * and runs a one-second Timer. updateTraffic and onStateChanged format their data and pass the
 * view changes to runOnUiThread. The fragment binds to OpenVpnService when its view is created and
 * unbinds on detach, using a ServiceConnection created in onAttach. A NOTCONNECTED state finishes
 * the host activity.
 */
package cc.vpn.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.vpn.R;
import cc.vpn.domain.VpnServer;
import cc.vpn.ui.DisplayUtils;
import cc.vpn.vpn.ByteCountListener;
import cc.vpn.vpn.ConnectionLevel;
import cc.vpn.vpn.OpenVpnService;
import cc.vpn.vpn.StatusListener;
import cc.vpn.vpn.VpnStatus;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.util.FileSizeFormatter;

import java.util.Date;
import java.util.Timer;

public class ConnectedFragment extends BaseFragment implements ByteCountListener, StatusListener {

    private ViewGroup rootView;
    /**
     * Set to LEVEL_CONNECTED in onAttach; updateConnectedTime shows elapsed time only while it has
     * that value.
     */
    ConnectionLevel connectionLevel;
    OpenVpnService vpnService;
    private ServiceConnection serviceConnection;
    private Timer timer;
    Handler handler;
    /**
     * Read from VpnStatus in onResume; it must be non-null whenever connectionLevel is
     * LEVEL_CONNECTED, because updateConnectedTime dereferences it.
     */
    Date connectedSince;
    private VpnServer server;
    TextView descriptionText;
    TextView speedInText;
    TextView speedOutText;
    TextView trafficInText;
    TextView trafficOutText;

    protected void updateConnectedTime() {
        if (connectionLevel == ConnectionLevel.LEVEL_CONNECTED) {
            Date now = new Date();
            // Whole seconds since the connection started; for example, 3725000 ms elapsed gives
            // 3725, which formatElapsedTime shows as 1:02:05.
            long elapsed = (now.getTime() - connectedSince.getTime()) / 1000;
            descriptionText.setText(String.format(getResources().getString(R.string.connected_for),
                    DateUtils.formatElapsedTime(elapsed)));
        }
    }

    @Override
    public void updateTraffic(long byteCountIn, long byteCountOut, long speedIn, long speedOut) {
        // Speeds are halved before formatting, so a speedIn of 4096 is shown as the formatted size
        // of 2048. The flag passed to formatBytes is true for speeds and false for totals.
        String speedInSummary = String.format(getString(R.string.statusline_speed_in),
                FileSizeFormatter.formatBytes(speedIn / 2, true));

        String speedOutSummary = String.format(getString(R.string.statusline_speed_out),
                FileSizeFormatter.formatBytes(speedOut / 2, true));

        String trafficInSummary = String.format(getString(R.string.statusline_bytecount_in),
                FileSizeFormatter.formatBytes(byteCountIn, false));


        String trafficOutSummary = String.format(getString(R.string.statusline_bytecount_out),
                FileSizeFormatter.formatBytes(byteCountOut, false));

        // All four strings are built on the calling thread; only the view writes run on the UI
        // thread.
        getActivity().runOnUiThread(new ConnectedInfoUpdater(this,
                speedInSummary, speedOutSummary, trafficInSummary, trafficOutSummary));
    }

    @Override
    public void onStateChanged(String description, String additional, int resourceId, ConnectionLevel level) {
        Log.d("ConnectedActivity",
                String.format("Level: %s Message: %s State: %s ResId: %s",
                        level.toString(), additional, description, getString(resourceId)));

        // A not-connected state ends the whole activity instead of updating views; any other level
        // goes to ConnectionStateUpdater on the UI thread.
        if (level == ConnectionLevel.LEVEL_NOTCONNECTED) {
            getActivity().finish();
        } else {
            getActivity().runOnUiThread(new ConnectionStateUpdater(this, level, resourceId));
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Each attach starts at LEVEL_CONNECTED, so the timer shows elapsed time until
        // connectionLevel is changed.
        connectionLevel = ConnectionLevel.LEVEL_CONNECTED;
        // Created here, before onCreateView binds with it and onDetach unbinds it, so both calls
        // use the same connection object.
        serviceConnection = new ConnectedFragmentServiceConnection(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_connected, container, false);
        descriptionText = (TextView) rootView.findViewById(R.id.connect_description);
        speedInText = (TextView) rootView.findViewById(R.id.text_speed_in);
        speedOutText = (TextView) rootView.findViewById(R.id.text_speed_out);
        trafficInText = (TextView) rootView.findViewById(R.id.text_traffic_in);
        trafficOutText = (TextView) rootView.findViewById(R.id.text_traffic_out);

        rootView.findViewById(R.id.button_disconnect).setOnClickListener(new ConnectedDisconnectClickListener(this));

        // Binds with the START_SERVICE action; BIND_AUTO_CREATE creates the service if it is not
        // running.
        Intent intent = new Intent(getActivity(), OpenVpnService.class);
        intent.setAction("cc.vpn.vpn.START_SERVICE");
        getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getActivity().unbindService(serviceConnection);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregisters so that no traffic or state updates arrive while paused; onResume adds the
        // listeners back.
        VpnStatus.removeByteCountListener(this);
        VpnStatus.removeStatusListener(this);

        // A cancelled Timer cannot be scheduled again, so it is dropped and onResume makes a new
        // one.
        timer.cancel();
        timer = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Server and start time are read again on every resume.
        server = VpnStatus.getConnectedServer();
        connectedSince = VpnStatus.getConnectedSince();

        handler = new ConnectedFragmentHandler(this);
        timer = new Timer();
        // The task first runs after one second and then every second, at a fixed rate.
        timer.scheduleAtFixedRate(new ConnectedTimerTask(this), 1000, 1000);

        // With no server, the flag, location and hostname views keep what the layout gives them.
        if (server != null) {
            ImageView iconView = (ImageView) rootView.findViewById(R.id.icon);
            String countryFlag = DisplayUtils.getCountryFlagUrl(getActivity(), server);
            ImageLoader.getInstance().displayImage(countryFlag, iconView);

            String infoFormat = getResources().getString(R.string.status_box_connected_to);
            TextView locationText = (TextView) rootView.findViewById(R.id.location);
            locationText.setText(String.format(infoFormat,
                    server.getLocation().getName(), server.getCountry().getName()));
            TextView hostnameText = (TextView) rootView.findViewById(R.id.hostname);
            hostnameText.setText(server.getHost());
        }

        VpnStatus.addByteCountListener(this);
        VpnStatus.addStatusListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under PARAM_VPN_SERVER only when a server is known, so a restored state may lack
        // that key.
        if (server != null) {
            outState.putParcelable("PARAM_VPN_SERVER", server);
        }
    }
}
