package app.astro;

/**
 * Only latitude and longitude feed the bearing methods; the other fields are stored and read back.
 */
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
        this(lat, lon, 0.0, 0, 0, 0, 60, null);
    }

    // bits of the mask select which arguments take their default values
    public Site(double lat, double lon, double tzone, int alt, int temp, int press, int defaults, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Mask bits 4, 8, 16 and 32 replace tzone, alt, temp and press with Math.round(lon / 15),
        // 0, 10 and 1010. Mask 60 replaces all four, so lon 39.826203 gives tzone 3. The marker is
        // never read.
        this(lat, lon, (defaults & 4) != 0 ? Math.round(lon / 15) : tzone, (defaults & 8) != 0 ? 0 : alt, (defaults & 16) != 0 ? 10 : temp, (defaults & 32) != 0 ? 1010 : press);
    }

    /**
     * Stored as int but narrowed to short, so values outside -32768..32767 wrap.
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
        double toRadians = Math.toRadians(latitude);
        double toRadians2 = Math.toRadians(targetLat);
        // Both longitudes are negated, so the sign test below works on the negated longitude
        // difference.
        double toRadians3 = Math.toRadians(-longitude);
        double toRadians4 = Math.toRadians(-targetLon);
        double sin = Math.sin((toRadians - toRadians2) / d);
        double sin2 = Math.sin((toRadians3 - toRadians4) / d);
        MathUtil plugin = MathUtil.INSTANCE;
        // Haversine central angle in radians, in the range 0..π.
        double asin = d * plugin.asin(Math.sqrt((sin * sin) + (Math.cos(toRadians) * Math.cos(toRadians2) * sin2 * sin2)));
        // Equal points give bearing 0. Otherwise acos gives 0..π, and the sign of sin(toRadians4 -
        // toRadians3) picks that value or 2π minus it, so the bearing covers 0..2π.
        double asin2 = asin > ((double) 0) ? Math.sin(toRadians4 - toRadians3) < ((double) 0) ? plugin.acos((Math.sin(toRadians2) - (Math.sin(toRadians) * Math.cos(asin))) / (Math.sin(asin) * Math.cos(toRadians))) : 6.283185307179586d - plugin.acos((Math.sin(toRadians2) - (Math.sin(toRadians) * Math.cos(asin))) / (Math.sin(asin) * Math.cos(toRadians))) : 0;
        // Dividing by π/180 gives degrees. Meters are the central angle times 6371000, truncated
        // toward zero.
        return new BearingDistance(asin2 / 0.017453292519943295d, (long) (asin * 6371000));
    }

    /**
     * Same computation as bearingToPoint, using the target's coordinates. The target must not be
     * null.
     */
    public final BearingDistance bearingToSite(Site target) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(target, "target");
        double d = 2;
        double toRadians = Math.toRadians(latitude);
        double toRadians2 = Math.toRadians(target.latitude);
        double toRadians3 = Math.toRadians(-longitude);
        double toRadians4 = Math.toRadians(-target.longitude);
        double sin = Math.sin((toRadians - toRadians2) / d);
        double sin2 = Math.sin((toRadians3 - toRadians4) / d);
        MathUtil plugin = MathUtil.INSTANCE;
        double asin = d * plugin.asin(Math.sqrt((sin * sin) + (Math.cos(toRadians) * Math.cos(toRadians2) * sin2 * sin2)));
        double asin2 = asin > ((double) 0) ? Math.sin(toRadians4 - toRadians3) < ((double) 0) ? plugin.acos((Math.sin(toRadians2) - (Math.sin(toRadians) * Math.cos(asin))) / (Math.sin(asin) * Math.cos(toRadians))) : 6.283185307179586d - plugin.acos((Math.sin(toRadians2) - (Math.sin(toRadians) * Math.cos(asin))) / (Math.sin(asin) * Math.cos(toRadians))) : 0;
        return new BearingDistance(asin2 / 0.017453292519943295d, (long) (asin * 6371000));
    }
}
