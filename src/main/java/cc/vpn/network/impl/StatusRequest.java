/*
 * Queries the account status, together with the VPN server list and the variables from
 * AbstractVariablesRequest when requested. buildBody sets the servers and variables attributes
 * from the flags. parseResponse accepts either a bare user-status root or a wrapper holding
 * optional user-status, vpn-servers and variables children. After the superclass part, the Parcel
 * carries userStatus, includeServers and the server list, in the same order on both sides.
 */
package cc.vpn.network.impl;

import org.apache.commons.lang3.StringUtils;
import org.jdom2.Element;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import cc.vpn.content.Database;
import cc.vpn.domain.UserStatus;
import cc.vpn.domain.VpnServer;

import java.util.ArrayList;
import java.util.List;

public class StatusRequest extends AbstractVariablesRequest {

    public static final Parcelable.Creator CREATOR = new StatusRequestCreator();

    private boolean includeServers;
    private UserStatus userStatus;
    private List servers = new ArrayList();

    public StatusRequest() {
    }

    StatusRequest(Parcel in) {
        super(in);
        userStatus = in.readParcelable(UserStatus.class.getClassLoader());
        // Non-zero reads as true, matching the 1 or 0 written in writeToParcel.
        includeServers = in.readInt() != 0;
        in.readList(servers, VpnServer.class.getClassLoader());
    }

    public void setIncludeServers(boolean includeServers) {
        this.includeServers = includeServers;
    }

    @Override
    protected Element buildBody(Context context, Database db) {
        Element root = new Element("status");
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
        // A bare user-status root is parsed directly, and then no servers or variables are read
        // even if they were requested.
        if (StringUtils.equals(root.getName(), "user-status")) {
            userStatus = new UserStatus(root);
        } else {
            // In wrapper form each child is optional, and servers are appended to whatever the
            // list already holds.
            Element userStatus = root.getChild("user-status");
            if (userStatus != null) {
                this.userStatus = new UserStatus(userStatus);
            }

            Element servers = root.getChild("vpn-servers");
            if (servers != null) {
                for (Element server : (List<Element>) servers.getChildren("vpn-server")) {
                    this.servers.add(new VpnServer(server));
                }
            }

            Element variables = root.getChild("variables");
            if (variables != null) {
                parseVariables(variables);
            }
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public UserStatus getUserStatus() {
        return userStatus;
    }

    public List getServers() {
        return servers;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // A null userStatus is written as a null marker and read back as null.
        out.writeParcelable(userStatus, flags);
        out.writeInt(includeServers ? 1 : 0);
        out.writeList(servers);
    }
}
