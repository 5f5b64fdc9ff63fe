/*
 * Rebuilds StatusRequest objects from a Parcel for Android's Parcelable machinery; the untyped
 * createFromParcel and newArray overrides delegate to typed helpers that call StatusRequest's
 * Parcel constructor.
 */
package cc.vpn.network.impl;

import android.os.Parcel;
import android.os.Parcelable;

final class StatusRequestCreator implements Parcelable.Creator
{
    public StatusRequest readFromParcel(Parcel parcel)
    {
        return new StatusRequest(parcel);
    }

    public StatusRequest[] createArray(int size)
    {
        return new StatusRequest[size];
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
