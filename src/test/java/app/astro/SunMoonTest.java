/*
 * Checks LunarDate's Hijri conversion and the sun and moon values from SunMoonInfo and
 * MoonTimeCalculator at Mecca's coordinates against fixed values. Plain JUnit is enough here, and
 * each check builds its own object from a Julian day.
 */
package app.astro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SunMoonTest {
    private static final double DEC16 = AstroUtils.toJulianDay(2026, 12, 16, 0, 0, 0, 0.0);

    @Test
    public void hijriDates() {
        LunarDate rajab = new LunarDate(DEC16, 3, 17);
        assertEquals(1448, rajab.getYear());
        assertEquals(7, rajab.getMonth());
        // Day values are allowed to be off by one, in either direction.
        assertEquals(7, rajab.getDay(), 1);
        LunarDate ramadan = new LunarDate(AstroUtils.toJulianDay(2027, 2, 8, 0, 0, 0, 0.0), 3, 17);
        assertEquals(9, ramadan.getMonth());
        assertEquals(1, ramadan.getDay(), 1);
        // On or before the sighting day the month steps back, into the year before from Muharram
        assertEquals("1443/12/30", ymd(new LunarDate(AstroUtils.toJulianDay(2022, 7, 29, 0, 0, 0, 0.0), 3, 17)));
        // A different pair of trailing arguments is used here, -5 and 20, and an exact
        // year/month/day is still expected.
        assertEquals("1447/11/29", ymd(new LunarDate(AstroUtils.toJulianDay(2026, 5, 17, 0, 0, 0, 0.0), -5, 20)));
    }

    private static String ymd(LunarDate d) {
        return d.getYear() + "/" + d.getMonth() + "/" + d.getDay();
    }

    @Test
    public void sunAndMoonAtMecca() {
        double noon = AstroUtils.toJulianDay(2026, 12, 16, 12, 0, 0, 0.0);
        assertEquals(0.43, new SunMoonInfo(noon, 21.4225, 39.8262, 0, AstroUtils.estimateDeltaT(noon)).getIllumination(), 0.03);
        // The time is set to the expected noon transit at Mecca, so the sun's position should have
        // a longitude close to 180.
        double transit = AstroUtils.toJulianDay(2026, 12, 16, 12, 16, 0, 3.0);
        GeoPoint sun = new SunMoonInfo(transit, 21.4225, 39.8262, 0, AstroUtils.estimateDeltaT(transit)).getSunPosition();
        assertEquals(45.2, sun.getLatitude(), 0.5);
        assertEquals(180, sun.getLongitude(), 1);
        // The three moon times are compared in hours, with a ten-minute tolerance.
        double[] moon = new MoonTimeCalculator().calculate(DEC16, 21.4225, 39.8262, 3, 25, 1010, 0, true);
        assertEquals(11 + 47 / 60.0, moon[0], 10 / 60.0);
        assertEquals(17 + 50 / 60.0, moon[1], 10 / 60.0);
        assertEquals(23 + 58 / 60.0, moon[2], 10 / 60.0);
    }
}
