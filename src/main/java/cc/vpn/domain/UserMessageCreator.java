/*
 * Restores UserMessage objects from a Parcel for Android's Parcelable mechanism; the untyped
 * interface methods forward to typed helpers that use UserMessage's Parcel constructor.
 */
package cc.vpn.domain;

import android.os.Parcel;
import android.os.Parcelable;

final class UserMessageCreator
        implements Parcelable.Creator
{

    public UserMessage createUserMessage(Parcel parcel)
    {
        return new UserMessage(parcel);
    }

    public UserMessage[] newUserMessageArray(int size)
    {
        return new UserMessage[size];
    }

    @Override
    public Object createFromParcel(Parcel source)
    {
        return createUserMessage(source);
    }

    /**
     * Allocates a typed UserMessage[] of the requested size.
     */
    @Override
    public Object[] newArray(int size) {
        return newUserMessageArray(size);
    }

}
