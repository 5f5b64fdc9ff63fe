/*
 * Declares three getters that each return a raw, untyped HashMap, so callers must cast keys and
 * values.
 */
package cc.vpn.network;

import java.util.HashMap;

public interface VariablesProvider {

    public HashMap getUrls();

    public HashMap getStrings();

    public HashMap getPrefs();
}
