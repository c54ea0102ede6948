/*
 * Robolectric tests of the MyAlarm receiver: scheduling the active rows, rescheduling at boot, the
 * notification with sound or vibration when an alarm fires, and the reminder texts. setUp pins the
 * device to UTC and stores Apia with zone 13.00. Expected times come from PrayerCalculator for the
 * same place, so trigger times compare to the millisecond. Alarms are read from the shadow
 * AlarmManager by request code: row id × 100 plus a prayer slot, and -1 for the reschedule.
 */
package com.ixranix.khaledhabbachi.qibla.alerts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.startup.InitializationProvider;

import com.ixranix.khaledhabbachi.qibla.MainActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.*;

import alarm.data.*;
import app.astro.*;

@RunWith(RobolectricTestRunner.class)
public class MyAlarmTest {
    // Apia with zone +13 and the device clock on UTC: the UTC day's prayers fall at local hours past
    // 24, so all of them lie ahead whatever the wall clock says.
    private static final float LAT = -13.83f, LON = -171.77f;
    // calendars index per alarm type (Asr: the stored juristic method, "3" by default)
    private static final int[] INDEX = {-1, 0, 1, 2, 3, 5, 6};
    /**
     * Kept so tearDown can restore the zone after setUp forces UTC.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();
    private PrayerDatabase db;

    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        MainActivity.Companion.setPreferences(null);
        MainActivity.Companion.setArabicLocale(false);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("idCity", 9).putString("time_zone", "13.00").commit();
        db = new PrayerDatabase(app);
        db.saveCity(new City(9, "Apia", "Samoa", "Apia", "WS", LAT, LON, -1));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int insert(String name, int type, int minutes) {
        return db.insertAlarm(new Alarm(-1, name, type, minutes, 2, 0, true)).intValue();
    }

    private Intent alarm(int id) {
        return new Intent(app, MyAlarm.class).putExtra("id", id);
    }

    private static GregorianCalendar[] today() {
        return day(0, LON, 13.0);
    }

    private static GregorianCalendar[] day(int plus, float lon, double zone) {
        // The Julian day is the current UTC date, and plus shifts it by whole days, as the
        // next-day check uses.
        double jd = AstroUtils.calendarDateToJulianDay(new GregorianCalendar(TimeZone.getTimeZone("UTC")));
        return new PrayerCalculator(jd + plus, new Site(LAT, lon, zone, 0, 25, 1010), (byte) 21, new byte[] {0, 0}).getCalendars();
    }

    private Iterable<ScheduledAlarm> alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    // the seeded rows (id i: type i + 1, no offset), the given ones and the reschedule after the last
    private void assertScheduled(GregorianCalendar[] c, Map<Integer, Long> expected) {
        // Seeded row i has type i + 1 and reads calendar INDEX[i + 1]; type 0 has no single index
        // and takes one alarm per slot 1 to 6.
        for (int i = 0; i < 6; i++) expected.put(i * 100, c[INDEX[i + 1]].getTimeInMillis());
        // The reschedule is one minute after the latest alarm: in the first test Dua's slot 6,
        // Isha + 900000, is latest, so it lands at Isha + 960000.
        expected.put(-1, expected.values().stream().max(Long::compare).get() + 60000);
        assertEquals(expected, scheduled());
    }

    private Map<Integer, Long> scheduled() {
        Map<Integer, Long> set = new TreeMap<>();
        // The whole map is compared with the expected one, so an extra, missing or mistimed alarm
        // fails.
        for (ScheduledAlarm a : alarms()) set.put(shadowOf(a.operation).getRequestCode(), a.triggerAtTime);
        return set;
    }

    // Robolectric keeps the one Intent MyAlarm reuses for every alarm; the system copies it at
    // getBroadcast, when its "id" is the request code.
    private void fire(int requestCode) {
        for (ScheduledAlarm a : alarms()) {
            if (shadowOf(a.operation).getRequestCode() == requestCode) {
                send(new Intent(shadowOf(a.operation).getSavedIntent()).putExtra("id", requestCode));
            }
        }
    }

    private Notification notification() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(7);
    }

    private String shown() {
        // Channel, title and text are joined with bars so one string compares all three; null once
        // notification 7 is gone.
        Notification n = notification();
        return n == null ? null : n.getChannelId() + "|" + n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|"
                + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    @Test
    public void idMinusOneSetsAlarmsAtTheTimesOfTheActiveRows() {
        int quran = insert("Quran", 5, -10), dua = insert("Dua", 0, 15);
        // The inactive row must not be scheduled, so expected lists only active rows.
        db.setAlarmActive(insert("Off", 3, 5), false);
        send(alarm(-1));
        GregorianCalendar[] c = today();
        Map<Integer, Long> expected = new TreeMap<>();
        // Quran sits 10 minutes (600000 ms) before index 5; Dua adds 15 minutes (900000 ms) to
        // each of its six slots.
        expected.put(quran * 100, c[5].getTimeInMillis() - 600000);
        for (int i = 1; i <= 6; i++) expected.put(dua * 100 + i, c[INDEX[i]].getTimeInMillis() + 900000);
        assertScheduled(c, expected);
    }

    @Test
    public void bootCompletedSchedulesAgain() {
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertScheduled(today(), new TreeMap<>());
    }

    @Test
    public void withNoAlarmNothingIsSetAndWithTodaysPassedTomorrowsAre() {
        for (int i = 0; i < 6; i++) db.setAlarmActive(i, false);
        send(alarm(-1));
        assertEquals(Map.of(), scheduled());
        // a place, on UTC like the device, where Dhuhr falls in this hour: Fajr has passed, Isha lies ahead
        float lon = 15 * (11.5f - new GregorianCalendar().get(Calendar.HOUR_OF_DAY));
        // 15 degrees per hour: at 09 UTC the longitude is 15 × 2.5 = 37.5, so local noon falls
        // near 09:30, within the current hour.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("idCity", -1).putFloat("latitude", LAT)
                .putFloat("longitude", lon).putString("time_zone", "0.00").commit();
        db.setAlarmActive(0, true);
        // Only row 0 is active, and with today's time past it is set at the next day's index 0
        // time.
        send(alarm(-1));
        long fajr = day(1, lon, 0)[0].getTimeInMillis();
        assertEquals(Map.of(0, fajr, -1, fajr + 60000), scheduled());
    }

    @Test
    public void savingACityLeavesNoCursorOpen() {
        // Errors are counted before and after, so only leaks from saveCity count.
        int open = ShadowCloseGuard.getErrors().size();
        db.saveCity(new City(10, "Suva", "Fiji", "Suva", "FJ", -18.14f, 178.44f, -1));
        assertEquals(open, ShadowCloseGuard.getErrors().size());
    }

    @Test
    public void deliveredAlarmNotifiesWithAthanOrVibrationUntilStopped() throws Exception {
        send(alarm(-1));
        fire(500);
        // Request 500 is seeded row 5, type 6, read at index 6; the athan starts playing with the
        // notification.
        assertEquals("ixranix|Isha  " + AstroUtils.formatTimeOfDay(today()[6].getTimeInMillis(), app) + "|Isha at Apia", shown());
        assertTrue(MyAlarm.Companion.getPlayer().isPlaying());
        // The first action stops the sound and removes the notification.
        notification().actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MyAlarm.Companion.getPlayer().isPlaying());
        assertNull(shown());

        // Row 1 vibrates instead; opening MainActivity from the content intent stops the
        // vibration.
        fire(100);
        assertTrue(shadowOf(MyAlarm.Companion.getVibrator()).isVibrating());
        Intent open = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.setupContentProvider(InitializationProvider.class, "com.ixranix.khaledhabbachi.qibla.androidx-startup");
        Robolectric.buildActivity(MainActivity.class, open).setup();
        assertFalse(shadowOf(MyAlarm.Companion.getVibrator()).isVibrating());
    }

    @Test
    public void reminderTextsGiveTheOffsetAndThePrayerOfTheirSlot() {
        int quran = insert("Quran", 5, -10), dua = insert("Dua", 0, 15);
        send(alarm(quran * 100));
        assertEquals("ixranix|Quran|10 minutes before Maghrib", shown());
        send(alarm(dua * 100 + 3));
        assertEquals("ixranix|Dua|15 minutes after Dhuhr", shown());
        // an "every prayer" row needs a prayer slot, a single row none
        send(new Intent(app, MyAlarm.class).setAction("khaled"));
        // The action-only intent with no id, this slotless type 0 row and the slotted single row
        // below each leave no notification.
        send(alarm(dua * 100));
        send(alarm(quran * 100 + 3));
        assertNull(shown());
    }
}
