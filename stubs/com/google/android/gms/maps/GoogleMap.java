// Stand-in for Google Maps' GoogleMap (Google Play services are not served here): keeps the
// camera target and zoom, the markers and the settings it is given; it draws no map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private boolean locationEnabled = true;
    private LatLng cameraTarget;
    private float cameraZoom;

    /** Turns the own-location layer on or off. */
    public void a(boolean enabled) {
        locationEnabled = enabled;
    }

    /**
     * Stores the target and zoom as given, while Google Maps clamps the zoom to the map's allowed
     * range.
     */
    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options.getPosition(), markers);
        markers.add(marker);
        return marker;
    }
}
