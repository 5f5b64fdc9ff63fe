/*
 * Builds three servers from XML elements and checks the order each sort mode gives, read as the
 * first letters of their hosts. With Oslo as the location, the default mode sorts by rising score,
 * country by name, distance nearest first, capacity by the largest value first, and ping by the
 * lowest first.
 */
package cc.vpn.ui.server;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import cc.vpn.SortMode;
import cc.vpn.domain.VpnServer;

import org.jdom2.Element;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The order each sort mode gives: score, country name, distance, free capacity, ping.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerComparatorTest {

    private static VpnServer server(String host, String country, double lng, double lat, int capacity, int ping) {
        // The server id is the host's first letter and the country code its first two letters, so
        // hosts here start with different letters.
        Element e = new Element("vpn-server").setAttribute("server-id", host.substring(0, 1))
                .setAttribute("capacity", String.valueOf(capacity));
        e.addContent(new Element("host").setText(host));
        e.addContent(new Element("country").setAttribute("code", country.substring(0, 2)).setText(country));
        e.addContent(new Element("location").addContent(new Element("name").setText(host))
                .addContent(new Element("coord").setAttribute("lng", String.valueOf(lng)).setAttribute("lat", String.valueOf(lat))));
        VpnServer server = new VpnServer(e);
        server.setPing(ping);
        return server;
    }

    private static String order(List<VpnServer> servers, Location location, SortMode mode) {
        // Sorts a copy, so the shared list keeps its A, B, C order for the next call.
        List<VpnServer> sorted = new ArrayList<>(servers);
        // Collections.sort is stable, so servers the comparator holds equal keep their input
        // order, which is why ABC remains when there is no location.
        Collections.sort(sorted, new ServerComparator(location, mode));
        StringBuilder hosts = new StringBuilder();
        for (VpnServer s : sorted) hosts.append(s.getHost().charAt(0));
        return hosts.toString();
    }

    @Test
    public void eachModeHasItsOrder() {
        VpnServer a = server("A-berlin", "Germany", 13.40, 52.52, 30, 25);   // score 639
        VpnServer b = server("B-vienna", "Austria", 16.37, 48.21, 80, 120);  // score 546
        VpnServer c = server("C-stockholm", "Sweden", 18.07, 59.33, 60, 50); // score 492
        List<VpnServer> servers = Arrays.asList(a, b, c);
        Location oslo = new Location("test");
        oslo.setLatitude(59.91);
        oslo.setLongitude(10.75);

        // Scores 492, 546 and 639 in rising order give C, B, A.
        assertEquals("CBA", order(servers, oslo, SortMode.DEFAULT));
        assertEquals("BAC", order(servers, oslo, SortMode.COUNTRY));
        // Stockholm lies nearest to Oslo, then Berlin, then Vienna.
        assertEquals("CAB", order(servers, oslo, SortMode.DISTANCE));
        assertEquals("BCA", order(servers, oslo, SortMode.CAPACITY));
        assertEquals("ACB", order(servers, oslo, SortMode.PING));
        // Without a location the distance order keeps the list as it is.
        assertEquals("ABC", order(servers, null, SortMode.DISTANCE));

        // A server with no ping yet goes last by ping and, with the largest score, by default.
        c.setPing(0);
        // With C's ping at 0, the order is A at 25, B at 120, then C.
        assertEquals("ABC", order(servers, oslo, SortMode.PING));
        // B and A keep their score order, and C moves to the end.
        assertEquals("BAC", order(servers, oslo, SortMode.DEFAULT));
    }
}
