/*
 * Immutable result of Site.bearingToPoint: bearing in degrees from 0 up to 360, and distance in
 * whole meters with fractions dropped.
 */
package app.astro;

public final class BearingDistance {
    private final double bearing;
    private final long distance;

    public BearingDistance( double angle, long meters) {
        bearing = angle;
        distance = meters;
    }

    public final double getBearing() {
        return bearing;
    }

    public final long getDistance() {
        return distance;
    }
}
