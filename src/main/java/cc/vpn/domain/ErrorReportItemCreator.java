/*
 * Turns Parcel data back into ErrorReportItem objects for Android's Parcelable mechanism; each
 * untyped interface method forwards to a typed helper that calls the Parcel constructor.
 */
package cc.vpn.domain;

import android.os.Parcel;
import android.os.Parcelable;

final class ErrorReportItemCreator
        implements Parcelable.Creator
{
    public ErrorReportItem createErrorReportItem(Parcel parcel)
    {
        return new ErrorReportItem(parcel);
    }

    public ErrorReportItem[] newErrorReportItemArray(int size)
    {
        return new ErrorReportItem[size];
    }

    @Override
    public Object createFromParcel(Parcel source)
    {
        return createErrorReportItem(source);
    }

    /**
     * Allocates a typed ErrorReportItem[] of the requested size.
     */
    @Override
    public Object[] newArray(int size) {
        return newErrorReportItemArray(size);
    }

}
