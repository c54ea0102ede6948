/*
 * Holds three doubles; the two-argument constructor leaves z at 0.0. AngleSolver and SunMoonInfo
 * read x as degrees, and AngleSolver also reads y.
 */
package app.astro;

public final class Vector3 {
    private double x;
    private double y;
    private double z;

    public Vector3( double tx, double ty) {
        x = tx;
        y = ty;
    }

    public Vector3(double tx, double ty, double tz) {
        x = tx;
        y = ty;
        z = tz;
    }

    public final double getZ() {
        return z;
    }

    public final double getY() {
        return y;
    }

    public final double getX() {
        return x;
    }
}
