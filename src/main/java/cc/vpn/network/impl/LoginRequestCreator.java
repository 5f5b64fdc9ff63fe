package cc.vpn.network.impl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator for LoginRequest. It delegates to the public Parcel constructor and allocates
 * typed arrays for newArray.
 */
final class LoginRequestCreator implements Parcelable.Creator {
    public LoginRequest readRequest(Parcel source) {
        return new LoginRequest(source);
    }

    public LoginRequest[] createArray(int size) {
        return new LoginRequest[size];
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
