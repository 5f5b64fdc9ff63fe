/*
 * Asks the server for the text stored under a key, with optional named parameters, and keeps the
 * reply. buildBody sends a url element with the key attribute and one param child per map entry,
 * and parseResponse takes the whole text of the reply root. In the Parcel, the params map travels
 * as a Serializable between the key and the value.
 */
package cc.vpn.network.impl;

import org.jdom2.Element;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import cc.vpn.content.Database;

import java.util.HashMap;
import java.util.Set;

public class UrlRequest extends AbstractRequest {

    public static final Parcelable.Creator CREATOR = new UrlRequestCreator();

    private String key;
    private final HashMap params = new HashMap();
    private String value;

    public UrlRequest(Parcel in) {
        super(in);
        key = in.readString();
        // The deserialized map's entries are copied into the final params field instead of
        // replacing it.
        params.putAll((HashMap) in.readSerializable());
        value = in.readString();
    }

    public UrlRequest(String key) {
        this.key = key;
    }

    @Override
    public boolean parseResponse(Context context, Database db, Element root) {
        value = root.getText();
        return true;
    }

    @Override
    protected Element buildBody(Context context, Database db) {
        Element root = new Element("url");
        root.setAttribute("key", key);

        if (!params.isEmpty()) {
            // Parameters are emitted in HashMap iteration order, which need not match the order
            // they were added.
            for (String param : (Set<String>) params.keySet()) {
                Element paramElement = new Element("param");
                paramElement.setAttribute("name", param);
                paramElement.setText((String) params.get(param));
                root.addContent(paramElement);
            }
        }
        return root;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(key);
        out.writeSerializable(params);
        out.writeString(value);
    }

    public String getValue() {
        return value;
    }
}
