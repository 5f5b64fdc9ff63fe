/*
 * Holds a longitude, latitude and altitude, measures great-circle distance to an Android location,
 * and converts to a Maps LatLng. Altitude plays no part in either.
 */
package cc.vpn.domain;

import com.google.android.gms.maps.model.LatLng;

public class LocationCoordinates {

    private double lng;
    private double lat;
    private double alt;

    public LocationCoordinates(double lng, double lat, double alt) {
        this.lng = lng;
        this.lat = lat;
        this.alt = alt;
    }

    private static double toRadians(double degrees) {
        // Multiplies by pi over 180; for example, 180 degrees becomes about 3.14159 radians.
        return 0.017453292519943295D * degrees;
    }

    // Haversine distance in metres
    private int computeDistance(double otherLng, double otherLat) {
        double ownLat = this.lat;
        double ownLng = this.lng;
        double deltaLat = toRadians(otherLat - ownLat);
        double deltaLng = toRadians(otherLng - ownLng);
        double haversine = Math.sin(deltaLat / 2.0D) * Math.sin(deltaLat / 2.0D) + Math.cos(toRadians(ownLat)) * Math.cos(toRadians(otherLat)) * Math.sin(deltaLng / 2.0D) * Math.sin(deltaLng / 2.0D);
        // Uses an earth radius of 6371000 and truncates toward zero; two points one degree of
        // latitude apart on one meridian give 111194.
        return (int) (6371000.0D * (2.0D * Math.atan2(Math.sqrt(haversine), Math.sqrt(1.0D - haversine))));
    }

    public int distanceTo(android.location.Location location) {
        return this.computeDistance(location.getLongitude(), location.getLatitude());
    }

    public LatLng toLatLng() {
        return new LatLng(this.lat, this.lng);
    }
}
