/*
 * Checks PrayerCalculator's daily times against fixed values and against SolarCalculator. hours
 * turns each returned calendar into hours after the start of the given Julian day, and assertTimes
 * compares the chosen slots within a tolerance. The @Before step installs test shared preferences
 * through MainActivity.Companion and turns "adjust_prayer" off, so the checks see unadjusted
 * times. The London test reads slot 0 as Fajr and slot 6 as Isha, for every estimation code from 0
 * to 9.
 */
package app.astro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixranix.khaledhabbachi.qibla.MainActivity;

import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrayerCalculatorTest {
    private static final double DEC16 = AstroUtils.toJulianDay(2026, 12, 16, 0, 0, 0, 0.0);

    @Before
    public void preferences() {
        MainActivity.Companion.setPreferences(RuntimeEnvironment.getApplication().getSharedPreferences("test", 0));
        MainActivity.STATE.getAppPreferences().edit().putBoolean("adjust_prayer", false).commit();
    }

    private static double[] hours(double jd, double lat, double lon, double tz, int method, int fajrEst, int ishaEst) {
        // Site takes latitude, longitude and time zone first. The two estimation codes are packed
        // into a two-byte array, Fajr first and then Isha.
        GregorianCalendar[] c = new PrayerCalculator(jd, new Site(lat, lon, tz, 0, 31, 1010), (byte) method, new byte[] {(byte) fajrEst, (byte) ishaEst}).getCalendars();
        double[] h = new double[c.length];
        for (int i = 0; i < c.length; i++) {
            // Each time is measured from the calendar of jd itself; a slot 5.5 hours after the day
            // starts gives 5.5.
            h[i] = (c[i].getTimeInMillis() - AstroUtils.julianDayToGregorian(jd).getTimeInMillis()) / 3600000.0;
        }
        return h;
    }

    private static void assertTimes(double[] expected, double[] actual, int... slots) {
        for (int i = 0; i < slots.length; i++) {
            // The tolerance is 2/60 of an hour, or two minutes. expected[i] is matched against the
            // slot named by slots[i], not against actual[i].
            assertEquals("slot " + slots[i], expected[i], actual[slots[i]], 2 / 60.0);
        }
    }

    @Test
    public void meccaAndDelhiTimes() {
        double[] mecca = hours(DEC16, 21.4225, 39.8262, 3, 25, 0, 0);
        // Slot 4 is skipped here; the next line only requires it to come more than half an hour
        // after slot 3.
        assertTimes(new double[] {5 + 29 / 60.0, 6 + 51 / 60.0, 12 + 16 / 60.0, 15 + 20 / 60.0, 17 + 41 / 60.0, 19 + 11 / 60.0}, mecca, 0, 1, 2, 3, 5, 6);
        assertTrue(mecca[4] > mecca[3] + 0.5);
        assertTimes(new double[] {5 + 42 / 60.0, 7 + 7 / 60.0, 12 + 18 / 60.0, 15 + 8 / 60.0, 17 + 27 / 60.0, 18 + 51 / 60.0},
                hours(DEC16, 28.6139, 77.2090, 5.5, 27, 0, 0), 0, 1, 2, 3, 5, 6);
    }

    @Test
    public void londonSummerEstimations() {
        double jd = AstroUtils.toJulianDay(2026, 6, 21, 0, 0, 0, 0.0);
        SolarCalculator sun = new SolarCalculator();
        double[] raw = sun.calculateTimes(jd, 51.5074, -0.1278, 1, (short) 31, (short) 1010, (short) 0, -18, -17);
        double rise = raw[1], set = raw[5], day = set - rise, night = 24 - day;
        // Estimation code 1 is expected to match the same day computed at latitude 48.5 instead of
        // London's.
        double[] fixed = sun.calculateTimes(jd, 48.5, -0.1278, 1, (short) 31, (short) 1010, (short) 0, -18, -17);
        double jan0 = AstroUtils.toJulianDay(2026, 1, 0, 0, 0, 0, 0.0);
        // Code 2 expects the raw time taken on a day number derived from the latitude and the
        // angle; Isha uses -17 in place of -18.
        double fajrDay = jan0 + Math.floor(Math.acos(-(90 - 51.5074 - 18) / 23.45) * 58.0915542285418 - 10) - 1;
        double ishaDay = jan0 + Math.floor(Math.acos(-(90 - 51.5074 - 17) / 23.45) * 58.0915542285418 - 10) - 1;
        double goodFajr = sun.calculateTimes(fajrDay, 51.5074, -0.1278, 1, (short) 31, (short) 1010, (short) 0, -18, -17)[0];
        double goodIsha = sun.calculateTimes(ishaDay, 51.5074, -0.1278, 1, (short) 31, (short) 1010, (short) 0, -18, -17)[6];
        // On this midsummer day the raw Fajr and Isha slots must sum to exactly zero, which is the
        // case the estimation codes fill.
        assertEquals(0.0, raw[0] + raw[6], 0.0);
        // Codes 3 to 8 put Fajr a fraction of the night or the day before sunrise, or one hour
        // before it. Codes 0 and 9 expect 0. For example, code 7 is sunrise minus half the night.
        double[] fajr = {0, fixed[0], goodFajr, rise - night / 3, rise - day / 3, rise - night / 7, rise - day / 7, rise - night / 2, rise - 1, 0};
        // For Isha, code 9 adds a third of the time from sunset to midnight.
        double[] isha = {0, fixed[6], goodIsha, set + night / 3, set + day / 3, set + night / 7, set + day / 7, set + night / 2, set + 1, set + (24 - set) / 3};
        for (int est = 0; est <= 9; est++) {
            // Method 21 is run with the same code for Fajr and Isha, with a one-minute tolerance.
            double[] h = hours(jd, 51.5074, -0.1278, 1, 21, est, est);
            assertEquals("Fajr " + est, fajr[est], h[0], 1 / 60.0);
            assertEquals("Isha " + est, isha[est], h[6], 1 / 60.0);
        }
    }

    @Test
    public void methodFiveRow() {
        double[] h = hours(DEC16, 24.4539, 54.3773, 4, 5, 0, 0);
        // For method 5, Fajr must match the raw solar time at -16.5.
        double[] raw = new SolarCalculator().calculateTimes(DEC16, 24.4539, 54.3773, 4, (short) 31, (short) 1010, (short) 0, -16.5f, 0);
        assertEquals(raw[0], h[0], 1 / 60.0);
        // Isha (slot 6) must fall 1.5 hours after slot 9.
        assertEquals(h[9] + 1.5, h[6], 1 / 60.0);
    }
}
