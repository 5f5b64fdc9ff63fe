/*
 * Rebuilds VpnConfiguration objects from a Parcel for Android's Parcelable mechanism; the untyped
 * interface methods forward to typed helpers that use VpnConfiguration's Parcel constructor.
 */
package cc.vpn.domain;

import android.os.Parcel;
import android.os.Parcelable;

final class VpnConfigurationCreator
        implements Parcelable.Creator
{
    public VpnConfiguration createVpnConfiguration(Parcel parcel)
    {
        return new VpnConfiguration(parcel);
    }

    public VpnConfiguration[] newVpnConfigurationArray(int size)
    {
        return new VpnConfiguration[size];
    }

    @Override
    public Object createFromParcel(Parcel source)
    {
        return createVpnConfiguration(source);
    }

    /**
     * Produces a typed VpnConfiguration[] of the requested size.
     */
    @Override
    public Object[] newArray(int size) {
        return newVpnConfigurationArray(size);
    }

}
