/*
 * Fixed numbers that let an activity's permission and result callbacks tell which request they
 * answer, so each must stay distinct.
 */
package cc.vpn;

/**
 * Request codes of permission requests and activity results.
 */
public final class RequestCodes {
    public static final int LOCATION_PERMISSION = 1;
    public static final int PURCHASE = 10001;

    private RequestCodes() {
    }
}
