/*
 * Rebuilds Product objects from a Parcel for Android's Parcelable mechanism; the untyped interface
 * methods call typed helpers that use Product's Parcel constructor.
 */
package cc.vpn.domain;

import android.os.Parcel;
import android.os.Parcelable;

final class ProductCreator
        implements Parcelable.Creator
{

    public Product createProduct(Parcel parcel)
    {
        return new Product(parcel);
    }

    public Product[] newProductArray(int size)
    {
        return new Product[size];
    }

    @Override
    public Object createFromParcel(Parcel source)
    {
        return createProduct(source);
    }

    /**
     * Returns a typed Product[] of the given size.
     */
    @Override
    public Object[] newArray(int size) {
        return  newProductArray(size);
    }

}
