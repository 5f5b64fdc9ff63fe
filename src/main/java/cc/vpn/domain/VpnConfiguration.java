/*
 * Carries the credentials, server name and transport protocol for one VPN connection and passes
 * them between Android components as a Parcelable; UserStatus.buildConfiguration fills in the
 * credentials.
 */
package cc.vpn.domain;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.ParcelUtil;

public class VpnConfiguration
        implements Parcelable
{
    public static final Parcelable.Creator CREATOR = new VpnConfigurationCreator();
    private String username;
    private String password;
    private String serverName;
    private VpnProtocol protocol;

    public VpnConfiguration()
    {
    }

    /**
     * Reads username, password, serverName and protocol in the same order that writeToParcel
     * writes them.
     */
    public VpnConfiguration(Parcel parcel)
    {
        this.username = parcel.readString();
        this.password = parcel.readString();
        this.serverName = parcel.readString();
        this.protocol = ((VpnProtocol)ParcelUtil.readEnum(parcel,VpnProtocol.class));
    }

    public String getProtocolName()
    {
        // Only OPENVPN_TCP gives "tcp"; OPENVPN_UDP and a null protocol both give "udp".
        return this.protocol == VpnProtocol.OPENVPN_TCP ? "tcp" : "udp";
    }

    public void setProtocol(VpnProtocol protocol)
    {
        this.protocol = protocol;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public String getUsername()
    {
        return this.username;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getPassword()
    {
        return this.password;
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The field order here must match the Parcel constructor exactly.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(this.username);
        parcel.writeString(this.password);
        parcel.writeString(this.serverName);
        ParcelUtil.writeEnum(parcel, this.protocol);
    }

    public VpnProtocol getProtocol()
    {
        return this.protocol;
    }
}
