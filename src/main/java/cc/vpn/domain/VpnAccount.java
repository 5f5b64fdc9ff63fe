/*
 * Holds a VPN login read either from an XML element of the user status or from a Parcel, and
 * writes it back to a Parcel so it can pass between components.
 */
package cc.vpn.domain;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.ItemFieldUtil;

import org.jdom2.Element;

/**
 * The VPN user name and password from the vpn-account element of the user status, as in
 * {@code <vpn-account><username>u</username><password>p</password></vpn-account>}.
 */
public class VpnAccount
        implements Parcelable
{
    public static final Parcelable.Creator CREATOR = new VpnAccountCreator();
    private String username;
    private String password;

    public VpnAccount(Element element)
    {
        // Each field is read by its child element name through ItemFieldUtil; what comes back for
        // an absent child is left to that helper.
        this.username = ItemFieldUtil.getValue(element, "username");
        this.password = ItemFieldUtil.getValue(element, "password");
    }

    /**
     * The read order must match writeToParcel.
     */
    public VpnAccount(Parcel parcel)
    {
        this.username = parcel.readString();
        this.password = parcel.readString();
    }

    public String getUsername()
    {
        return this.username;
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

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // Username first, then password: the Parcel constructor reads them in this order, and
        // swapping either side swaps the values.
        parcel.writeString(this.username);
        parcel.writeString(this.password);
    }
}
