package app.astro;

/**
 * Measures the angular offset between the two bodies, used to search for lunar phases.
 */
public final class AngleSolver implements Evaluate {
    private final SolarCalculator sunCalc = new SolarCalculator();
    private final MoonTimeCalculator moonCalc = new MoonTimeCalculator();
    private Vector3 sunVector;
    private    Vector3 moonVector;

    private double fraction(double x) {
        return (x - Math.floor(x));
    }
    /**
     * For positive y the result lies in [0, y), even for negative x.
     */
    private double modulo(double x, double y ) { return ( y * (fraction(x/y))); }
    public double eval(double x, double dT, int mode) {
        return computeOffset(x, dT, mode);
    }

    /**
     * Computes the elongation of the lunar phase
     @return double angle in degrees.
     **/
    public double computeOffset(double jdt, double dT, int searchPos) {
        double target = searchPos;
        moonVector=moonCalc.vectorAt(jdt, dT);
        // The sun vector is taken at an earlier time than the moon vector; SunMoonInfo uses the
        // same offset, and the two must match.
        sunVector=sunCalc.vectorAt( jdt - 0.005777777777777778, dT);
        double diff =moonVector.getX() - sunVector.getX();
        if ( searchPos == 8 )
            return ( target - Math.sqrt((diff*diff + moonVector.getY() * moonVector.getY())));
        else return ( modulo( diff - target+180,360)-180 );

    }
}
