/*
 * Rebuilds UserStatus objects from a Parcel for Android's Parcelable mechanism; the untyped
 * interface methods forward to typed helpers that call UserStatus's Parcel constructor.
 */
package cc.vpn.domain;

import android.os.Parcel;
import android.os.Parcelable;

final class UserStatusCreator
        implements Parcelable.Creator
{

    public UserStatus createUserStatus(Parcel parcel)
    {
        return new UserStatus(parcel);
    }

    public UserStatus[] newUserStatusArray(int size)
    {
        return new UserStatus[size];
    }

    @Override
    public Object createFromParcel(Parcel source)
    {
        return createUserStatus(source);
    }

    /**
     * Returns a typed UserStatus[] of the requested size.
     */
    @Override
    public Object[] newArray(int size) {
        return newUserStatusArray(size);
    }

}
