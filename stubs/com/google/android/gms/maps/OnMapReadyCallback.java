// Stand-in for the maps SDK's OnMapReadyCallback: told when a SupportMapFragment's map exists.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
