/*
 * Recreates VpnAccount objects from a Parcel for Android's Parcelable mechanism; createFromParcel
 * and newArray forward to typed helpers built on VpnAccount's Parcel constructor.
 */
package cc.vpn.domain;

import android.os.Parcel;
import android.os.Parcelable;

final class VpnAccountCreator
        implements Parcelable.Creator
{
    public VpnAccount createVpnAccount(Parcel parcel)
    {
        return new VpnAccount(parcel);
    }

    public VpnAccount[] newVpnAccountArray(int size)
    {
        return new VpnAccount[size];
    }

    @Override
    public Object createFromParcel(Parcel source)
    {
        return createVpnAccount(source);
    }

    /**
     * Hands back a typed VpnAccount[] of the given size.
     */
    @Override
    public Object[] newArray(int size) {
        return newVpnAccountArray(size);
    }

}
