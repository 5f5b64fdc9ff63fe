/*
 * Logs in and collects the account status, plus the VPN server list and the variables handled by
 * AbstractVariablesRequest when requested. buildBody uses attributes to tell the server which
 * extras to include. parseResponse picks up whichever of user-status, vpn-servers and variables
 * come back, each one optional. After the superclass part, the Parcel carries userStatus,
 * includeServers and the server list, in the same order on both sides.
 */
package cc.vpn.network.impl;

import org.jdom2.Element;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import cc.vpn.content.Database;
import cc.vpn.domain.UserStatus;
import cc.vpn.domain.VpnServer;

import java.util.ArrayList;
import java.util.List;

public class LoginRequest extends AbstractVariablesRequest {

    public static final Parcelable.Creator CREATOR = new LoginRequestCreator();

    private boolean includeServers;
    private UserStatus userStatus;
    /**
     * Final and filled in place: parseResponse appends to it and the Parcel constructor reads into
     * it, so servers from repeated parses accumulate.
     */
    private final List servers = new ArrayList();

    public LoginRequest() {
    }

    public LoginRequest(Parcel in) {
        super(in);
        userStatus = in.readParcelable(UserStatus.class.getClassLoader());
        includeServers = in.readInt() != 0;
        in.readList(servers, VpnServer.class.getClassLoader());
    }

    public void setIncludeServers(boolean includeServers) {
        this.includeServers = includeServers;
    }

    public UserStatus getUserStatus() {
        return userStatus;
    }

    public List getServers() {
        return servers;
    }

    @Override
    protected Element buildBody(Context context, Database db) {
        Element root = new Element("login");
        if (includeServers) {
            root.setAttribute("servers", "true");
        }
        if (isIncludeVariables()) {
            root.setAttribute("variables", "true");
        }
        return root;
    }

    @Override
    public boolean parseResponse(Context context, Database db, Element root) {
        Element userStatus = root.getChild("user-status");
        if (userStatus != null) {
            this.userStatus = new UserStatus(userStatus);
        }

        Element servers = root.getChild("vpn-servers");
        if (servers != null) {
            // Only vpn-server children are taken; any other children of vpn-servers are ignored.
            for (Element server : (List<Element>) servers.getChildren("vpn-server")) {
                this.servers.add(new VpnServer(server));
            }
        }

        Element variables = root.getChild("variables");
        if (variables != null) {
            parseVariables(variables);
        }

        return true;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // A null userStatus is written as a null marker, which readParcelable turns back into
        // null.
        out.writeParcelable(userStatus, 0);
        out.writeInt(includeServers ? 1 : 0);
        out.writeList(servers);
    }
}
