/*
 * Recreates UrlRequest instances from a Parcel; the two Parcelable.Creator overrides return plain
 * Object types but forward to helpers that build a UrlRequest or a UrlRequest array.
 */
package cc.vpn.network.impl;

import android.os.Parcel;
import android.os.Parcelable;

final class UrlRequestCreator implements Parcelable.Creator
{
    public UrlRequest readFromParcel(Parcel parcel)
    {
        return new UrlRequest(parcel);
    }

    public UrlRequest[] createArray(int size)
    {
        return new UrlRequest[size];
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
