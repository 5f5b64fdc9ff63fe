/*
 * Shows the VPN connection as one of three layouts (disconnected, connecting, connected) and sends
 * taps on them to the hosting activity's ConnectionCallback or to confirmation dialogs. onAttach
 * reads an optional server argument, picks the controller and creates the ServiceConnection that
 * onCreateView then uses to bind OpenVpnService. While the fragment is resumed it is registered
 * with VpnStatus, and each reported state is posted to the UI thread as a ConnectionStateRunnable
 * built from the level and message resource. updateStatus compares against currentLevel so layouts
 * switch only when the level changes. onDetach unbinds the service and also disconnects the VPN if
 * the activity is finishing.
 */
package cc.vpn.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.state.PrefsStore;
import cc.vpn.R;
import cc.vpn.ServerChoice;
import cc.vpn.domain.VpnServer;
import cc.vpn.ui.DisplayUtils;
import cc.vpn.vpn.ConnectionLevel;
import cc.vpn.vpn.OpenVpnService;
import cc.vpn.vpn.StatusListener;
import cc.vpn.vpn.VpnStatus;
import org.apache.commons.lang3.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Implements StatusListener so VpnStatus can report state changes to it between onResume and
 * onPause.
 */
public class ConnectionFragment extends BaseFragment implements StatusListener {

    /**
     * Starts as the shared no-op callback so calls made before onAttach or after onDetach go
     * nowhere instead of hitting null.
     */
    ConnectionCallback controller = ConnectionFragment.emptyController;
    /**
     * Package-private and not assigned by this class's own methods; onDetach treats null as no
     * bound service, and updateStatus reads the current server from it on LEVEL_CONNECTED.
     */
    OpenVpnService vpnService;
    /**
     * Both dialogs are kept so a second tap while one is still showing does not stack another copy
     * on top.
     */
    Dialog actionsDialog;
    Dialog disconnectDialog;

    /**
     * Static, so one no-op instance is shared by every ConnectionFragment.
     */
    private static ConnectionCallback emptyController = new EmptyConnectionCallback();
    private static final String logTag = ConnectionFragment.class.getSimpleName();
    private ViewGroup disconnectedLayout;
    private ViewGroup connectingLayout;
    private ViewGroup connectedLayout;
    private TextView connectingStatusText;
    private TextView locationText;
    private TextView hostnameText;
    private ImageView flagImage;
    private ImageView spinnerImage;
    private ServiceConnection vpnConnection;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    private ImageLoadListener imageLoadListener = new ImageLoadListener();
    private VpnServer server;
    /**
     * Last level applied by updateStatus. onAttach seeds it with LEVEL_CONNECTED, so a first
     * report of LEVEL_CONNECTED after attaching only updates the status text and does not refill
     * the connected layout.
     */
    private ConnectionLevel currentLevel;
    /**
     * Taps in the disconnected layout start a connection, while taps in the connecting and
     * connected layouts share the disconnect listener below.
     */
    private View.OnClickListener disconnectedClickListener = new ConnectionConnectClickListener(this);
    private View.OnClickListener connectingClickListener = new ConnectionDisconnectClickListener(this);


    /**
     * With the default action "connect_disconnect", a tap asks the controller to connect to
     * ServerChoice.BEST right away. Any other setting, including null (StringUtils.equals is
     * null-safe), shows the actions dialog, whose items come from status_box_actions and go to
     * ConnectionServerChoiceListener.
     */
    final void onStatusClick() {
        String actionSetting = PrefsStore.getDefaultAction(getActivity());
        if (StringUtils.equals(actionSetting, "connect_disconnect")) {
            controller.onServerChosen(ServerChoice.BEST);
            return;
        }
        // show actions dialog
        if (actionsDialog == null || !actionsDialog.isShowing()) {
            // The dialog is built only while none is showing, as one closed with the back key
            // stays in actionsDialog; the built instance is kept in that field.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setNegativeButton(R.string.button_cancel, new ConnectionDialogDismissListener(this));
            builder.setItems(R.array.status_box_actions, new ConnectionServerChoiceListener(this));
            actionsDialog = builder.create();
            actionsDialog.show();
        }
    }

    /**
     * The status text is set before the level check, so repeated reports at the same level still
     * refresh the message. For example, two CONNECTING reports with different messages change only
     * the text, and the spinner animation is not restarted.
     */
    final void updateStatus(ConnectionLevel level, int statusId) {
        connectingStatusText.setText(statusId);
        if (this.currentLevel == level) {
            return;
        }
        this.currentLevel = level;
        if (level == ConnectionLevel.LEVEL_CONNECTED) {
            // This local shadows the server field: the connected details come from the bound
            // service's current server, not from the fragment argument.
            VpnServer server = vpnService.getCurrentServer();
            Resources resources = getResources();
            String locationFormat = resources.getString(R.string.status_box_connected_to);
            // The format receives the location name as its first argument and the country name as
            // its second.
            String location = String.format(locationFormat, server.getLocation().getName(), server.getCountry().getName());
            locationText.setText(location);
            String hostnameFormat = resources.getString(R.string.status_box_visible_ip);
            String hostname = String.format(hostnameFormat, server.getHost());
            hostnameText.setText(hostname);
            String flagUrl = DisplayUtils.getCountryFlagUrl(getActivity(), server);
            // The flag loads asynchronously with the memory-only, unscaled options built in
            // onCreateView.
            imageLoader.displayImage(flagUrl, flagImage, imageOptions, imageLoadListener);
            connectingLayout.setVisibility(View.GONE);
            disconnectedLayout.setVisibility(View.GONE);
            connectedLayout.setVisibility(View.VISIBLE);
        } else if (level == ConnectionLevel.LEVEL_NOTCONNECTED) {
            connectingLayout.setVisibility(View.GONE);
            connectedLayout.setVisibility(View.GONE);
            disconnectedLayout.setVisibility(View.VISIBLE);
            // Clears the connected details so a later connected state does not briefly show the
            // previous server.
            locationText.setText("");
            hostnameText.setText("");
            flagImage.setImageDrawable(null);
        } else {
            disconnectedLayout.setVisibility(View.GONE);
            connectedLayout.setVisibility(View.GONE);
            connectingLayout.setVisibility(View.VISIBLE);
            Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
            spinnerImage.startAnimation(rotation);
        }
    }

    /**
     * With "connect_disconnect", a tap on the connected or connecting view asks the controller for
     * the connected screen instead. Otherwise it shows a confirmation dialog whose positive button
     * goes to ConnectionDisconnectConfirmListener.
     */
    final void onDisconnectClick() {
        String actionSetting = PrefsStore.getDefaultAction(getActivity());
        if (StringUtils.equals(actionSetting, "connect_disconnect")) {
            controller.onConnectedScreenRequested();
            return;
        }
        // show disconnect dialog
        if (disconnectDialog == null || !disconnectDialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setNegativeButton(R.string.button_cancel, new ConnectionCloseDialogListener(this));
            builder.setPositiveButton(R.string.button_disconnect, new ConnectionDisconnectConfirmListener(this));
            disconnectDialog = builder.create();
            disconnectDialog.show();
        }
    }

    @Override
    public void onStateChanged(String state, String logmessage, int localizedResId, ConnectionLevel level) {
        // getString(localizedResId) needs a valid resource id. The view update is posted with
        // runOnUiThread because updateStatus touches views, which must only be changed on the UI
        // thread.
        Log.d(logTag, String.format("Level: %s Message: %s State: %s ResId: %s", level.toString(), logmessage, state, getString(localizedResId)));
        getActivity().runOnUiThread(new ConnectionStateRunnable(this, level, localizedResId));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.server = arguments.getParcelable("PARAM_VPN_SERVER");
        }
        currentLevel = ConnectionLevel.LEVEL_CONNECTED;
        this.vpnConnection = new ConnectionServiceConnection(this);
        // Activities that do not implement ConnectionCallback get the no-op controller, so taps do
        // nothing rather than fail.
        if (activity instanceof ConnectionCallback) {
            this.controller = (ConnectionCallback) activity;
        } else {
            this.controller = emptyController;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.imageLoader = ImageLoader.getInstance();
        // Flags are cached in memory only, never on disk, and shown without scaling.
        this.imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(false).imageScaleType(ImageScaleType.NONE).build();
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.fragment_connection, container, false);
        ImageView image = (ImageView) contentView.findViewById(R.id.image_bandwidth);
        image.setOnClickListener(new ConnectionBandwidthClickListener(this));
        /// "disconnected" layout
        disconnectedLayout = (ViewGroup) contentView.findViewById(R.id.layout_disconnected);
        // Each view of the disconnected layout gets the same listener, so a tap anywhere in it
        // starts a connection.
        disconnectedLayout.setOnClickListener(disconnectedClickListener);
        View view = contentView.findViewById(R.id.text_disconnected1);
        view.setOnClickListener(disconnectedClickListener);
        view = contentView.findViewById(R.id.text_disconnected2);
        view.setOnClickListener(disconnectedClickListener);
        /// "connecting" layout
        connectingLayout = (ViewGroup) contentView.findViewById(R.id.layout_connecting);
        connectingLayout.setOnClickListener(connectingClickListener);
        view = contentView.findViewById(R.id.text_connecting1);
        view.setOnClickListener(connectingClickListener);
        /// "connected" layout
        connectedLayout = (ViewGroup) contentView.findViewById(R.id.layout_connected);
        connectedLayout.setOnClickListener(connectingClickListener);
        connectingStatusText = (TextView) contentView.findViewById(R.id.text_connecting_status);
        locationText = (TextView) contentView.findViewById(R.id.text_location);
        hostnameText = (TextView) contentView.findViewById(R.id.text_hostname);
        flagImage = (ImageView) contentView.findViewById(R.id.image_flag);
        spinnerImage = (ImageView) contentView.findViewById(R.id.spinner);

        /// attach click listeners on each one to fire status box click event
        this.connectingStatusText.setOnClickListener(connectingClickListener);
        this.locationText.setOnClickListener(connectingClickListener);
        this.hostnameText.setOnClickListener(connectingClickListener);
        this.flagImage.setOnClickListener(connectingClickListener);
        this.spinnerImage.setOnClickListener(connectingClickListener);

        // When a server was passed as an argument, its details are filled in before any state
        // report arrives.
        if (this.server != null) {
            Resources resources = getResources();
            String locationFormat = resources.getString(R.string.status_box_connected_to);
            String location = String.format(locationFormat, server.getLocation().getName(), server.getCountry().getName());
            locationText.setText(location);
            String hostnameFormat = resources.getString(R.string.status_box_visible_ip);
            String hostname = String.format(hostnameFormat, server.getHost());
            hostnameText.setText(hostname);
        }
        Button button = (Button) contentView.findViewById(R.id.button_disconnect);
        // The layout may not contain a disconnect button, so its listener is attached only when
        // the button is found.
        if (button != null) {
            button.setOnClickListener(new ConnectionStopClickListener(this));
        }
        Intent intent = new Intent(getActivity(), OpenVpnService.class);
        intent.setAction("cc.vpn.vpn.START_SERVICE");
        // BIND_AUTO_CREATE creates the service if needed. The bound service instance is
        // delivered to vpnConnection.
        getActivity().bindService(intent, this.vpnConnection, Context.BIND_AUTO_CREATE);
        return contentView;
    }

    /**
     * The VPN is disconnected only when the activity is finishing, so a configuration change that
     * detaches and reattaches the fragment keeps the tunnel up. unbindService pairs with the
     * bindService in onCreateView.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (getActivity().isFinishing()) {
            if (this.vpnService != null && this.vpnService.getConnection() != null) {
                this.vpnService.getConnection().disconnect();
            }
        }
        getActivity().unbindService(this.vpnConnection);
        this.controller = ConnectionFragment.emptyController;
    }

    @Override
    public void onPause() {
        super.onPause();
        VpnStatus.removeStatusListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VpnStatus.addStatusListener(this);
    }
}
