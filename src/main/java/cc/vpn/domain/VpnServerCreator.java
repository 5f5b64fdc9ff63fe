/*
 * Recreates VpnServer objects from a Parcel for Android's Parcelable mechanism; the untyped
 * interface methods forward to typed helpers that call VpnServer's Parcel constructor.
 */
package cc.vpn.domain;

import android.os.Parcel;
import android.os.Parcelable;

final class VpnServerCreator
        implements Parcelable.Creator
{

    public VpnServer createVpnServer(Parcel source)
    {
        return new VpnServer(source);
    }

    public VpnServer[] newVpnServerArray(int size)
    {
        return new VpnServer[size];
    }

    @Override
    public Object createFromParcel(Parcel source)
    {
        return createVpnServer(source);
    }

    /**
     * Returns a typed VpnServer[] of the requested size.
     */
    @Override
    public Object[] newArray(int size) {
        return newVpnServerArray(size);
    }

}
