/*
 * Sends a completed store purchase to the server and takes back account credentials issued for it.
 * The Product/Purchase constructor copies the purchase fields, buildBody turns them into a
 * google-play element with a nested purchase element, and parseResponse stores the returned
 * username and password, which getUsername and getPassword then report in place of the inherited
 * values. The Parcel constructor and writeToParcel must handle the same fields in the same order,
 * after the superclass part, so the request survives being passed between components.
 */
package cc.vpn.network.impl;

import org.apache.commons.lang3.StringUtils;
import org.jdom2.Element;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.util.ItemFieldUtil;
import cc.vpn.billing.Purchase;
import cc.vpn.content.Database;
import cc.vpn.domain.Product;

public class GooglePlayRequest extends AbstractRequest {

    public static final Parcelable.Creator CREATOR = new GooglePlayRequestCreator();

    /**
     * Null until parseResponse finds both a username and a password child in the reply.
     */
    private String issuedUsername;
    private String issuedPassword;
    /**
     * Becomes true only when both issued values are non-blank; parseResponse never sets it back to
     * false.
     */
    private boolean credentialsValid;

    private Product product;
    private String itemType;
    private String orderId;
    private String packageName;
    private String sku;
    private long time;
    private int state;
    private String developerPayload;
    private String token;
    private String originalJson;
    private String signature;
    /**
     * Besides the default false, these take a value only from the Parcel constructor; when true,
     * buildBody adds the matching attribute to the root.
     */
    private boolean replace;
    private boolean reset;

    /**
     * Copies each purchase field at construction, so reassigning a field of the Purchase
     * afterwards does not reach this request.
     */
    public GooglePlayRequest(Product product, Purchase purchase) {
        this.product = product;
        this.itemType = purchase.getItemType();
        this.orderId = purchase.getOrderId();
        this.packageName = purchase.getPackageName();
        this.sku = purchase.getSku();
        this.time = purchase.getPurchaseTime();
        this.state = purchase.getPurchaseState();
        this.developerPayload = purchase.getDeveloperPayload();
        this.token = purchase.getToken();
        this.originalJson = purchase.getOriginalJson();
        this.signature = purchase.getSignature();
    }

    public GooglePlayRequest(Parcel in) {
        super(in);
        // readParcelable needs a class loader to find the concrete Product class, hence Product's
        // own loader.
        product = in.readParcelable(Product.class.getClassLoader());
        itemType = in.readString();
        orderId = in.readString();
        packageName = in.readString();
        sku = in.readString();
        time = in.readLong();
        state = in.readInt();
        developerPayload = in.readString();
        token = in.readString();
        originalJson = in.readString();
        signature = in.readString();
        // Booleans travel as ints: any non-zero value reads back as true, matching the 1 or 0 that
        // writeToParcel writes, with reset before replace on both sides.
        reset = in.readInt() != 0;
        replace = in.readInt() != 0;
        issuedUsername = in.readString();
        issuedPassword = in.readString();
        credentialsValid = in.readInt() != 0;
    }

    @Override
    public String getUsername() {
        return issuedUsername;
    }

    @Override
    public String getPassword() {
        return issuedPassword;
    }

    @Override
    protected Element buildBody(Context context, Database db) {
        Element root = new Element("google-play");
        if (reset) {
            root.setAttribute("reset", "true");
        }
        if (replace) {
            root.setAttribute("replace", "true");
        }

        Element purchase = new Element("purchase");
        purchase.setAttribute("time", Long.toString(time));
        purchase.setAttribute("state", Integer.toString(state));

        ItemFieldUtil.addValueIfNotBlank(purchase, "item-type", itemType);
        ItemFieldUtil.addValueIfNotBlank(purchase, "order-id", orderId);
        ItemFieldUtil.addValueIfNotBlank(purchase, "package-name", packageName);
        ItemFieldUtil.addValueIfNotBlank(purchase, "sku", sku);

        ItemFieldUtil.addValueIfNotBlank(purchase, "developer-payload", developerPayload);
        ItemFieldUtil.addValueIfNotBlank(purchase, "token", token);
        // original-json goes through addNullableValue, while the other string fields use
        // addValueIfNotBlank.
        ItemFieldUtil.addNullableValue(purchase, "original-json", originalJson);
        ItemFieldUtil.addValueIfNotBlank(purchase, "signature", signature);

        root.addContent(purchase);
        return root;
    }

    @Override
    public boolean parseResponse(Context context, Database db, Element root) {
        // If either child is missing, neither is stored and the issued credentials keep their
        // earlier values. The method returns true whatever the reply holds.
        Element username = root.getChild("username");
        Element password = root.getChild("password");

        if (username != null && password != null) {
            issuedUsername = username.getText();
            issuedPassword = password.getText();

            if (!StringUtils.isBlank(issuedUsername) && !StringUtils.isBlank(issuedPassword)) {
                credentialsValid = true;
            }
        }

        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Superclass state is written first, so that super(in) in the Parcel constructor consumes
        // it before the fields below are read.
        super.writeToParcel(out, flags);
        out.writeParcelable(product, flags);
        out.writeString(itemType);
        out.writeString(orderId);
        out.writeString(packageName);
        out.writeString(sku);
        out.writeLong(time);
        out.writeInt(state);
        out.writeString(developerPayload);
        out.writeString(token);
        out.writeString(originalJson);
        out.writeString(signature);
        out.writeInt(reset ? 1 : 0);
        out.writeInt(replace ? 1 : 0);
        out.writeString(issuedUsername);
        out.writeString(issuedPassword);
        out.writeInt(credentialsValid ? 1 : 0);
    }

    public Product getProduct() {
        return product;
    }

    public boolean isReset() {
        return reset;
    }

    public boolean isCredentialsValid() {
        return credentialsValid;
    }
}
