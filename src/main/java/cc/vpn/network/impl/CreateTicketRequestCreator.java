/*
 * Recreates CreateTicketRequest instances from a Parcel and allocates arrays of them. The two
 * Creator overrides delegate to typed helpers, leaving the read order to the request's own Parcel
 * constructor.
 */
package cc.vpn.network.impl;

import android.os.Parcel;
import android.os.Parcelable;

final class CreateTicketRequestCreator implements Parcelable.Creator {
    public CreateTicketRequest readRequest(Parcel source) {
        return new CreateTicketRequest(source);
    }

    public CreateTicketRequest[] createArray(int size) {
        return new CreateTicketRequest[size];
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
