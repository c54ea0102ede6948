// Stand-in for the maps SDK's CameraUpdateFactory: the camera moves the app asks for, computed on the Web Mercator plane.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return (current, width, height) -> position;
    }

    /** Centres the bounds and zooms so they fit inside the map less the padding; bearing and tilt go to 0. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return (current, width, height) -> {
            double[] sw = GoogleMap.world(bounds.southwest), ne = GoogleMap.world(bounds.northeast);
            double scale = Math.min((width - 2 * padding) / (ne[0] - sw[0]), (height - 2 * padding) / (sw[1] - ne[1]));
            float zoom = width > 2 * padding && height > 2 * padding
                    ? (float) Math.max(2, Math.min(21, Math.log(scale) / Math.log(2))) : current.zoom;
            return new CameraPosition(GoogleMap.fromWorld((sw[0] + ne[0]) / 2, (sw[1] + ne[1]) / 2), zoom, 0, 0);
        };
    }
}
