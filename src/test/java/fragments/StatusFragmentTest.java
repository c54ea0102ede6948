/*
 * Robolectric tests of MainActivity's status page: its prayer, GPS and alarm child fragments, the
 * buttons that change the shown day, the calculation settings picked for a stored city from the
 * SIM country, and the GPS satellite drawing with its text alternative. Each test sets the JVM
 * default zone. boot then resets companion state, grants location and stores a place before it
 * builds MainActivity, and restoreZone puts the zone back afterwards. Results come from view
 * texts, row background colors, a private field of the moon view, and the texts and bars a view
 * draws onto a recording canvas.
 */
package fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.location.*;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.startup.InitializationProvider;

import alarm.data.City;
import alarm.data.PrayerDatabase;
import alarm.ui.*;
import com.ixranix.khaledhabbachi.qibla.MainActivity;
import com.ixranix.khaledhabbachi.qibla.R;
import com.ixranix.khaledhabbachi.qibla.view.ViewMoonPhase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.lang.reflect.Field;
import java.time.*;
import java.time.chrono.HijrahDate;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.stream.IntStream;

import static java.time.temporal.ChronoField.*;

@RunWith(RobolectricTestRunner.class)
public class StatusFragmentTest {
    /**
     * Matches the Gregorian date label, for example "Monday 01 January 2024", with English names
     * whatever the default locale.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("EEEE dd MMMM yyyy", Locale.ENGLISH);
    /**
     * Read when the test instance is created, before any test changes the zone, and restored after
     * each test.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Boots MainActivity at a stored place on a device with GPS (companion state reset). */
    public static MainActivity boot(float lat, float lon) {
        Robolectric.setupContentProvider(InitializationProvider.class, "com.ixranix.khaledhabbachi.qibla.androidx-startup");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        // Declares location hardware on the device so the app's GPS path is used.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        MainActivity.Companion.setPreferences(null);
        // Display mode 2 and reference speed 0 are reset because these companion values are static
        // and survive between tests; the GPS test later reads the display mode as 5 and 3.
        MainActivity.Companion.setDisplayMode(2);
        MainActivity.Companion.setReferenceSpeed(0);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putFloat("latitude", lat).putFloat("longitude", lon).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Draws a view on a canvas that records its texts and its round bars ("bar"). */
    public static List<String> drawn(View view) {
        List<String> out = new ArrayList<>();
        // Drawing still goes to a 400 by 400 bitmap. Only the drawText(String, float, float,
        // Paint) overload and drawRoundRect are recorded, so text drawn through other overloads is
        // missing from the list.
        view.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
            @Override public void drawText(String text, float x, float y, Paint paint) { out.add(text); }
            @Override public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) { out.add("bar"); }
        });
        return out;
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int color(MainActivity a, int id) {
        return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
    }

    private static Fragment child(MainActivity a, int id) {
        // Idling first lets pending fragment transactions commit before the child is looked up
        // inside the fragment at R.id.id_Fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.id_Fragment).getChildFragmentManager().findFragmentById(id);
    }

    @Test
    public void statusPageShowsTheDaysTimesDatesAndMoon() throws Exception {
        // On the equator, in a zone of the place's own mean time, at 11:30 local: Dhuhr is next
        int offset = Math.floorMod(690 - (int) (System.currentTimeMillis() / 60000 % 1440) + 720, 1440) - 720;
        TimeZone.setDefault(new SimpleTimeZone(offset * 60000, "place"));
        LocalDate today = LocalDate.now(ZoneOffset.ofTotalSeconds(offset * 60));
        // Mean solar time moves 4 minutes per degree, so longitude offset / 4 puts the zone on the
        // place's own mean time; 210 minutes gives 52.5°. Noon is then close to 12:00, which is
        // why Dhuhr is expected between 11:40 and 12:25.
        MainActivity a = boot(0f, offset / 4f);
        assertTrue(child(a, R.id.fr_prayer) instanceof PrayerTimesFragment);
        assertTrue(child(a, R.id.fr1) instanceof GpsStatFragment);
        assertTrue(child(a, R.id.fr_alarm) instanceof AlarmFragment);

        LocalTime dhuhr = LocalTime.parse(text(a, R.id.tvTimeDhuhr), DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH));
        assertTrue(dhuhr + "", dhuhr.isAfter(LocalTime.of(11, 40)) && dhuhr.isBefore(LocalTime.of(12, 25)));
        // The next prayer's row is green; the sunrise row is expected to have its own color, and
        // the next prayer's remaining time starts with a minus sign.
        assertEquals(0x5100ff00, color(a, R.id.dhuhrLayout));
        assertEquals(0x51edb02e, color(a, R.id.sunriseLayout));
        assertTrue(text(a, R.id.dhuhrRemaining).startsWith("-"));

        assertEquals(today.format(DAY), text(a, R.id.tv_gregorian_calendar));
        // Hijri "day month year", within two days of the Umm al-Qura calendar
        String[] hijri = text(a, R.id.tv_hijri_calendar).split(" ", 2);
        // The last space separates the month name, which may contain spaces, from the year.
        int cut = hijri[1].lastIndexOf(' ');
        // The index is 0-based, and a name missing from the array gives -1.
        int month = Arrays.asList(a.getResources().getStringArray(R.array.hijri_months)).indexOf(hijri[1].substring(0, cut));
        HijrahDate h = HijrahDate.from(today);
        // Both dates become approximate day counts, (year * 12 + month) * 29.53 + day, with
        // HijrahDate's 1-based month shifted down by one. A one-day difference passes the 2.5-day
        // tolerance and a one-month difference of 29.53 fails.
        assertEquals((h.get(YEAR) * 12 + h.get(MONTH_OF_YEAR) - 1) * 29.53 + h.get(DAY_OF_MONTH),
                (Integer.parseInt(hijri[1].substring(cut + 1)) * 12 + month) * 29.53 + Integer.parseInt(hijri[0]), 2.5);

        // Moon: lit fraction near the mean-phase value of that day; its times as hh:mm
        Field phase = ViewMoonPhase.class.getDeclaredField("moonPhase");
        // moonPhase is private, so it is read by reflection.
        phase.setAccessible(true);
        // Days since a fixed reference, kept in hundredths and wrapped modulo 29.53059 days, the
        // same period used in the next line.
        double age = Math.floorMod(today.toEpochDay() * 100 + 244058750 - 245155010, 2953059) / 100.0;
        // The lit fraction (1 - cos(2π·age / 29.53059)) / 2 gives 0 at age 0 and 1 at age 14.765;
        // the view's value may differ by 0.12.
        assertEquals((1 - Math.cos(2 * Math.PI * age / 29.53059)) / 2, phase.getDouble(a.findViewById(R.id.iv_moon_phase)), 0.12);
        for (int id : new int[]{R.id.tv_moonrise, R.id.tv_moon_phase, R.id.tv_moonset}) {
            assertTrue(text(a, id).matches("\\d\\d:\\d\\d .*"));
        }
    }

    @Test
    public void dayButtonsMoveTheShownDay() {
        TimeZone.setDefault(new SimpleTimeZone(3 * 3600000, "Mecca"));
        MainActivity a = boot(21.4225f, 39.8262f);
        LocalDate today = LocalDate.now(ZoneOffset.ofHours(3));
        int[] rows = {R.id.fajrLayout, R.id.sunriseLayout, R.id.dhuhrLayout, R.id.asrLayout, R.id.maghribLayout, R.id.ishaaLayout};
        a.findViewById(R.id.ivNext).performClick();
        assertEquals(today.plusDays(1).format(DAY), text(a, R.id.tv_gregorian_calendar));
        // On a day other than today every row has the transparent white background, with no
        // next-prayer color.
        assertTrue(IntStream.of(rows).allMatch(id -> color(a, id) == 0x00ffffff)); // no highlight on another day
        a.findViewById(R.id.ivPrevious).performClick();
        a.findViewById(R.id.ivPrevious).performClick();
        assertEquals(today.minusDays(1).format(DAY), text(a, R.id.tv_gregorian_calendar));
        a.findViewById(R.id.ivFirstPage).performClick();
        assertEquals(today.format(DAY), text(a, R.id.tv_gregorian_calendar));
        assertTrue(IntStream.of(rows).anyMatch(id -> color(a, id) == 0x5100ff00));
        // The date changes while another day is shown: back on today, then at a tick, it follows
        ZoneOffset away = ZoneOffset.ofHours(LocalTime.now(ZoneOffset.ofHours(3)).getHour() < 13 ? -11 : 14);
        a.findViewById(R.id.ivNext).performClick();
        TimeZone.setDefault(new SimpleTimeZone(away.getTotalSeconds() * 1000, "away"));
        a.findViewById(R.id.ivFirstPage).performClick();
        // The first-page button takes today from the current default zone, not from the day the
        // page was opened on.
        assertEquals(LocalDate.now(away).format(DAY), text(a, R.id.tv_gregorian_calendar));
        TimeZone.setDefault(new SimpleTimeZone(3 * 3600000, "Mecca"));
        // A time tick while today is shown makes the page follow the zone's date back to Mecca's
        // today.
        a.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(today.format(DAY), text(a, R.id.tv_gregorian_calendar));
        // Going back stops 1112 days before today
        PrayerTimesFragment prayer = (PrayerTimesFragment) child(a, R.id.fr_prayer);
        prayer.setDayOffset(-1112);
        // The offset is already at -1112, and pressing previous leaves it there.
        a.findViewById(R.id.ivPrevious).performClick();
        assertEquals(-1112, prayer.getDayOffset());
    }

    @Test
    public void simCountryChoosesTheMethodsForACityWithoutCode() {
        Application app = RuntimeEnvironment.getApplication();
        // A city stored with id 7 and selected through idCity below; it lets the SIM country "pk"
        // decide the settings.
        new PrayerDatabase(app).saveCity(new City(7, "Karachi", "Pakistan", "Sindh", "", 24.86f, 67.0f, -1));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putLong("idCity", 7).commit();
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("pk");
        boot(24.86f, 67.0f);
        assertEquals("27", prefs.getString("prayer_calculation_method", ""));
        // "4" is the Asr value the settings screen shows as Hanafi.
        assertEquals("4", prefs.getString("Al_Asr_Juristic_Method", ""));
    }

    @Test
    public void gpsPartShowsReportedSatellitesAndSwapsToTextOnTap() {
        MainActivity a = boot(-33.8688f, -70.6693f);
        LocationManager lm = a.getSystemService(LocationManager.class);
        // Two fixes, 2 seconds apart on the looper; each latitude is shifted by accuracy / 10000
        // degrees, so the last fix is at -33.8703.
        for (float accuracy : new float[]{5, 15}) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(-33.8688 - accuracy / 10000);
            fix.setLongitude(-70.6693);
            fix.setAccuracy(accuracy);
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        GnssStatus.Builder status = new GnssStatus.Builder();
        // Each row is satellite number, carrier-to-noise value and used-in-fix flag: 7 and 12 are
        // heard and used, 30 has 0 and is unused.
        for (int[] s : new int[][]{{7, 35, 1}, {12, 20, 1}, {30, 0, 0}}) {
            status.addSatellite(GnssStatus.CONSTELLATION_GPS, s[0], s[1], 40, 90, true, true, s[2] == 1, false, 0, false, 0);
        }
        shadowOf(lm).simulateGnssStatus(status.build());
        shadowOf(Looper.getMainLooper()).idle();
        // One signal bar and label per satellite heard (cn0 > 0)
        List<String> bars = drawn(a.findViewById(R.id.gpsstatTextView));
        assertEquals(2, bars.stream().filter("bar"::equals).count());
        // The labels are the satellite numbers and the signal values as floats; the unheard 30 is
        // not drawn.
        assertTrue(bars.containsAll(Arrays.asList("7", "12", "35.0", "20.0")) && !bars.contains("30"));
        assertTrue(drawn(a.findViewById(R.id.GpsStatusViewMain)).containsAll(Arrays.asList("2/3", "±10 m")));

        a.findViewById(R.id.gpsstatTextView).performClick();
        assertTrue(child(a, R.id.fr1) instanceof GpsTextFragment);
        assertEquals(5, MainActivity.Companion.getDisplayMode());
        // The latitude comes from the last fix: 0.8703° is 52.218', which is 52' and 13". The
        // longitude 0.6693° is 40.158', which is 40' and 9".
        assertEquals("33°52'13\" S 70°40'9\" W 100 m 2/3 10 m", text(a, R.id.tvLatitude) + " " + text(a, R.id.tvLongitude)
                + " " + text(a, R.id.tvAltitude) + " " + text(a, R.id.tvSatellites) + " " + text(a, R.id.tvError));
        assertTrue(text(a, R.id.tvDeclination).matches("-?\\d+\\.\\d°"));
        // A status page built in text mode starts with the text view
        a.chongeToStatus(a.findViewById(R.id.id_Fragment));
        assertTrue(child(a, R.id.fr1) instanceof GpsTextFragment);
        child(a, R.id.fr1).requireView().performClick();
        assertTrue(child(a, R.id.fr1) instanceof GpsStatFragment);
        // Tapping the text view returns to the drawing and sets mode 3.
        assertEquals(3, MainActivity.Companion.getDisplayMode());
    }
}
