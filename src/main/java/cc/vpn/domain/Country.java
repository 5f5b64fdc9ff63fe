/*
 * ORMLite entity for the countries table, keyed by country code, built from an XML element or a
 * Parcel and sorted by name. Parcel read and write both use the order code, then name.
 */
package cc.vpn.domain;

import org.jdom2.Element;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(
        tableName = "countries"
)
public class Country implements Parcelable, Comparable {

    public static final Creator CREATOR = new CountryCreator();
    @DatabaseField(
            columnName = "country_code",
            id = true
    )
    private String code;
    @DatabaseField(
            columnName = "country_name"
    )
    private String name;

    public Country() {
    }

    public Country(Element element) {
        this.code = element.getAttributeValue("code");
        this.name = element.getText();
    }

    public Country(Parcel parcel) {
        this.code = parcel.readString();
        this.name = parcel.readString();
    }

    /**
     * Orders by name alone, so two countries with different codes but the same name compare equal;
     * any country sorts after null.
     */
    public int compareName(Country other) {
        return other == null ? 1 : this.name.compareTo(other.name);
    }

    public String getCode() {
        return this.code;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Casts to Country, so comparing against any other type throws ClassCastException.
     */
    public int compareTo(Object other) {
        return this.compareName((Country) other);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.code);
        parcel.writeString(this.name);
    }
}
