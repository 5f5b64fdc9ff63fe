/*
 * Fetches the VPN server list. buildBody sends an empty vpn-servers element, parseResponse turns
 * each vpn-server child of the reply into a VpnServer, and the list crosses the Parcel after the
 * superclass part.
 */
package cc.vpn.network.impl;

import org.jdom2.Element;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import cc.vpn.content.Database;
import cc.vpn.domain.VpnServer;

import java.util.ArrayList;
import java.util.List;

public class VpnServersRequest extends AbstractRequest {

    public static final Parcelable.Creator CREATOR = new VpnServersRequestCreator();

    private List servers = new ArrayList();

    public VpnServersRequest() {
    }

    public VpnServersRequest(Parcel in) {
        super(in);
        in.readList(servers, VpnServer.class.getClassLoader());
    }

    @Override
    protected Element buildBody(Context context, Database db) {
        return new Element("vpn-servers");
    }

    @Override
    public boolean parseResponse(Context context, Database db, Element root) {
        // Servers are appended to the existing list, so a second parse adds the same servers again
        // rather than replacing them.
        for (Element server : (List<Element>) root.getChildren("vpn-server")) {
            servers.add(new VpnServer(server));
        }
        return true;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeList(servers);
    }

    public List getServers() {
        return servers;
    }
}
