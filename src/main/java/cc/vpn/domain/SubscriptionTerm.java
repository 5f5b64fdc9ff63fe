/*
 * Start and end dates of a subscription, read through ItemFieldUtil from the start and end fields
 * of an XML element, or from a Parcel. Parcel read and write both use the order start, then end,
 * through ParcelUtil's date helpers.
 */
package cc.vpn.domain;

import org.jdom2.Element;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.ItemFieldUtil;
import app.util.ParcelUtil;

import java.util.Date;

public class SubscriptionTerm implements Parcelable {

    public static final Creator CREATOR = new SubscriptionTermCreator();
    private Date start;
    private Date end;

    public SubscriptionTerm() {
    }

    public SubscriptionTerm(Element element) {
        this.start = ItemFieldUtil.getDate(element, "start");
        this.end = ItemFieldUtil.getDate(element, "end");
    }

    public SubscriptionTerm(Parcel parcel) {
        this.start = ParcelUtil.readDate(parcel);
        this.end = ParcelUtil.readDate(parcel);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        ParcelUtil.writeDate(parcel, this.start);
        ParcelUtil.writeDate(parcel, this.end);
    }
}
