/*
 * Unparcels VariablesRequest values for Android: createFromParcel calls the VariablesRequest
 * Parcel constructor through readFromParcel, and newArray returns a VariablesRequest array of the
 * requested size through createArray.
 */
package cc.vpn.network.impl;

import android.os.Parcel;
import android.os.Parcelable;

final class VariablesRequestCreator implements Parcelable.Creator
{
    public VariablesRequest readFromParcel(Parcel parcel)
    {
        return new VariablesRequest(parcel);
    }

    public VariablesRequest[] createArray(int size)
    {
        return new VariablesRequest[size];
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
