/*
 * Samples sun and moon positions at each whole hour of the current local day and reports the local
 * magnetic declination. collectHourly builds one SunMoonInfo per hour and appends to the caller's
 * lists only those positions whose latitude field is positive. The lists are not cleared first, so
 * each grows by 0 to 24 entries per call.
 */
package app.astro;

import android.hardware.GeomagneticField;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public final class HourlyEphemeris {

    public final void collectHourly(List<GeoPoint> resSun, List<GeoPoint> resMoon, double latitude, double longitude, double altitude) {

        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(resSun, "resSun");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(resMoon, "resMoon");

        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        for (int i = 0; i < 24; i++) {
            // Each pass moves today's calendar to the start of hour i.
            gregorianCalendar.set(Calendar.HOUR_OF_DAY, i);
            gregorianCalendar.set(Calendar.MINUTE, 0);
            gregorianCalendar.set(Calendar.SECOND, 0);
            // The date stays today's because only hour, minute and second are changed on the
            // calendar created at the start of the call.
            double jDate = AstroUtils.calendarToJulianDay(gregorianCalendar);
            double deltaT = AstroUtils.estimateDeltaT(jDate);
            SunMoonInfo sunMoonInfo = new SunMoonInfo(jDate, latitude, longitude, altitude, deltaT);
            GeoPoint sunPosition = sunMoonInfo.getSunPosition();
            GeoPoint moonPosition = sunMoonInfo.getMoonPosition();
            if (sunPosition.getLatitude() > 0.0d) {
                resSun.add(sunPosition);
            }
            if (moonPosition.getLatitude() > 0.0d) {
                resMoon.add(moonPosition);
            }
        }
    }

    public final float getMagneticDeclination(double latitude, double longitude, double altitude) {
        // Android's GeomagneticField gives the declination in degrees for the current instant; the
        // coordinates are narrowed to float first.
        return new GeomagneticField((float) latitude, (float) longitude, (float) altitude, new Date().getTime()).getDeclination();
    }
}
