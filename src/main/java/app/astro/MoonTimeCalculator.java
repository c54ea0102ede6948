package app.astro;

/**
 * The Moon: its place from the main terms of the lunar theory, and its rise, transit and set.
 * Julian days are UT; dT (seconds) turns them into dynamical time.
 */
public final class MoonTimeCalculator {
    // multiples of D, M, M', F; longitude in 1e-6 degrees; distance in metres
    private static final int[][] LONGITUDE = {
            {0, 0, 1, 0, 6288774, -20905355}, {2, 0, -1, 0, 1274027, -3699111}, {2, 0, 0, 0, 658314, -2955968},
            {0, 0, 2, 0, 213618, -569925}, {0, 1, 0, 0, -185116, 48888}, {0, 0, 0, 2, -114332, -3149},
            {2, 0, -2, 0, 58793, 246158}, {2, -1, -1, 0, 57066, -152138}, {2, 0, 1, 0, 53322, -170733},
            {2, -1, 0, 0, 45758, -204586}, {0, 1, -1, 0, -40923, -129620}, {1, 0, 0, 0, -34720, 108743},
            {0, 1, 1, 0, -30383, 104755}, {2, 0, 0, -2, 15327, 10321}, {0, 0, 1, 2, -12528, 0},
            {0, 0, 1, -2, 10980, 79661}, {4, 0, -1, 0, 10675, -34782}, {0, 0, 3, 0, 10034, -23210},
            {4, 0, -2, 0, 8548, -21636}, {2, 1, -1, 0, -7888, 24208}, {2, 1, 0, 0, -6766, 30824},
            {1, 0, -1, 0, -5163, -8379}, {1, 1, 0, 0, 4987, -16675}, {2, -1, 1, 0, 4036, -12831},
            {2, 0, 2, 0, 3994, -10445}};
    // multiples of D, M, M', F; latitude in 1e-6 degrees
    private static final int[][] LATITUDE = {
            {0, 0, 0, 1, 5128122}, {0, 0, 1, 1, 280602}, {0, 0, 1, -1, 277693}, {2, 0, 0, -1, 173237},
            {2, 0, -1, 1, 55413}, {2, 0, -1, -1, 46271}, {2, 0, 0, 1, 32573}, {0, 0, 2, 1, 17198},
            {2, 0, 1, -1, 9266}, {0, 0, 2, -1, 8822}, {2, -1, 0, -1, 8216}, {2, 0, -2, -1, 4324},
            {2, 0, 1, 1, 4200}, {2, 1, 0, -1, -3359}};

    private static double sin(double degrees) {
        return Math.sin(Math.toRadians(degrees));
    }

    /**
     * Apparent longitude and latitude in degrees, distance in km.
     */
    public final Vector3 vectorAt(double jd, double dT) {
        double jde = jd + dT / 86400.0;
        double t = AstroUtils.julianCenturies(jde);
        double lp = 218.3164477 + 481267.88123421 * t;
        double[] args = {297.8501921 + 445267.1114034 * t, 357.5291092 + 35999.0502909 * t, 134.9633964 + 477198.8675055 * t, 93.2720950 + 483202.0175233 * t};
        double e = 1 - 0.002516 * t;
        double a1 = 119.75 + 131.849 * t;
        double sl = 3958 * sin(a1) + 1962 * sin(lp - args[3]) + 318 * sin(53.09 + 479264.290 * t);
        double sb = -2235 * sin(lp) + 382 * sin(313.45 + 481266.484 * t) + 175 * sin(a1 - args[3]) + 175 * sin(a1 + args[3]) + 127 * sin(lp - args[2]) - 115 * sin(lp + args[2]);
        double sr = 0;
        for (int[] k : LONGITUDE) {
            double arg = k[0] * args[0] + k[1] * args[1] + k[2] * args[2] + k[3] * args[3];
            double ek = Math.pow(e, Math.abs(k[1]));
            sl += k[4] * ek * sin(arg);
            sr += k[5] * ek * sin(arg + 90.0);
        }
        for (int[] k : LATITUDE) {
            sb += k[4] * Math.pow(e, Math.abs(k[1])) * sin(k[0] * args[0] + k[1] * args[1] + k[2] * args[2] + k[3] * args[3]);
        }
        return new Vector3(AstroUtils.normalizeDegrees(lp + sl / 1e6 + SolarCalculator.nutation(jde)[0]), sb / 1e6, 385000.56 + sr / 1000.0);
    }

    public final Observer observerAt(Vector3 v, double jd, double dT) {
        return new SolarCalculator().observerAt(v, jd, dT);
    }

    /**
     * Local hours of moonrise, transit and moonset on the day whose 0h UT is jd, 0.0 for an event
     * the day lacks. With refraction the horizon is lowered by the refraction for the temperature
     * and pressure.
     */
    public final double[] calculate(double jd, double lat, double lon, double tz, int temperature, int pressure, int altitude, boolean refraction) {
        double dT = AstroUtils.estimateDeltaT(jd);
        double dip = AstroUtils.sqrtCoefficient(altitude) + (refraction ? AstroUtils.refractionCorrection(0.0) * AstroUtils.refractionPressureTemperature(temperature, pressure) : 0.0);
        // mode 0: topocentric altitude of the upper limb above the horizon; mode 1: hour angle
        Evaluate moon = (x, f, mode) -> {
            double ut = jd + (x - tz) / 24.0;
            Vector3 v = vectorAt(ut, f);
            Observer o = observerAt(v, ut, f);
            if (mode == 1) {
                return AstroUtils.normalizeDegrees(SolarCalculator.siderealTime.greenwichApparent(ut, f) + lon - o.getRightAscension() + 180.0) - 180.0;
            }
            return o.computeHorizon(lon, lat, altitude, ut, f).getLatitude() + Math.toDegrees(Math.asin(1737.4 / v.getZ())) + dip;
        };
        double[] times = new double[3];
        boolean[] found = new boolean[1];
        double[] a = {moon.eval(0, dT, 0), moon.eval(0, dT, 1)};
        for (int h = 0; h < 24; h++) {
            double[] b = {moon.eval(h + 1, dT, 0), moon.eval(h + 1, dT, 1)};
            if (a[0] <= 0 && b[0] > 0) {
                times[0] = AstroUtils.solveMoonPhase(moon, h, h + 1, dT, 1e-4, found, 0);
            } else if (a[0] >= 0 && b[0] < 0) {
                times[2] = AstroUtils.solveMoonPhase(moon, h, h + 1, dT, 1e-4, found, 0);
            }
            if (a[1] <= 0 && b[1] > 0) {
                times[1] = AstroUtils.solveMoonPhase(moon, h, h + 1, dT, 1e-4, found, 1);
            }
            a = b;
        }
        return times;
    }
}
