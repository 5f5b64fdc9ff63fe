/*
 * Orders VpnServer objects by the one SortMode given at construction. PING, CAPACITY, DISTANCE and
 * COUNTRY each use their own helper, and any other mode falls back to score. The compare method
 * casts both arguments to VpnServer and delegates to compareServers.
 */
package cc.vpn.ui.server;

import android.location.Location;

import cc.vpn.domain.VpnServer;
import cc.vpn.SortMode;

import java.util.Comparator;

public class ServerComparator implements Comparator {

    private final Location location;
    private final SortMode sortOrder;

    public ServerComparator(Location location, SortMode sortOrder) {
        this.location = location;
        this.sortOrder = sortOrder;
    }

    private int compareCountry(VpnServer s1, VpnServer s2) {
        return s1.getCountry().compareName(s2.getCountry());
    }

    /**
     * Servers with a ping of zero or less sort after any server with a positive ping, and two such
     * servers tie. Positive pings sort ascending, so 40 comes before 120.
     */
    private int comparePing(VpnServer s1, VpnServer s2) {
        if (s1.getPing() <= 0 && s2.getPing() > 0) {
            return Integer.MAX_VALUE;
        } else if (s1.getPing() > 0 && s2.getPing() <= 0) {
            return Integer.MIN_VALUE;
        } else if (s1.getPing() <= 0 && s2.getPing() <= 0) {
            return 0;
        } else {
            return Float.compare(s1.getPing(), s2.getPing());
        }
    }

    private int compareDistance(VpnServer s1, VpnServer s2) {

        // With no location every pair returns 0, so this mode imposes no order; otherwise nearer
        // servers come first.
        int compareVal = 0;

        if (location != null) {
            compareVal = Integer.valueOf(s1.getLocation().getCoordinates().distanceTo(location)).compareTo(
                    Integer.valueOf(s2.getLocation().getCoordinates().distanceTo(location)));
        }

        return compareVal;
    }

    /**
     * The arguments are swapped so that higher capacity sorts first, for example 80 before 30.
     */
    private int compareCapacity(VpnServer s1, VpnServer s2) {
        return Integer.valueOf(s2.getCapacity()).compareTo(s1.getCapacity());
    }

    /**
     * Ascending, so a lower score sorts first.
     */
    private int compareScore(VpnServer s1, VpnServer s2) {
        int ret;
        if (s1.getScore() < s2.getScore()) {
            ret = -1;
        } else if (s1.getScore() > s2.getScore()) {
            ret = 1;
        } else {
            ret = 0;
        }
        return ret;
    }

    public int compareServers(VpnServer lhs, VpnServer rhs) {

        int compareVal;

        // Modes without a case use compareScore.
        switch (sortOrder) {

            case PING:
                compareVal = comparePing(lhs, rhs);
                break;

            case CAPACITY:
                compareVal = compareCapacity(lhs, rhs);
                break;

            case DISTANCE:
                compareVal = compareDistance(lhs, rhs);
                break;

            case COUNTRY:
                compareVal = compareCountry(lhs, rhs);
                break;

            default:
                compareVal = compareScore(lhs, rhs);
        }

        return compareVal;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareServers((VpnServer)lhs, (VpnServer)rhs);
    }

}
