package cc.vpn.domain;

/**
 * Holds no state.
 */
public class GeoIp {

    public GeoIp() {
    }
}
