/*
 * Parcelable.Creator for ErrorReportRequest. The untyped overrides call typed helpers that either
 * construct the request from a Parcel or allocate an empty array.
 */
package cc.vpn.network.impl;

import android.os.Parcel;
import android.os.Parcelable;

final class ErrorReportRequestCreator implements Parcelable.Creator {
    public ErrorReportRequest readRequest(Parcel source) {
        return new ErrorReportRequest(source);
    }

    public ErrorReportRequest[] createArray(int size) {
        return new ErrorReportRequest[size];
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
