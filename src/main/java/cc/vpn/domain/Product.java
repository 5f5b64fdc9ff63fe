/*
 * Store product parsed from XML with a SKU, price, duration and trial, which can also carry a
 * purchase state and SkuDetails set later. The price is a BigDecimal that defaults to zero. Parcel
 * read and write both use the order purchase state, SKU, price as text, duration, trial.
 * skuDetails is not written, so a copy rebuilt from a Parcel has none.
 */
package cc.vpn.domain;

import org.jdom2.Element;

import android.os.Parcel;
import android.os.Parcelable;

import cc.vpn.billing.SkuDetails;

import java.math.BigDecimal;

public class Product implements Parcelable {

    public static final Creator CREATOR = new ProductCreator();
    private int purchaseState;
    private SkuDetails skuDetails;
    private String sku;
    private String duration;
    private String trial;
    private BigDecimal price = BigDecimal.ZERO;

    public Product() {
    }

    public Product(Element element) {
        this.sku = element.getAttributeValue("sku");
        Element child = element.getChild("price");
        // A missing price element keeps the zero default, and unparsable text such as 9,99 also
        // resets the price to zero. Text such as 9.99 parses exactly.
        if (child != null) {
            try {
                this.price = new BigDecimal(child.getText());
            } catch (NumberFormatException e) {
                this.price = BigDecimal.ZERO;
            }
        }

        child = element.getChild("duration");
        if (child != null) {
            this.duration = child.getText();
        }

        child = element.getChild("trial");
        if (child != null) {
            this.trial = child.getText();
        }

    }

    public Product(Parcel parcel) {
        this.purchaseState = parcel.readInt();
        this.sku = parcel.readString();
        String priceText = parcel.readString();
        // A null string, which is written when price was null, keeps the zero default instead of
        // throwing in the BigDecimal constructor.
        if (priceText != null) {
            this.price = new BigDecimal(priceText);
        }

        this.duration = parcel.readString();
        this.trial = parcel.readString();
    }

    public int getPurchaseState() {
        return this.purchaseState;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public String getSku() {
        return this.sku;
    }

    public String getTrial() {
        return this.trial;
    }

    public SkuDetails getSkuDetails() {
        return this.skuDetails;
    }

    public int describeContents() {
        return 0;
    }

    public BigDecimal getPrice() {
        return this.price != null ? this.price : BigDecimal.ZERO;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.purchaseState);
        parcel.writeString(this.sku);
        // BigDecimal's toString output parses back through its string constructor with the same
        // value and scale, so 9.90 stays 9.90.
        parcel.writeString(this.price != null ? this.price.toString() : null);
        parcel.writeString(this.duration);
        parcel.writeString(this.trial);
    }
}
