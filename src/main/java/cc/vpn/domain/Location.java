/*
 * ORMLite entity for the locations table, keyed by _id, holding a name plus longitude, latitude
 * and altitude. It is built from an XML element or a Parcel, and getCoordinates hands its position
 * to LocationCoordinates for distance and map work. Parcel read and write both use the order id,
 * name, lng, lat, alt.
 */
package cc.vpn.domain;

import org.apache.commons.lang3.math.NumberUtils;

import org.jdom2.Element;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(
        tableName = "locations"
)
public class Location implements Parcelable {

    public static final Creator CREATOR = new LocationCreator();
    @DatabaseField(
            columnName = "_id",
            id = true
    )
    private long id;
    @DatabaseField(
            columnName = "location_name"
    )
    private String name;
    @DatabaseField(
            columnName = "coord_lng"
    )
    private double lng;
    @DatabaseField(
            columnName = "coord_lat"
    )
    private double lat;
    @DatabaseField(
            columnName = "coord_alt"
    )
    private double alt;

    public Location() {

    }

    public Location(Element element) {
        // A missing or non-numeric location-id becomes 0; for example, "abc" yields 0 and "42"
        // yields 42.
        this.id = NumberUtils.toLong(element.getAttributeValue("location-id"), 0L);
        Element nameElement = element.getChild("name");
        if (nameElement != null) {
            this.name = nameElement.getText();
        }

        Element coordElement = element.getChild("coord");
        // Without a coord child, all three coordinates stay 0.0. With one, each missing or
        // unparsable attribute falls back to 0.0 on its own.
        if (coordElement != null) {
            this.lng = NumberUtils.toDouble(coordElement.getAttributeValue("lng"), 0.0D);
            this.lat = NumberUtils.toDouble(coordElement.getAttributeValue("lat"), 0.0D);
            this.alt = NumberUtils.toDouble(coordElement.getAttributeValue("alt"), 0.0D);
        }

    }

    public Location(Parcel parcel) {
        this.id = parcel.readLong();
        this.name = parcel.readString();
        this.lng = parcel.readDouble();
        this.lat = parcel.readDouble();
        this.alt = parcel.readDouble();
    }

    /**
     * Returns a fresh object on each call, passing lng before lat to match the LocationCoordinates
     * constructor.
     */
    public LocationCoordinates getCoordinates() {
        return new LocationCoordinates(this.lng, this.lat, this.alt);
    }

    public String getName() {
        return this.name;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this.id);
        parcel.writeString(this.name);
        parcel.writeDouble(this.lng);
        parcel.writeDouble(this.lat);
        parcel.writeDouble(this.alt);
    }
}
