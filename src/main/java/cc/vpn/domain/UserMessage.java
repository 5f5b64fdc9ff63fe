/*
 * Server message parsed from XML, with a severity type, text and two flags for status-update and
 * order links; it can also travel through a Parcel. equals and hashCode use the same four fields,
 * so equal messages share a hash. Parcel read and write both use the order type, text,
 * status-update flag, order flag, with the booleans stored as 0 or 1 ints.
 */
package cc.vpn.domain;

import org.apache.commons.lang3.StringUtils;

import org.jdom2.Element;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.ItemFieldUtil;
import app.util.ParcelUtil;

import java.util.Iterator;

public class UserMessage implements Parcelable {

    public static final Creator CREATOR = new UserMessageCreator();
    private UserMessageType type;
    private String text;
    private boolean hasStatusUpdate;
    private boolean hasOrder;

    public UserMessage(Element element) {
        String typeName = element.getAttributeValue("type");
        // Type matching is exact and case-sensitive. Any other value, or no type attribute, leaves
        // the type null.
        if (StringUtils.equals(typeName, "info")) {
            this.type = UserMessageType.INFO;
        } else if (StringUtils.equals(typeName, "success")) {
            this.type = UserMessageType.SUCCESS;
        } else if (StringUtils.equals(typeName, "warning")) {
            this.type = UserMessageType.WARNING;
        } else if (StringUtils.equals(typeName, "error")) {
            this.type = UserMessageType.ERROR;
        }

        this.text = ItemFieldUtil.getValue(element, "text");
        Iterator iterator = element.getChildren("link").iterator();

        // Every link child is checked, so several links can set both flags. Link types other than
        // the two named ones are ignored.
        while (iterator.hasNext()) {
            Element link = (Element) iterator.next();
            String linkType = link.getAttributeValue("type");
            if (StringUtils.equals(linkType, "status-update")) {
                this.hasStatusUpdate = true;
            } else if (StringUtils.equals(linkType, "order")) {
                this.hasOrder = true;
            }
        }

    }

    public UserMessage(Parcel parcel) {
        this.type = (UserMessageType) ParcelUtil.readEnum(parcel, UserMessageType.class);
        this.text = parcel.readString();
        this.hasStatusUpdate = parcel.readInt() != 0;
        this.hasOrder = parcel.readInt() != 0;
    }

    public UserMessageType getType() {
        return this.type;
    }

    public String getText() {
        return this.text;
    }

    public int describeContents() {
        return 0;
    }

    public boolean equals(Object o) {
        boolean equal = true;
        // The same reference is equal at once. Otherwise null or a different class is unequal;
        // then hasOrder, hasStatusUpdate, text (with null matching null) and type are compared in
        // turn.
        if (this != o) {
            if (o != null && this.getClass() == o.getClass()) {
                UserMessage other = (UserMessage) o;
                if (this.hasOrder != other.hasOrder) {
                    equal = false;
                } else if (this.hasStatusUpdate != other.hasStatusUpdate) {
                    equal = false;
                } else if (this.text != null ? this.text.equals(other.text) : other.text == null) {
                    if (this.type != other.type) {
                        equal = false;
                    }
                } else {
                    equal = false;
                }
            } else {
                equal = false;
            }
        }

        return equal;
    }

    /**
     * Folds type, text, hasStatusUpdate and hasOrder with multiplier 31, counting null fields as
     * 0. For example, null type and text with status-update true and order false give textHash 0,
     * then statusUpdateHash 1, then 31.
     */
    public int hashCode() {
        int typeHash = this.type != null ? this.type.hashCode() : 0;
        int textHash = (this.text != null ? this.text.hashCode() : 0) + typeHash * 31;
        int statusUpdateBit;
        if (this.hasStatusUpdate) {
            statusUpdateBit = 1;
        } else {
            statusUpdateBit = 0;
        }

        int statusUpdateHash = statusUpdateBit + textHash * 31;
        int orderBit;
        if (this.hasOrder) {
            orderBit = 1;
        } else {
            orderBit = 0;
        }

        return orderBit + statusUpdateHash * 31;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        ParcelUtil.writeEnum(parcel, this.type);
        parcel.writeString(this.text);
        parcel.writeInt(this.hasStatusUpdate ? 1 : 0);
        parcel.writeInt(this.hasOrder ? 1 : 0);
    }
}
