/*
 * Restores InAppMessage objects from a Parcel for Android's Parcelable mechanism; the interface
 * methods forward to typed helpers built on InAppMessage's Parcel constructor.
 */
package cc.vpn.domain;

import android.os.Parcel;
import android.os.Parcelable;

final class InAppMessageCreator
        implements Parcelable.Creator
{

    public InAppMessage createInAppMessage(Parcel parcel)
    {
        return new InAppMessage(parcel);
    }

    public InAppMessage[] newInAppMessageArray(int size)
    {
        return new InAppMessage[size];
    }

    @Override
    public Object createFromParcel(Parcel source)
    {
        return createInAppMessage(source);
    }

    /**
     * Produces a typed InAppMessage[] of the requested size.
     */
    @Override
    public Object[] newArray(int size) {
        return newInAppMessageArray(size);
    }

}
