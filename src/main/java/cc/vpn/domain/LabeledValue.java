/*
 * Label and value pair with a kind, read from an XML element through ItemFieldUtil or from a
 * Parcel.
 */
package cc.vpn.domain;

import org.jdom2.Element;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.ItemFieldUtil;
import app.util.ParcelUtil;

public class LabeledValue implements Parcelable {

    public static final Creator CREATOR = new LabeledValueCreator();

    private String label;
    private String value;
    /**
     * The DEFAULT initializer is what remains when the XML constructor matches no type name,
     * including when the type attribute is missing.
     */
    private LabeledValueType type = LabeledValueType.DEFAULT;

    public LabeledValue(Element element) {
        String typeName = element.getAttributeValue("type");
        // Only the exact strings username and signup map to a kind. Matching is case-sensitive,
        // and a null attribute fails both checks.
        if ("username".equals(typeName)) {
            this.type = LabeledValueType.USERNAME;
        } else if ("signup".equals(typeName)) {
            this.type = LabeledValueType.SIGN_UP;
        }

        this.label = ItemFieldUtil.getValue(element, "label");
        this.value = ItemFieldUtil.getValue(element, "value");
    }

    /**
     * Read order must match writeToParcel: label, value, type.
     */
    public LabeledValue(Parcel parcel) {
        this.label = parcel.readString();
        this.value = parcel.readString();
        this.type = (LabeledValueType) ParcelUtil.readEnum(parcel, LabeledValueType.class);
    }

    public String getLabel() {
        return this.label;
    }

    public String getValue() {
        return this.value;
    }

    public LabeledValueType getType() {
        return this.type;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.label);
        parcel.writeString(this.value);
        ParcelUtil.writeEnum(parcel, this.type);
    }
}
