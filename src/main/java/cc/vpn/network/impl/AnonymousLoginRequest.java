/*
 * Requests an anonymous session without login data. Attributes on the anonymous body element can
 * also ask for the VPN server list and the variables. The response's vpn-server entries become
 * VpnServer objects in servers, and its variables section goes to the inherited maps. Both are
 * carried in the Parcel after the base and variables fields.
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

public class AnonymousLoginRequest extends AbstractVariablesRequest {

    private boolean includeServers = false;
    private final List servers = new ArrayList();
    public static final Parcelable.Creator CREATOR = new AnonymousLoginRequestCreator();

    public AnonymousLoginRequest() {
        super();
    }

    public AnonymousLoginRequest(Parcel in) {
        super(in);

        this.includeServers = in.readInt() != 0;
        in.readList(this.servers, VpnServer.class.getClassLoader());
    }

    @Override
    public boolean parseResponse(Context context, Database db,
                                 Element documentElement) {

        Element serversElement = documentElement.getChild("vpn-servers");
        if (serversElement != null) {
            // Servers are appended, so parsing a second response into the same request adds to the
            // list instead of replacing it.
            for (Element vpnServerElement : (List<Element>) serversElement
                    .getChildren("vpn-server")) {
                this.servers.add(new VpnServer(vpnServerElement));
            }
        }

        Element variablesElement = documentElement.getChild("variables");
        if (variablesElement != null) {
            parseVariables(variablesElement);
        }
        // Always reports success, whether or not either section was present.
        return true;
    }

    @Override
    protected Element buildBody(Context context, Database db) {
        Element bodyElement = new Element("anonymous");
        // Flags left false add no attribute, which gives a bare anonymous element.
        if (this.includeServers) {
            bodyElement.setAttribute("servers", "true");
        }
        if (isIncludeVariables()) {
            bodyElement.setAttribute("variables", "true");
        }
        return bodyElement;
    }

    public void setIncludeServers(boolean includeServers) {
        this.includeServers = includeServers;
    }

    @Override
    public boolean skipsLogin() {
        return true;
    }

    public List getServers() {
        return this.servers;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.includeServers ? 1 : 0);
        dest.writeList(this.servers);
    }
}
