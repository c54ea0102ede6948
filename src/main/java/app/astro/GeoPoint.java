/*
 * Mutable pair of doubles; Observer.computeHorizon stores its atan2-derived angle in longitude and
 * its asin-derived angle in latitude, both in degrees.
 */
package app.astro;

public final class GeoPoint {
    private double longitude;
    private double latitude;

    public final double getLongitude() {
        return longitude;
    }

    public final double getLatitude() {
        return latitude;
    }

    public final void setLongitude(double value) {
        longitude = value;
    }

    public final void setLatitude(double value) {
        latitude = value;
    }
}
