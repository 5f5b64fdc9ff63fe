/*
 * Holds one attachment as a name, an encoding label and raw bytes, and carries it between
 * components through a Parcel.
 */
package cc.vpn.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One named attachment of an ErrorReport: its bytes and the encoding they are sent in.
 */
public class ErrorReportItem implements Parcelable {

    public static final Creator CREATOR = new ErrorReportItemCreator();
    private String name;
    private String encoding;
    private byte[] data;

    /**
     * Read order must match writeToParcel: name, encoding, data.
     */
    public ErrorReportItem(Parcel parcel) {
        this.name = parcel.readString();
        this.encoding = parcel.readString();
        // createByteArray reads back the length writeByteArray wrote, so a null array written
        // stays null when read.
        this.data = parcel.createByteArray();
    }

    public String getName() {
        return this.name;
    }

    public String getEncoding() {
        return this.encoding;
    }

    public byte[] getData() {
        // Returns the array itself, not a copy, so a caller that changes it changes the item.
        return this.data;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.name);
        parcel.writeString(this.encoding);
        parcel.writeByteArray(this.data);
    }
}
