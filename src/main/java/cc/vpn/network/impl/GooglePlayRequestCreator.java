package cc.vpn.network.impl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator behind GooglePlayRequest.CREATOR. It turns a Parcel back into a request through the
 * Parcel constructor and hands Android typed arrays for newArray.
 */
final class GooglePlayRequestCreator implements Parcelable.Creator {
    public GooglePlayRequest readRequest(Parcel source) {
        return new GooglePlayRequest(source);
    }

    public GooglePlayRequest[] createArray(int size) {
        return new GooglePlayRequest[size];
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
