package app.astro;

/**
 * The Sun: its place and the day's prayer times. Julian days are UT; dT (seconds) turns them
 * into dynamical time.
 */
public final class SolarCalculator {
    /**
     * Greenwich sidereal time, read by Observer.
     */
    public static final SiderealTime siderealTime = new SiderealTime();

    public static final class SiderealTime {
        private SiderealTime() {
        }

        /**
         * Greenwich apparent sidereal time in degrees.
         */
        public final double greenwichApparent(double jd, double dT) {
            double t = AstroUtils.julianCenturies(jd);
            double[] n = nutation(jd + dT / 86400.0);
            return AstroUtils.normalizeDegrees(280.46061837 + 360.98564736629 * (jd - 2451545.0) + t * t * (0.000387933 - t / 38710000.0) + n[0] * Math.cos(Math.toRadians(n[2])));
        }
    }

    /**
     * {nutation in longitude, nutation in obliquity, true obliquity} in degrees.
     */
    static double[] nutation(double jde) {
        double t = AstroUtils.julianCenturies(jde);
        double om = Math.toRadians(125.04452 - 1934.136261 * t);
        double l = Math.toRadians(2 * (280.4665 + 36000.7698 * t));
        double lm = Math.toRadians(2 * (218.3165 + 481267.8813 * t));
        double dEps = (9.20 * Math.cos(om) + 0.57 * Math.cos(l) + 0.10 * Math.cos(lm) - 0.09 * Math.cos(2 * om)) / 3600.0;
        return new double[] {(-17.20 * Math.sin(om) - 1.32 * Math.sin(l) - 0.23 * Math.sin(lm) + 0.21 * Math.sin(2 * om)) / 3600.0, dEps,
                AstroUtils.evaluateCubic(5.036e-7, -1.64e-7, -0.0130041667, 23.4392911, t) + dEps};
    }

    /**
     * Geometric longitude of date (the callers' 0.00578-day light time makes it apparent),
     * latitude 0 and distance in km.
     */
    public final Vector3 vectorAt(double jd, double dT) {
        double jde = jd + dT / 86400.0;
        double t = AstroUtils.julianCenturies(jde);
        double m = Math.toRadians(357.52911 + t * (35999.05029 - 0.0001537 * t));
        double e = 0.016708634 - t * (0.000042037 + 1.267e-7 * t);
        double c = (1.914602 - t * (0.004817 + 0.000014 * t)) * Math.sin(m) + (0.019993 - 0.000101 * t) * Math.sin(2 * m) + 0.000289 * Math.sin(3 * m);
        double au = 1.000001018 * (1 - e * e) / (1 + e * Math.cos(m + Math.toRadians(c)));
        return new Vector3(AstroUtils.normalizeDegrees(280.46646 + t * (36000.76983 + 0.0003032 * t) + c + nutation(jde)[0]), 0.0, au * 149597870.7);
    }

    /**
     * Right ascension and declination in degrees, distance as in the vector.
     */
    public final Observer observerAt(Vector3 v, double jd, double dT) {
        double e = Math.toRadians(nutation(jd + dT / 86400.0)[2]);
        double l = Math.toRadians(v.getX());
        double b = Math.toRadians(v.getY());
        double ra = Math.atan2(Math.sin(l) * Math.cos(e) - Math.tan(b) * Math.sin(e), Math.cos(l));
        return new Observer(AstroUtils.normalizeDegrees(Math.toDegrees(ra)), Math.toDegrees(Math.asin(Math.sin(b) * Math.cos(e) + Math.cos(b) * Math.sin(e) * Math.sin(l))), v.getZ());
    }

    /**
     * Local hours on the day whose 0h UT is jd: Fajr, sunrise, Dhuhr, Asr (shadow factor 1 and 2),
     * Maghrib and Isha; 0.0 where the Sun does not reach that altitude. Entries 7 to 9 are the
     * caller's.
     */
    public final double[] calculateTimes(double jd, double lat, double lon, double tz, short temperature, short pressure, short altitude, float fajrAngle, float ishaAngle) {
        double dT = AstroUtils.estimateDeltaT(jd);
        // refraction at the horizon, the Sun's semidiameter and the dip of the horizon
        double horizon = -(AstroUtils.refractionCorrection(0.0) * AstroUtils.refractionPressureTemperature(temperature, pressure) + 0.2666 + AstroUtils.sqrtCoefficient(altitude));
        double[] times = new double[10];
        double noon = 12.0 + tz - lon / 15.0;
        for (int i = 0; i < 3; i++) {
            noon -= hourAngle(jd, noon, lon, tz, dT, 0.0) / 15.0;
        }
        times[0] = event(jd, lat, lon, tz, dT, noon, -1, fajrAngle, 0);
        times[1] = event(jd, lat, lon, tz, dT, noon, -1, horizon, 0);
        times[2] = noon;
        times[3] = event(jd, lat, lon, tz, dT, noon, 1, 0.0, 1);
        times[4] = event(jd, lat, lon, tz, dT, noon, 1, 0.0, 2);
        times[5] = event(jd, lat, lon, tz, dT, noon, 1, horizon, 0);
        times[6] = event(jd, lat, lon, tz, dT, noon, 1, ishaAngle, 0);
        return times;
    }

    /**
     * Hour angle at local hour t less the target, in -180..180 degrees; declination[0] receives
     * the Sun's declination when given.
     */
    private double hourAngle(double jd, double t, double lon, double tz, double dT, double target, double... declination) {
        double ut = jd + (t - tz) / 24.0;
        Observer o = observerAt(vectorAt(ut - 0.005777777777777778, dT), ut, dT);
        if (declination.length > 0) {
            declination[0] = Math.toRadians(o.getDeclination());
        }
        return AstroUtils.normalizeDegrees(siderealTime.greenwichApparent(ut, dT) + lon - o.getRightAscension() - target + 180.0) - 180.0;
    }

    /**
     * Time when the Sun stands at altitude h on the morning (side -1) or evening (side 1) side of
     * noon; a shadow factor above 0 gives the Asr altitude instead of h.
     */
    private double event(double jd, double lat, double lon, double tz, double dT, double t, int side, double h, int shadow) {
        double phi = Math.toRadians(lat);
        double[] dec = new double[1];
        double target = 0.0;
        for (int i = 0; i < 4; i++) {
            t -= hourAngle(jd, t, lon, tz, dT, target, dec) / 15.0;
            double alt = shadow > 0 ? Math.atan(1.0 / (shadow + Math.tan(Math.abs(phi - dec[0])))) : Math.toRadians(h);
            double cosH = (Math.sin(alt) - Math.sin(phi) * Math.sin(dec[0])) / (Math.cos(phi) * Math.cos(dec[0]));
            if (Math.abs(cosH) > 1.0) {
                return 0.0;
            }
            target = side * Math.toDegrees(Math.acos(cosH));
        }
        return t - hourAngle(jd, t, lon, tz, dT, target) / 15.0;
    }
}
