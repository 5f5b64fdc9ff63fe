/*
 * Recreates ErrorReport instances from a Parcel for Android's Parcelable mechanism;
 * createFromParcel and newArray pass through typed helpers that use ErrorReport's Parcel
 * constructor.
 */
package cc.vpn.domain;

import android.os.Parcel;
import android.os.Parcelable;

final class ErrorReportCreator
        implements Parcelable.Creator
{

    public ErrorReport createErrorReport(Parcel parcel)
    {
        return new ErrorReport(parcel);
    }

    public ErrorReport[] newErrorReportArray(int size)
    {
        return new ErrorReport[size];
    }

    @Override
    public Object createFromParcel(Parcel source)
    {
        return createErrorReport(source);
    }

    /**
     * The array is typed as ErrorReport[], not Object[].
     */
    @Override
    public Object[] newArray(int size) {
        return newErrorReportArray(size);
    }

}
