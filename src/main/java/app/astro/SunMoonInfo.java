/*
 * Computes, for one Julian date and site, the sun and moon horizon positions, the illuminated
 * fraction from their x difference, and the bearing and distance to a fixed site. All the work
 * happens in the constructor. Vectors from the calculators feed observerAt, and the Observer
 * results give the positions through computeHorizon.
 */
package app.astro;

public final class SunMoonInfo {
    private final SolarCalculator sunCalc = new SolarCalculator();
    private final MoonTimeCalculator moonCalc = new MoonTimeCalculator();
    private Observer moonObserver;
    private Observer sunObserver;

    private final GeoPoint moonPosition;
    private final GeoPoint sunPosition;

    private final double illumination;
    private final BearingDistance qibla;

    private Vector3 moonVector;
    private Vector3 sunVector;


    public SunMoonInfo(double zdTime, double latitude, double longitude, double altitude, double dT) {

        Site kaaba = new Site(21.42248d, 39.826203d, 0.0d, 0, 0, 0, 60, null);
        Site home = new Site(latitude, longitude, 0.0d, 0, 0, 0, 60, null);

        sunVector=sunCalc.vectorAt(zdTime - 0.005777777777777778, dT);
        moonVector=moonCalc.vectorAt(zdTime, dT);
        double zangle = Math.toRadians(moonVector.getX() - sunVector.getX());

        sunObserver = sunCalc.observerAt(sunVector, zdTime, dT);
        moonObserver = moonCalc.observerAt(moonVector, zdTime, dT);
        sunPosition = sunObserver.computeHorizon( longitude, latitude, altitude, zdTime, dT);
        moonPosition = moonObserver.computeHorizon( longitude, latitude, altitude, zdTime, dT);

        qibla = home.bearingToSite(kaaba);
        // (1 + cos(π - angle)) / 2 equals (1 - cos angle) / 2, so an angle of 0 gives 0, 90
        // degrees gives 0.5 and 180 degrees gives 1.
        illumination = ( ( 1 + Math.cos( (Math.PI - zangle )  ) ) / 2 );
    }

    public final BearingDistance getQibla() {
        return qibla;
    }

    public final double getIllumination() {
        return illumination;
    }

    public final GeoPoint getSunPosition() {
        return sunPosition;
    }

    public final GeoPoint getMoonPosition() {
        return moonPosition;
    }
}
