/*
 * Represents one VPN configuration file. It is either parsed from an XML element, whose text
 * becomes the UTF-8 byte payload, or restored from a Parcel. Each resource carries a key, a
 * provider number, and an optional host and protocol, which UserStatus uses to choose the
 * resources that apply to a server. getContent renders the payload with that server's host
 * substituted in.
 */
package cc.vpn.domain;

import org.apache.commons.lang3.math.NumberUtils;
import app.util.ParcelUtil;
import org.apache.commons.lang3.StringUtils;
import org.jdom2.Element;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.regex.Pattern;

public class VpnResource
        implements Parcelable
{
    public static final Parcelable.Creator CREATOR = new VpnResourceCreator();
    private String key;
    private int provider;
    private String host;
    private VpnProtocol protocol;
    private String encoding;
    private String fileName;
    private byte[] data;
    private long id;

    /**
     * Missing attributes leave key, host, encoding and fileName null; provider falls back to 0
     * when it is absent or non-numeric.
     */
    public VpnResource(Element e)
    {
        this.key = e.getAttributeValue("key");
        this.provider = NumberUtils.toInt(e.getAttributeValue("provider"), 0);
        this.host = e.getAttributeValue("host");
        this.encoding = e.getAttributeValue("encoding");
        this.fileName = e.getAttributeValue("file-name");
        // Only "ovpn_tcp" and "ovpn_udp" are recognized; any other value, or a missing one, leaves
        // protocol null.
        String protocolString = e.getAttributeValue("protocol");
        if (protocolString != null)
        {
            if (StringUtils.equals(protocolString, "ovpn_tcp")) {
                this.protocol = VpnProtocol.OPENVPN_TCP;
            } else if (StringUtils.equals(protocolString, "ovpn_udp")) {
                this.protocol = VpnProtocol.OPENVPN_UDP;
            }
        }
        try
        {
            // The stored encoding attribute is not applied here: the text is always kept as UTF-8
            // bytes, a charset every Java platform must support.
            this.data = e.getText().getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Reads fields in writeToParcel's order, starting with id. The XML constructor never sets id,
     * so it stays 0 for instances built from XML.
     */
    public VpnResource(Parcel p)
    {
        this.id = p.readLong();
        this.key = p.readString();
        this.provider = p.readInt();
        this.host = p.readString();
        this.protocol = ((VpnProtocol)ParcelUtil.readEnum(p, VpnProtocol.class));
        this.encoding = p.readString();
        this.fileName = p.readString();
        this.data = p.createByteArray();
    }

    public String getKey()
    {
        return this.key;
    }

    /**
     * Decodes the payload as UTF-8 and replaces every occurrence of "__HOST_NAME__" with the
     * server's host; Pattern.quote makes the placeholder match literally rather than as a regex.
     */
    public String getContent(VpnServer vpnServer)
    {
        String str = null;
        try
        {
            str = new String(this.data, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        if (str == null) {
            return "";
        }
        return str.replaceAll(Pattern.quote("__HOST_NAME__"), vpnServer.getHost());
    }

    public int getProvider()
    {
        return this.provider;
    }

    public String getHost()
    {
        return this.host;
    }

    public VpnProtocol getProtocol()
    {
        return this.protocol;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public String getFileName()
    {
        return this.fileName;
    }

    @Override
    public String toString()
    {
        // Prints the whole payload as a byte list, so the output grows with the file size.
        return "VpnResource{id=" + this.id + ", key='" + this.key + '\'' + ", provider=" + this.provider + ", host='" + this.host + '\'' + ", protocol=" + this.protocol + ", encoding='" + this.encoding + '\'' + ", fileName='" + this.fileName + '\'' + ", data=" + Arrays.toString(this.data) + '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeLong(this.id);
        parcel.writeString(this.key);
        parcel.writeInt(this.provider);
        parcel.writeString(this.host);
        ParcelUtil.writeEnum(parcel, this.protocol);
        parcel.writeString(this.encoding);
        parcel.writeString(this.fileName);
        parcel.writeByteArray(this.data);
    }
}
