// Stand-in for the maps SDK's GoogleMapOptions: the UI options a SupportMapFragment is created with.
package com.google.android.gms.maps;

public final class GoogleMapOptions {
    boolean compassEnabled, rotateGesturesEnabled, zoomControlsEnabled;

    public GoogleMapOptions compassEnabled(boolean enabled) {
        compassEnabled = enabled;
        return this;
    }

    public GoogleMapOptions rotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
        return this;
    }

    public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
        return this;
    }
}
