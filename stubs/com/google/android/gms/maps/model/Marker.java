// Stand-in for Google Maps' Marker (Google Play services are not served here): a marker on a
// GoogleMap stand-in, removed from its map on request.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final LatLng position;
    private final List<Marker> markers;

    public Marker(LatLng position, List<Marker> markers) {
        this.position = position;
        this.markers = markers;
    }

    public void remove() {
        markers.remove(this);
    }
}
