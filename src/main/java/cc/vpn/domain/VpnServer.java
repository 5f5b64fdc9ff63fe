/*
 * Describes one VPN server as a row of the ORMLite "servers" table, built either from an XML
 * element or from a Parcel. Besides identity and location data, it holds measured status, namely
 * ping and three timestamps, which copyStatusFrom copies from another instance. getScore ranks
 * servers by ping and capacity. The Parcel constructor and writeToParcel must keep the same field
 * order.
 */
package cc.vpn.domain;

import org.apache.commons.lang3.math.NumberUtils;
import app.util.ParcelUtil;
import org.jdom2.Element;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "servers")
public class VpnServer
        implements Parcelable
{
    public static final Parcelable.Creator CREATOR = new VpnServerCreator();
    @DatabaseField(columnName = "_id", id = true)
    private long id;
    @DatabaseField(columnName = "server_uid")
    private String uid;
    @DatabaseField(columnName = "server_provider")
    private int provider;
    /**
     * Foreign column holding the referenced row's country_code; foreignAutoRefresh loads the full
     * Country whenever the server is read.
     */
    @DatabaseField(columnName = "country_code", index = true, foreignAutoRefresh = true, foreignColumnName = "country_code", foreign = true)
    private Country country;
    @DatabaseField(columnName = "location_id", index = true, foreignAutoRefresh = true, foreignColumnName = "_id", foreign = true)
    private Location location;
    @DatabaseField(columnName = "server_host")
    private String host;
    @DatabaseField(columnName = "server_address")
    private String address;
    @DatabaseField(columnName = "server_capacity")
    private int capacity;
    @DatabaseField(columnName = "server_ping")
    private int ping;
    @DatabaseField(columnName = "server_ping_ts")
    private Date pingTimestamp;
    @DatabaseField(columnName = "connection_ts")
    private Date connectionTimestamp;
    @DatabaseField(columnName = "update_ts")
    private Date updateTimestamp;
    @DatabaseField(columnName = "server_visible")
    private boolean visible;

    /**
     * No-argument constructor for ORMLite, which creates the object first and then fills its
     * fields.
     */
    public VpnServer()
    {
    }

    /**
     * server-id and provider default to 0 when missing or non-numeric, and capacity does too
     * through toInt's own default. Ping, the timestamps and visible are not read from XML, so they
     * keep their defaults.
     */
    public VpnServer(Element element)
    {
        this.id = NumberUtils.toLong(element.getAttributeValue("server-id"), 0L);
        this.uid = element.getAttributeValue("uid");
        this.provider = NumberUtils.toInt(element.getAttributeValue("provider"), 0);
        this.capacity = NumberUtils.toInt(element.getAttributeValue("capacity"));
        Element hostElement = element.getChild("host");
        if (hostElement != null) {
            this.host = hostElement.getText();
        }
        Element addressElement = element.getChild("address");
        if (addressElement != null) {
            this.address = addressElement.getText();
        }
        Element countryElement = element.getChild("country");
        if (countryElement != null) {
            this.country = new Country(countryElement);
        }
        Element locationElement = element.getChild("location");
        if (locationElement != null) {
            this.location = new Location(locationElement);
        }
    }

    /**
     * Reads fields in writeToParcel's order; the three dates come back through
     * ParcelUtil.readDate.
     */
    public VpnServer(Parcel parcel)
    {
        this.id = parcel.readLong();
        this.uid = parcel.readString();
        this.provider = parcel.readInt();
        this.country = parcel.readParcelable(Country.class.getClassLoader());
        this.location = parcel.readParcelable(Location.class.getClassLoader());
        this.host = parcel.readString();
        this.address = parcel.readString();
        this.capacity = parcel.readInt();
        this.ping = parcel.readInt();
        this.pingTimestamp = ParcelUtil.readDate(parcel);
        this.connectionTimestamp = ParcelUtil.readDate(parcel);
        this.updateTimestamp = ParcelUtil.readDate(parcel);
        this.visible = (parcel.readInt() != 0);
    }

    /**
     * Non-positive pings pass through unchanged; otherwise the level is ping / 10 + 1 with integer
     * division. For example, ping 9 gives 1, ping 10 gives 2 and ping 45 gives 5.
     */
    public int getPingLevel()
    {
        return this.ping <= 0 ? this.ping : this.ping / 10 + 1;
    }

    public void setPing(int ping)
    {
        this.ping = ping;
    }

    /**
     * Copies only the ping and the three timestamps, leaving identity, address, capacity and
     * visibility untouched.
     */
    public void copyStatusFrom(VpnServer vpnServer)
    {
        this.ping = vpnServer.ping;
        this.pingTimestamp = vpnServer.pingTimestamp;
        this.connectionTimestamp = vpnServer.connectionTimestamp;
        this.updateTimestamp = vpnServer.updateTimestamp;
    }

    public void setPingTimestamp(Date pingTimestamp)
    {
        this.pingTimestamp = pingTimestamp;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    /**
     * Returns Integer.MAX_VALUE when either the ping level or the capacity is not positive, so no
     * other score exceeds it. Otherwise the score grows with the ping level and shrinks as
     * capacity rises. For example, ping 45 gives level 5 and pingFactor 1, and capacity 50 gives
     * capacityFactor 2, so the score is 5 * 1 * ((101 - 50) * 2) = 510.
     */
    public int getScore()
    {
        int level = getPingLevel();
        if ((level <= 0) || (this.capacity <= 0)) {
            return Integer.MAX_VALUE;
        }
        // The ping factor is 1 below level 10, 2 from 10 to 29, and 3 from 30 up.
        int pingFactor = level < 10 ? 1 : level < 30 ? 2 : 3;
        // The capacity factor is 3 up to 40, 2 from 41 to 70, and 1 above 70.
        int capacityFactor = this.capacity <= 40 ? 3 : this.capacity <= 70 ? 2 : 1;
        return level * pingFactor * ((101 - this.capacity) * capacityFactor);
    }

    public void setConnectionTimestamp(Date connectionTimestamp)
    {
        this.connectionTimestamp = connectionTimestamp;
    }

    public long getId()
    {
        return this.id;
    }

    public String getUid()
    {
        return this.uid;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public int getProvider()
    {
        return this.provider;
    }

    public Country getCountry()
    {
        return this.country;
    }

    public Location getLocation()
    {
        return this.location;
    }

    public String getHost()
    {
        return this.host;
    }

    public String getAddress()
    {
        return this.address;
    }

    public int getCapacity()
    {
        return this.capacity;
    }

    public int getPing()
    {
        return this.ping;
    }

    public Date getPingTimestamp()
    {
        return this.pingTimestamp;
    }

    public Date getConnectionTimestamp()
    {
        return this.connectionTimestamp;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(this.id);
        dest.writeString(this.uid);
        dest.writeInt(this.provider);
        dest.writeParcelable(this.country, flags);
        dest.writeParcelable(this.location, flags);
        dest.writeString(this.host);
        dest.writeString(this.address);
        dest.writeInt(this.capacity);
        dest.writeInt(this.ping);
        // A null date is written as -1; otherwise the date is written as epoch milliseconds.
        dest.writeLong(this.pingTimestamp != null ? this.pingTimestamp.getTime() : -1L);
        dest.writeLong(this.connectionTimestamp != null ? this.connectionTimestamp.getTime() : -1L);
        dest.writeLong(this.updateTimestamp != null ? this.updateTimestamp.getTime() : -1L);
        // visible is written as 1 or 0 and read back with readInt.
        dest.writeInt(this.visible ? 1 : 0);
    }
}
