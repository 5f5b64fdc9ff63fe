/*
 * Rebuilds Country objects from a Parcel for Android's Parcelable mechanism; the untyped interface
 * methods delegate to typed helpers that call Country's Parcel constructor.
 */
package cc.vpn.domain;

import android.os.Parcel;
import android.os.Parcelable;

final class CountryCreator
        implements Parcelable.Creator
{
    public Country createCountry(Parcel parcel)
    {
        return new Country(parcel);
    }

    public Country[] newCountryArray(int size)
    {
        return new Country[size];
    }

    @Override
    public Object createFromParcel(Parcel source)
    {
        return createCountry(source);
    }

    /**
     * Returns a Country[] so callers can cast the result to the typed array.
     */
    @Override
    public Object[] newArray(int size) {
        return newCountryArray(size);
    }

}
