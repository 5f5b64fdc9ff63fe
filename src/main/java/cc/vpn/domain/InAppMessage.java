/*
 * Parcelable with no state: writeToParcel writes nothing and the Parcel constructor reads nothing.
 */
package cc.vpn.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message shown inside the app. It carries no fields of its own yet.
 */
public class InAppMessage implements Parcelable {

    public static final Creator CREATOR = new InAppMessageCreator();

    public InAppMessage(Parcel parcel) {
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
    }
}
