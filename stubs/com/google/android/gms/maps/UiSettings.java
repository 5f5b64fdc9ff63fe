// Stand-in for Google Maps' UiSettings (Google Play services are not served here): a(boolean)
// turns the map's on-screen controls on or off.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean controlsEnabled = true;

    public void a(boolean enabled) {
        controlsEnabled = enabled;
    }
}
