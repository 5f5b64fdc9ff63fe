/*
 * Fetches the list of store products. buildBody sends an empty playstore-products element, and
 * parseResponse turns each product child of the reply into a Product appended to the list. The
 * list crosses the Parcel after the superclass part.
 */
package cc.vpn.network.impl;

import org.jdom2.Element;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import cc.vpn.content.Database;
import cc.vpn.domain.Product;

import java.util.ArrayList;
import java.util.List;

public class ProductsRequest extends AbstractRequest {

    public static final Parcelable.Creator CREATOR = new ProductsRequestCreator();

    private final List products = new ArrayList();

    public ProductsRequest() {
    }

    public ProductsRequest(Parcel in) {
        super(in);
        in.readList(products, Product.class.getClassLoader());
    }

    @Override
    protected Element buildBody(Context context, Database db) {
        return new Element("playstore-products");
    }

    @Override
    public boolean parseResponse(Context context, Database db, Element root) {
        // Products are appended rather than replaced, so parsing twice doubles the list, and a
        // reply with no product children leaves it unchanged.
        for (Element product : (List<Element>) root.getChildren("product")) {
            products.add(new Product(product));
        }
        return true;
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeList(products);
    }

    public List getProducts() {
        return products;
    }
}
