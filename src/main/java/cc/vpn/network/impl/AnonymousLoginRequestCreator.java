/*
 * Rebuilds AnonymousLoginRequest objects for Android's Parcelable machinery. The untyped
 * createFromParcel and newArray forward to typed helpers, so the request's Parcel constructor
 * decides what is read.
 */
package cc.vpn.network.impl;

import android.os.Parcel;
import android.os.Parcelable;

final class AnonymousLoginRequestCreator implements Parcelable.Creator {
    public AnonymousLoginRequest readRequest(Parcel source) {
        return new AnonymousLoginRequest(source);
    }

    public AnonymousLoginRequest[] createArray(int size) {
        return new AnonymousLoginRequest[size];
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
