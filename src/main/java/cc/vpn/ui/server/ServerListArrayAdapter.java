/*
 * Renders each VpnServer as an item_server row. getView looks up the server by position, and
 * bindServerView inflates or reuses the row, caches its child views in a ServerViewHolder tag,
 * then fills in the flag, location, host, capacity, distance and ping. The user's location, the
 * connected server and the user status are fields that every bind reads. Each setter, and
 * refreshUserStatus, calls notifyDataSetChanged so that visible rows are bound again with the new
 * values. Flag images load asynchronously through the supplied ImageLoader.
 */
package cc.vpn.ui.server;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.vpn.R;
import cc.vpn.domain.UserStatus;
import cc.vpn.domain.VpnServer;
import cc.vpn.ui.DisplayUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import app.state.UserRegistry;

import java.text.NumberFormat;
import java.util.List;

/**
 * An {@link android.widget.ArrayAdapter} that displays a server in a list.
 */
public class ServerListArrayAdapter extends ArrayAdapter {

    private final Context context;
    private final List servers;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    /**
     * One listener is shared by all rows, so the fade-in bookkeeping spans the whole list.
     */
    private ImageLoadingListener imageListener = new FadeInImageListener();
    private NumberFormat numberFormat;

    private Location location;
    private VpnServer connectedServer;
    /**
     * A snapshot from UserRegistry taken at construction; it changes only through
     * refreshUserStatus.
     */
    private UserStatus userStatus;

    /**
     * Constructs a new instance.
     *
     * @param context      The context.
     * @param servers      The list of servers.
     * @param imageLoader  Manages image loading
     */
    public ServerListArrayAdapter(Context context, List servers, ImageLoader imageLoader) {
        super(context, R.layout.item_server, servers);
        this.context = context;
        this.servers = servers;
        this.imageLoader = imageLoader;
        // Flags are kept in memory only, not on disk, and are shown without scaling.
        this.displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .imageScaleType(ImageScaleType.NONE)
                .build();
        // Whole numbers with locale grouping, so 12345 formats as 12,345 in an English locale.
        this.numberFormat = NumberFormat.getInstance();
        this.numberFormat.setMinimumFractionDigits(0);
        this.numberFormat.setMaximumFractionDigits(0);
        this.numberFormat.setGroupingUsed(true);
        this.userStatus = UserRegistry.getUserStatus();
    }

    private LayoutInflater getInflater() {
        return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View bindServerView(VpnServer server, View convertView, ViewGroup parent) {
        View convertedView = convertView;
        ServerViewHolder viewHolder;
        // A new row gets its child lookups done once and stored as the tag. A recycled row reuses
        // that tag, so every view passed in must come from this method.
        if (convertView == null) {
            convertedView = getInflater().inflate(R.layout.item_server, parent, false);
            viewHolder = new ServerViewHolder(this);
            viewHolder.flagImage = (ImageView) convertedView.findViewById(R.id.image_flag);
            viewHolder.locationText = (TextView) convertedView.findViewById(R.id.text_location);
            viewHolder.hostnameText = (TextView) convertedView.findViewById(R.id.text_hostname);
            viewHolder.capacityText = (TextView) convertedView.findViewById(R.id.text_capacity);
            viewHolder.distanceText = (TextView) convertedView.findViewById(R.id.text_distance);
            viewHolder.pingText = (TextView) convertedView.findViewById(R.id.text_ping);

            convertedView.setTag(viewHolder);
        } else {
            viewHolder = (ServerViewHolder) convertedView.getTag();
        }

        // Rows are recycled, so the background is set in both branches; otherwise a recycled row
        // could keep the connected highlight. Servers match by uid, not by object identity.
        if (connectedServer != null && connectedServer.getUid().equals(server.getUid())) {
            convertedView.setBackgroundColor(context.getResources().getColor(R.color.bg_connected));
        } else {
            convertedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        }

        String distance;
        if (location != null) {
            final int meters = server.getLocation().getCoordinates().distanceTo(location);
            // Integer division truncates, so 1999 m shows as 1 km.
            final int kilometers = meters / 1000;

            // if we can calculate distance, do it and format nicely.
            distance = String.format("%s km", numberFormat.format(kilometers));
        } else {
            distance = context.getResources().getString(R.string.not_available_short);
        }
        // A ping of zero or less means unknown and is shown as ? ms.
        String ping = server.getPing() > 0 ? String.format("%d ms", server.getPing()) : "? ms";


        final String flagUrl = DisplayUtils.getCountryFlagUrl(context, server);

        // Loading is asynchronous, and the listener fades the flag in when it arrives.
        imageLoader.displayImage(flagUrl, viewHolder.flagImage, displayOptions, imageListener);

        String cityCountry = String.format("%s, %s", server.getLocation().getName(),
                server.getCountry().getName());
        // Admins also see the server's provider in brackets before the city and country.
        if (userStatus != null && userStatus.isAdmin()) {
            cityCountry = "(" + server.getProvider() + ") " + cityCountry;
        }
        viewHolder.locationText.setText(cityCountry);
        viewHolder.distanceText.setText(distance);

        String freeCapacity = context.getResources().getString(R.string.free_capacity);
        // The free_capacity string is a format pattern that is filled with the capacity value.
        viewHolder.capacityText.setText(String.format(freeCapacity, server.getCapacity()));

        int capacityColour = DisplayUtils.getCapacityColor(context, server.getCapacity());
        viewHolder.capacityText.setTextColor(capacityColour);
        viewHolder.pingText.setText(ping);
        viewHolder.hostnameText.setText(server.getHost());

        return convertedView;
    }

    public void refreshUserStatus() {
        this.userStatus = UserRegistry.getUserStatus();
        this.notifyDataSetChanged();
    }

    public void setLocation(Location location) {
        this.location = location;
    	notifyDataSetChanged();
    }

    public void setConnectedServer(VpnServer connectedServer) {
        this.connectedServer = connectedServer;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Items are cast to VpnServer, so the list must hold only servers.
        return bindServerView((VpnServer)servers.get(position), convertView, parent);
    }

}
