/*
 * Rebuilds VpnServersRequest objects from a Parcel; the untyped Parcelable.Creator overrides
 * forward to typed helpers, one calling the VpnServersRequest Parcel constructor and one
 * allocating a VpnServersRequest array.
 */
package cc.vpn.network.impl;

import android.os.Parcel;
import android.os.Parcelable;

final class VpnServersRequestCreator implements Parcelable.Creator
{
    public VpnServersRequest readFromParcel(Parcel parcel)
    {
        return new VpnServersRequest(parcel);
    }

    public VpnServersRequest[] createArray(int size)
    {
        return new VpnServersRequest[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel)
    {
        return readFromParcel(parcel);
    }

    @Override
    public Object[] newArray(int size)
    {
        return createArray(size);
    }
}
