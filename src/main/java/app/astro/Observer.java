package app.astro;

/**
 * The fields feed computeHorizon: the right ascension is subtracted from the hour angle, the
 * declination becomes toRadians2, and distance goes to parallaxAngle.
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
     * Inputs are in degrees. The result's longitude is an atan2 result plus π, so it lies in
     * 0..360 degrees; its latitude comes from asin, so it lies in -90..90.
     */
    public final GeoPoint computeHorizon(double longitude, double latitude, double altitude, double jDate, double dT) {
        double toRadians = Math.toRadians(latitude);
        double radialSin = radialSin(toRadians, altitude);
        double radialCos = radialCos(toRadians, altitude);
        double siderealTime = SolarCalculator.siderealTime.greenwichApparent(jDate, dT);
        double toRadians2 = Math.toRadians(this.declination);
        double cos = Math.cos(toRadians2);
        double sin = Math.sin(parallaxAngle(distance));
        // The angle is normalized in degrees before conversion to radians.
        double toRadians3 = Math.toRadians(AstroUtils.normalizeDegrees((siderealTime + longitude) - rightAscension));
        double cos2 = Math.cos(toRadians3);
        double sin2 = Math.sin(toRadians3);
        MathUtil plugin = MathUtil.INSTANCE;
        // This correction is subtracted from toRadians3 in both the longitude and latitude
        // results.
        double atan2 = plugin.atan2((-(radialCos * sin)) * sin2, cos - ((radialCos * sin) * cos2));
        GeoPoint geoPoint = new GeoPoint();
        double declination = plugin.atan2(Math.cos(atan2) * (Math.sin(toRadians2) - (radialSin * sin)), cos - ((radialCos * sin) * cos2));
        geoPoint.setLongitude(Math.toDegrees(plugin.atan2(Math.sin(toRadians3 - atan2), (Math.cos(toRadians3 - atan2) * Math.sin(toRadians)) - (Math.tan(declination) * Math.cos(toRadians))) + Math.PI));
        geoPoint.setLatitude(Math.toDegrees(plugin.asin((Math.sin(toRadians) * Math.sin(declination)) + (Math.cos(toRadians) * Math.cos(declination) * Math.cos(toRadians3 - atan2)))));
        return geoPoint;
    }

    /**
     * A radius with magnitude below 6378.14 makes the asin argument exceed 1, which returns NaN.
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
     * alt is divided by 6378149, so it must share that constant's unit. With alt 0 only the first
     * term remains.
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
