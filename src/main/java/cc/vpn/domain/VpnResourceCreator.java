package cc.vpn.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator behind VpnResource.CREATOR. It calls the Parcel constructor and creates
 * correctly typed arrays.
 */
final class VpnResourceCreator
        implements Parcelable.Creator
{

    public VpnResource createVpnResource(Parcel source)
    {
        return new VpnResource(source);
    }

    public VpnResource[] newVpnResourceArray(int size)
    {
        return new VpnResource[size];
    }

    @Override
    public Object createFromParcel(Parcel source)
    {
        return createVpnResource(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newVpnResourceArray(size);
    }

}
