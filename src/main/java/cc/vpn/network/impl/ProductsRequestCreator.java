package cc.vpn.network.impl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator behind ProductsRequest.CREATOR. It rebuilds a request from a Parcel through its
 * constructor and provides empty typed arrays.
 */
final class ProductsRequestCreator implements Parcelable.Creator {
    public ProductsRequest readRequest(Parcel source) {
        return new ProductsRequest(source);
    }

    public ProductsRequest[] createArray(int size) {
        return new ProductsRequest[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return readRequest(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }
}
