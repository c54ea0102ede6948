/*
 * Stores an observer location with time zone, altitude, temperature and pressure, and computes
 * great-circle bearing and distance from it to another point. SunMoonInfo builds both its home
 * site and the fixed qibla target through the mask constructor.
 */
package app.astro;

public final class Site {
    private double latitude;
    private double longitude;
    private double timeZone;
    private int temperature;
    private int pressure;
    private int altitude;

    public Site(double lat, double lon, double tzone, int alt, int temp, int press) {
        latitude = lat;
        longitude = lon;
        timeZone = tzone;
        temperature = temp;
        pressure = press;
        altitude = alt;
    }

    public Site(double lat, double lon) {
        // Mask 60 sets bits 4, 8, 16 and 32, so every default applies: time zone Math.round(lon /
        // 15), altitude 0, temperature 10 and pressure 1010. The 0.0 and zeros passed here are
        // ignored.
        this(lat, lon, 0.0, 0, 0, 0, 60, null);
    }

    // bits of the mask select which arguments take their default values
    public Site(double lat, double lon, double tzone, int alt, int temp, int press, int defaults, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Math.round of a double returns a long that widens back to double; e.g. lon 39.826203
        // gives 2.655 and a time zone of 3.0.
        this(lat, lon, (defaults & 4) != 0 ? Math.round(lon / 15) : tzone, (defaults & 8) != 0 ? 0 : alt, (defaults & 16) != 0 ? 10 : temp, (defaults & 32) != 0 ? 1010 : press);
    }

    /**
     * The getters narrow the stored ints to short, so values outside -32768..32767 wrap.
     */
    public final short getAltitude() {
        return (short) altitude;
    }

    public final double getLatitude() {
        return latitude;
    }

    public final double getLongitude() {
        return longitude;
    }

    public final short getPressure() {
        return (short) pressure;
    }

    public final short getTemperature() {
        return (short) temperature;
    }

    public final double getTimeZone() {
        return timeZone;
    }

    public final BearingDistance bearingToPoint(double targetLat, double targetLon) {
        double d = 2;
        double lat1 = Math.toRadians(latitude);
        double lat2 = Math.toRadians(targetLat);
        double lon1 = Math.toRadians(-longitude);
        double lon2 = Math.toRadians(-targetLon);
        double sinHalfDLat = Math.sin((lat1 - lat2) / d);
        double sinHalfDLon = Math.sin((lon1 - lon2) / d);
        MathUtil math = MathUtil.INSTANCE;
        // Haversine central angle in radians. Longitudes are negated above, which flips the sign
        // of lon2 - lon1 but leaves the distance unchanged.
        double centralAngle = d * math.asin(Math.sqrt((sinHalfDLat * sinHalfDLat) + (Math.cos(lat1) * Math.cos(lat2) * sinHalfDLon * sinHalfDLon)));
        // Equal points give bearing 0. Otherwise acos gives 0..π, and the sign of sin(lon2 - lon1)
        // picks that value or 2π minus it, so the bearing covers 0..2π.
        double bearing = centralAngle > 0.0 ? Math.sin(lon2 - lon1) < 0.0 ? math.acos((Math.sin(lat2) - (Math.sin(lat1) * Math.cos(centralAngle))) / (Math.sin(centralAngle) * Math.cos(lat1))) : 6.283185307179586d - math.acos((Math.sin(lat2) - (Math.sin(lat1) * Math.cos(centralAngle))) / (Math.sin(centralAngle) * Math.cos(lat1))) : 0;
        // Dividing by π/180 gives degrees; the angle times 6371000 gives the distance, and the
        // cast to long drops any fraction.
        return new BearingDistance(bearing / 0.017453292519943295d, (long) (centralAngle * 6371000));
    }

    public final BearingDistance bearingToSite(Site target) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(target, "target");
        return bearingToPoint(target.latitude, target.longitude);
    }
}
