/*
 * Lets Android unparcel TrialRequest values: createFromParcel passes the Parcel to TrialRequest's
 * Parcel constructor through readFromParcel, and newArray allocates a typed array through
 * createArray.
 */
package cc.vpn.network.impl;

import android.os.Parcel;
import android.os.Parcelable;

final class TrialRequestCreator implements Parcelable.Creator
{
    public TrialRequest readFromParcel(Parcel parcel)
    {
        return new TrialRequest(parcel);
    }

    public TrialRequest[] createArray(int size)
    {
        return new TrialRequest[size];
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
