/*
 * Adds a variables section to a request: an includeVariables flag, plus the strings, URLs and
 * prefs maps that ConfigParser fills from a response. All of them are carried through the Parcel
 * after the base fields.
 */
package cc.vpn.network.impl;

import org.jdom2.Element;

import android.os.Parcel;

import cc.vpn.network.ConfigParser;
import cc.vpn.network.VariablesProvider;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractVariablesRequest extends AbstractRequest
        implements VariablesProvider {

    private boolean includeVariables;

    /**
     * These maps are final and filled in place, so the getters return the live maps and parsing
     * adds to them.
     */
    private final HashMap strings = new HashMap();
    private final HashMap urls = new HashMap();
    private final HashMap prefs = new HashMap();

    public AbstractVariablesRequest() {
        super();
    }

    public AbstractVariablesRequest(Parcel in) {
        super(in);
        this.includeVariables = in.readInt() != 0;
        // After the base fields, the read order is flag, strings, urls, prefs, matching
        // writeToParcel. putAll copies the deserialized maps into the final fields.
        this.strings.putAll((Map) in.readSerializable());
        this.urls.putAll((Map) in.readSerializable());
        this.prefs.putAll((Map) in.readSerializable());
    }

    protected void parseVariables(Element variablesElement) {
        // Repeated calls merge into the existing maps, and equal keys are overwritten.
        ConfigParser.parseConfig(variablesElement, this.strings, this.urls, this.prefs);
    }

    @Override
    public HashMap getUrls() {
        return this.urls;
    }

    @Override
    public HashMap getStrings() {
        return this.strings;
    }

    public void setIncludeVariables(boolean includeVariables) {
        this.includeVariables = includeVariables;
    }

    @Override
    public HashMap getPrefs() {
        return this.prefs;
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    public boolean isIncludeVariables() {
        return includeVariables;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(includeVariables ? 1 : 0);
        dest.writeSerializable(this.strings);
        dest.writeSerializable(this.urls);
        dest.writeSerializable(this.prefs);
    }
}
