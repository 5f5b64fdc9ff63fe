package cc.vpn.network.impl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator behind LoginCheckRequest.CREATOR. Both overrides forward to typed methods, which call
 * the package-private Parcel constructor or allocate an array.
 */
final class LoginCheckRequestCreator implements Parcelable.Creator {
    public LoginCheckRequest readRequest(Parcel source) {
        return new LoginCheckRequest(source);
    }

    /**
     * Returns an array of the given size with every slot null, as newArray requires.
     */
    public LoginCheckRequest[] createArray(int size) {
        return new LoginCheckRequest[size];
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
