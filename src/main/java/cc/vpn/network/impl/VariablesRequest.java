/*
 * Fetches only the server variables. buildBody sends an empty variables element, and parseResponse
 * hands the whole reply root to parseVariables from AbstractVariablesRequest. The Parcel carries
 * nothing beyond the superclass part.
 */
package cc.vpn.network.impl;

import org.jdom2.Element;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import cc.vpn.content.Database;

public class VariablesRequest extends AbstractVariablesRequest {

    public static final Parcelable.Creator CREATOR = new VariablesRequestCreator();

    public VariablesRequest() {
    }

    public VariablesRequest(Parcel in) {
        super(in);
    }

    @Override
    protected Element buildBody(Context context, Database db) {
        return new Element("variables");
    }

    @Override
    public boolean parseResponse(Context context, Database db, Element root) {
        parseVariables(root);
        return true;
    }
}
