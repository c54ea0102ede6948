// Stand-in for the maps SDK's Polyline: a line drawn on its GoogleMap until removed; a geodesic one follows the
// great circle between its points.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final GoogleMap map;
    public final List<LatLng> points = new ArrayList<>();
    public final int color;
    public final float width;

    public Polyline(GoogleMap map, PolylineOptions options) {
        this.map = map;
        color = options.color;
        width = options.width;
        for (int i = 0; i < options.points.size(); i++) {
            LatLng b = options.points.get(i);
            if (options.geodesic && i > 0) greatCircle(options.points.get(i - 1), b);
            points.add(b);
        }
    }

    // Adds the points between a and b (both excluded) along the great circle, one per degree of arc.
    private void greatCircle(LatLng a, LatLng b) {
        double[] p = unit(a), q = unit(b);
        double d = Math.acos(Math.max(-1, Math.min(1, p[0] * q[0] + p[1] * q[1] + p[2] * q[2])));
        int n = (int) Math.toDegrees(d);
        for (int k = 1; k < n; k++) {
            double f = (double) k / n, s = Math.sin((1 - f) * d) / Math.sin(d), t = Math.sin(f * d) / Math.sin(d);
            double x = s * p[0] + t * q[0], y = s * p[1] + t * q[1], z = s * p[2] + t * q[2];
            points.add(new LatLng(Math.toDegrees(Math.atan2(z, Math.hypot(x, y))), Math.toDegrees(Math.atan2(y, x))));
        }
    }

    private static double[] unit(LatLng p) {
        double lat = Math.toRadians(p.latitude), lon = Math.toRadians(p.longitude);
        return new double[]{Math.cos(lat) * Math.cos(lon), Math.cos(lat) * Math.sin(lon), Math.sin(lat)};
    }

    public void remove() {
        map.remove(this);
    }
}
