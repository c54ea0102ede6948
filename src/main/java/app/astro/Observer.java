/*
 * Turns one body's stored equatorial coordinates and distance into a topocentric position for a
 * site. radialSin and radialCos give the site's offset from latitude and altitude, and
 * parallaxAngle gives the parallax from distance. computeHorizon combines these with the Greenwich
 * sidereal time from SolarCalculator. SunMoonInfo gets one instance per body and time from the
 * calculators' observerAt.
 */
package app.astro;

/**
 * The fields feed computeHorizon: the right ascension is subtracted from the hour angle, the
 * declination becomes declinationRad, and distance goes to parallaxAngle.
 */
public final class Observer {
    private double rightAscension;
    private double declination;
    private double distance;

    public Observer(double rightAscension, double declination, double distance) {
        this.rightAscension = rightAscension;
        this.declination = declination;
        this.distance = distance;
    }

    /**
     * Angles are in degrees on input and output. The longitude field of the result is atan2 plus
     * π, so it spans 0 to 360 degrees. The latitude field is asin of a sine, so it spans -90 to 90
     * and is positive when the body is above the horizon.
     */
    public final GeoPoint computeHorizon(double longitude, double latitude, double altitude, double jDate, double dT) {
        double latitudeRad = Math.toRadians(latitude);
        double radialSin = radialSin(latitudeRad, altitude);
        double radialCos = radialCos(latitudeRad, altitude);
        double siderealTime = SolarCalculator.siderealTime.greenwichApparent(jDate, dT);
        double declinationRad = Math.toRadians(this.declination);
        double cosDeclination = Math.cos(declinationRad);
        double sinParallax = Math.sin(parallaxAngle(distance));
        double hourAngle = Math.toRadians(AstroUtils.normalizeDegrees((siderealTime + longitude) - rightAscension));
        double cosHourAngle = Math.cos(hourAngle);
        double sinHourAngle = Math.sin(hourAngle);
        MathUtil math = MathUtil.INSTANCE;
        // This correction is subtracted from hourAngle in both the longitude and latitude
        // results.
        double raCorrection = math.atan2((-(radialCos * sinParallax)) * sinHourAngle, cosDeclination - ((radialCos * sinParallax) * cosHourAngle));
        GeoPoint geoPoint = new GeoPoint();
        // Parallax-corrected declination, scaled by cos(raCorrection). With sinParallax zero,
        // raCorrection is atan2(0, cos δ) = 0 and this reduces to atan2(sin δ, cos δ), the
        // original declination.
        double topocentricDeclination = math.atan2(Math.cos(raCorrection) * (Math.sin(declinationRad) - (radialSin * sinParallax)), cosDeclination - ((radialCos * sinParallax) * cosHourAngle));
        geoPoint.setLongitude(Math.toDegrees(math.atan2(Math.sin(hourAngle - raCorrection), (Math.cos(hourAngle - raCorrection) * Math.sin(latitudeRad)) - (Math.tan(topocentricDeclination) * Math.cos(latitudeRad))) + Math.PI));
        geoPoint.setLatitude(Math.toDegrees(math.asin((Math.sin(latitudeRad) * Math.sin(topocentricDeclination)) + (Math.cos(latitudeRad) * Math.cos(topocentricDeclination) * Math.cos(hourAngle - raCorrection)))));
        return geoPoint;
    }

    /**
     * Returns radians; radius must be at least 6378.14 in the same units, or MathUtil.asin returns
     * NaN, which then spreads through computeHorizon.
     */
    public final double parallaxAngle(double radius) {
        return MathUtil.INSTANCE.asin(6378.14d / radius);
    }

    public final double getDistance() {
        return distance;
    }

    public final double getRightAscension() {
        return rightAscension;
    }

    public final double getDeclination() {
        return declination;
    }

    public final void setRightAscension(double value) {
        rightAscension = value;
    }

    /**
     * Takes latitude in radians. At lat 0 and alt 0 this returns cos(atan(0)) = 1 and radialSin
     * returns 0; altitude adds alt / 6378149 times the plain cosine or sine of lat.
     */
    public final double radialCos(double lat, double alt) {
        double atan = MathUtil.INSTANCE.atan(Math.tan(lat) * 0.99664719d);
        double cos = Math.cos(atan);
        double altit = (double) 6378149;
        double cos2 = Math.cos(lat);
        return cos + ((alt / altit) * cos2);
    }

    public final double radialSin(double lat, double alt) {
        double atan = MathUtil.INSTANCE.atan(Math.tan(lat) * 0.99664719d);
        double sin = Math.sin(atan) * 0.99664719d;
        double sin2 = Math.sin(lat);
        double altit = (double) 6378149;
        return sin + ((alt / altit) * sin2);
    }
}
