/*
 * Holds the child views of one server row, found once at inflate time and kept as the row's tag,
 * plus the adapter that created it.
 */
package cc.vpn.ui.server;

import android.widget.ImageView;
import android.widget.TextView;

class ServerViewHolder {

    final ServerListArrayAdapter adapter;

    ServerViewHolder(ServerListArrayAdapter adapter) {
        this.adapter = adapter;
    }

    public ImageView flagImage;
    public TextView locationText;
    public TextView hostnameText;
    public TextView capacityText;
    public TextView distanceText;
    public TextView pingText;

}
