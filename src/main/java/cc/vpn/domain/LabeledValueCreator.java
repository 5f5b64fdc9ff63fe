/*
 * Rebuilds LabeledValue objects from a Parcel: the untyped createFromParcel and newArray forward
 * to typed methods, so the arrays made have the runtime type LabeledValue[] with every slot null
 * until filled.
 */
package cc.vpn.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator for LabeledValue. It calls the Parcel constructor and creates correctly typed
 * arrays.
 */
final class LabeledValueCreator
        implements Parcelable.Creator
{

    public LabeledValue createLabeledValue(Parcel parcel)
    {
        return new LabeledValue(parcel);
    }

    public LabeledValue[] newLabeledValueArray(int size)
    {
        return new LabeledValue[size];
    }

    @Override
    public Object createFromParcel(Parcel source)
    {
        return createLabeledValue(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newLabeledValueArray(size);
    }

}
