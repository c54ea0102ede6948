// Stand-in for the maps SDK's CameraUpdate: turns the current camera and the map's size into the new camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public interface CameraUpdate {
    CameraPosition apply(CameraPosition current, int width, int height);
}
