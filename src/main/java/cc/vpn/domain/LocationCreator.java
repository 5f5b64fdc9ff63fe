/*
 * Rebuilds Location objects from a Parcel: the raw Parcelable.Creator methods forward to typed
 * helpers, so readers get Location instances and arrays whose runtime type is Location[], empty
 * slots null.
 */
package cc.vpn.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator for Location. It calls the Parcel constructor and creates correctly typed
 * arrays.
 */
final class LocationCreator
        implements Parcelable.Creator
{
    public Location createLocation(Parcel parcel)
    {
        return new Location(parcel);
    }

    public Location[] newLocationArray(int size)
    {
        return new Location[size];
    }

    @Override
    public Object createFromParcel(Parcel source)
    {
        return createLocation(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newLocationArray(size);
    }

}
