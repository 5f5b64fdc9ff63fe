package cc.vpn.network.impl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator behind ProfileUpdateRequest.CREATOR. The untyped overrides forward to typed methods that
 * read a request from a Parcel or allocate an array of the given size.
 */
final class ProfileUpdateRequestCreator implements Parcelable.Creator {
    public ProfileUpdateRequest readRequest(Parcel source) {
        return new ProfileUpdateRequest(source);
    }

    public ProfileUpdateRequest[] createArray(int size) {
        return new ProfileUpdateRequest[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return readRequest(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }
}
