/*
 * Collects the Wi-Fi adapter's MAC address for the given context into a list. The list is left
 * empty when the Wi-Fi service, its connection info or the address is null, and it holds at most
 * one entry.
 */
package app.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Network related utility methods
 */
public class NetworkUtil {

    public static List<String> getMacAddresses(Context context) {
        List<String> result = new ArrayList<>();
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiMan != null) {
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            if (wifiInf != null) {
                String mac = wifiInf.getMacAddress();
                if (mac != null) {
                    result.add(mac);
                }
            }
        }
        return result;
    }

}
