/*
 * Recreates SubscriptionTerm objects from a Parcel for Android's Parcelable mechanism;
 * createFromParcel and newArray forward to typed helpers that call SubscriptionTerm's Parcel
 * constructor.
 */
package cc.vpn.domain;

import android.os.Parcel;
import android.os.Parcelable;

final class SubscriptionTermCreator
        implements Parcelable.Creator
{

    public SubscriptionTerm createSubscriptionTerm(Parcel parcel)
    {
        return new SubscriptionTerm(parcel);
    }

    public SubscriptionTerm[] newSubscriptionTermArray(int size)
    {
        return new SubscriptionTerm[size];
    }

    @Override
    public Object createFromParcel(Parcel source)
    {
        return createSubscriptionTerm(source);
    }

    /**
     * Hands back a typed SubscriptionTerm[] rather than a plain Object[].
     */
    @Override
    public Object[] newArray(int size) {
        return newSubscriptionTermArray(size);
    }

}
