/*
 * Robolectric tests that open each settings screen of PrefActivity from MainActivity's menu and
 * change preferences through the real list rows and dialogs. They then check the summaries, and
 * also the times MainActivity shows after it resumes. boot stores a fixed place and zone before
 * every test and starts MainActivity. The static helpers open, tap, choose and back then make one
 * round trip and need that order: open stops MainActivity, and back destroys PrefActivity and
 * restarts MainActivity. Static fields hold the controllers and preferences the helpers share.
 */
package com.ixranix.khaledhabbachi.qibla.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.ixranix.khaledhabbachi.qibla.MainActivity;
import com.ixranix.khaledhabbachi.qibla.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PrefActivityTest {
    /**
     * Built by boot for each test; open pauses and stops it and back restarts and resumes it, so
     * the helpers expect it in that state.
     */
    public static ActivityController<MainActivity> main;
    /**
     * Set by open and destroyed by back; before a test's first open it still refers to an earlier
     * test's activity or is null.
     */
    static ActivityController<PrefActivity> pref;
    public static SharedPreferences prefs;
    /**
     * JVM-wide defaults saved by boot and put back by restore, so later tests don't inherit the +3
     * zone.
     */
    static TimeZone zone;
    static Locale locale;

    /** Mecca, the automatic switches off, zone +3; MainActivity started as the start command does. */
    @Before
    public void boot() {
        zone = TimeZone.getDefault();
        locale = Locale.getDefault();
        // The default zone is set to +3, the same as the stored "3.00" offset below.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Riyadh"));
        // Creates the androidx startup provider so its initializers have run before MainActivity
        // is built.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.ixranix.khaledhabbachi.qibla.androidx-startup");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        // Static companion state outlives a single test, so it is cleared here before MainActivity
        // is built again.
        MainActivity.Companion.setPreferences(null);
        MainActivity.Companion.setCityId(-1);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Automatic calculation and automatic zone are off, so the method, Asr rule and zone that
        // the tests change come from these settings; commit writes them before the activity reads
        // them.
        prefs.edit().putFloat("latitude", 21.4225f).putFloat("longitude", 39.8262f).putBoolean("auto_prayer_calculation", false)
                .putBoolean("auto_time_zone", false).putString("time_zone", "3.00").commit();
        // setup runs create, start and resume; idling the main looper runs posted work so the
        // prayer rows are filled before a test reads them.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    /** Picks the menu item, checks the "key" it sends and shows PrefActivity in front of MainActivity. */
    public static PreferenceFragment open(int item, int key) {
        // The shadow records the intent instead of starting the activity, so the test can check
        // its "key" extra and build PrefActivity from it itself.
        main.get().onContextItemSelected(new RoboMenuItem(item));
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // The tests use key 0 for the general screen, 1 for salat, 2 for the calendar and 3 for
        // adjustments; an intent without the extra gives -1 and fails here.
        assertEquals(key, intent.getIntExtra("key", -1));
        // MainActivity is paused and stopped as when the settings cover it; back depends on this
        // to restart it.
        main.pause().stop();
        pref = Robolectric.buildActivity(PrefActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) pref.get().getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the preference's row in the screen's list; returns the dialog it opens. */
    public static AlertDialog tap(PreferenceFragment f, String key) {
        // Rows are matched by identity with the Preference object. For a key with no row nothing
        // is clicked, and getLatestDialog then returns whatever dialog opened last, possibly from
        // an earlier tap.
        ListView list = f.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i) == f.findPreference(key)) list.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Chooses the entry with this value in a list preference's dialog. */
    public static void choose(PreferenceFragment f, String key, String value) {
        // findIndexOfValue gives -1 for a value missing from the entry values, so value must be
        // one of them, such as "4" for the method.
        int index = ((ListPreference) f.findPreference(key)).findIndexOfValue(value);
        shadowOf(tap(f, key)).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Leaves the settings; MainActivity resumes and rebuilds its page. */
    public static void back() {
        // Only after PrefActivity is fully torn down does MainActivity run its restart and resume,
        // where the page is built again from the changed preferences.
        pref.pause().stop().destroy();
        main.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(int id) {
        return ((TextView) main.get().findViewById(id)).getText().toString();
    }

    static String summary(PreferenceFragment f, String key) {
        return String.valueOf(f.findPreference(key).getSummary());
    }

    /** Minutes of the day of the time shown at the end of the text ("hh:mm a" or "kk:mm"). */
    static int minutes(String s) {
        // Reads only the time at the end of the text; hours are taken modulo 12 and 12 is added
        // for " PM". For example "12:30 PM" gives (0 + 12) * 60 + 30 = 750, and "12:15 AM" gives
        // 15.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d\\d):(\\d\\d)( [AP]M)?$").matcher(s);
        if (!m.find()) throw new AssertionError(s);
        return (Integer.parseInt(m.group(1)) % 12 + (" PM".equals(m.group(3)) ? 12 : 0)) * 60 + Integer.parseInt(m.group(2));
    }

    @Test
    public void generalScreenShowsTheLanguage() {
        // findPreference gives null for a missing key, so the loop's getKey throws unless all
        // three preferences exist.
        PreferenceFragment f = open(R.id.nav_manage, 0);
        assertEquals("System default", summary(f, "app_language"));
        for (String key : new String[]{"Numbers_locale", "HIDE_STATUS_BAR", "KEEP_SCREEN_ON"})
            assertEquals(key, f.findPreference(key).getKey());
    }

    @Test
    public void salatScreenMethodAndHanafiAsrChangeTheTimes() {
        String fajr = text(R.id.tvTimeFajr), asr = text(R.id.tvTimeAsr);
        PreferenceFragment f = open(R.id.nav_prayer_calculation_method, 1);
        assertEquals("Muslim World League", summary(f, "prayer_calculation_method"));
        // The zone summary comes from the stored "3.00" offset written in boot.
        assertEquals("UTC+03:00", summary(f, "time_zone"));
        choose(f, "prayer_calculation_method", "4");
        // The Asr value "4" is shown as Hanafi, a rule that puts Asr later; the assertion after
        // back expects it to be more than 20 minutes later than before.
        choose(f, "Al_Asr_Juristic_Method", "4");
        assertEquals("Egyptian General Authority of Survey", summary(f, "prayer_calculation_method"));
        assertEquals("Hanafi", summary(f, "Al_Asr_Juristic_Method"));
        back();
        // The method change must move Fajr.
        assertNotEquals(fajr, text(R.id.tvTimeFajr));
        assertTrue(minutes(text(R.id.tvTimeAsr)) > minutes(asr) + 20);
    }

    @Test
    public void calendarScreenTimeZoneAndHijriCorrectionChangeThePage() {
        String dhuhr = text(R.id.tvTimeDhuhr), hijri = text(R.id.tv_hijri_calendar);
        PreferenceFragment f = open(R.id.timezone_calendar, 2);
        assertEquals("Hijri date correction ( 0 )", summary(f, "hijri_calendar"));
        // Moving the zone from +3 to +5 makes the same Dhuhr instant show two hours later, so the
        // difference checked after back is 120 minutes.
        choose(f, "time_zone", "5.00");
        choose(f, "hijri_calendar", "1");
        assertEquals("UTC+05:00", summary(f, "time_zone"));
        assertEquals("Hijri date correction ( 1 )", summary(f, "hijri_calendar"));
        back();
        assertEquals(120, minutes(text(R.id.tvTimeDhuhr)) - minutes(dhuhr));
        // The correction of one day must change the Hijri text.
        assertNotEquals(hijri, text(R.id.tv_hijri_calendar));
    }

    @Test
    public void adjustScreenStoresMinutesAndMovesFajr() {
        String fajr = text(R.id.tvTimeFajr);
        PreferenceFragment f = open(R.id.adjust_prayer, 3);
        // The stored default is 0, shown as "0 " before anything is saved.
        assertEquals("0 ", summary(f, "keyAdjustFajr"));
        AlertDialog dialog = tap(f, "keyAdjustFajr");
        // The title ends in a time; the difference read from it after the clicks checks that the
        // title follows the slider.
        String title = String.valueOf(shadowOf(dialog).getTitle());
        SeekBar seek = dialog.findViewById(R.id.seekBar);
        TextView shown = dialog.findViewById(R.id.textSeek);
        // Progress 98 is zero minutes, so the shown minutes are progress - 98.
        assertEquals(98, seek.getProgress());
        seek.setProgress(0);
        // At progress 0 the left arrow leaves the value at -98, so the slider bottoms out there.
        dialog.findViewById(R.id.leftSeek).performClick();
        assertEquals("-98 minutes", shown.getText().toString());
        seek.setProgress(197);
        // At progress 197 the right arrow still shows +99, so the range ends at 197.
        dialog.findViewById(R.id.rightSeek).performClick();
        assertEquals("+99 minutes", shown.getText().toString());
        seek.setProgress(98);
        // From 98, six steps right and one left give 98 + 5, which is +5 minutes.
        for (int i = 0; i < 6; i++) dialog.findViewById(R.id.rightSeek).performClick();
        dialog.findViewById(R.id.leftSeek).performClick();
        assertEquals("+5 minutes", shown.getText().toString());
        assertEquals(5, minutes(String.valueOf(shadowOf(dialog).getTitle())) - minutes(title));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK stores the minutes as an int, not the raw progress.
        assertEquals(5, prefs.getInt("keyAdjustFajr", 0));
        assertEquals("+5 minutes", summary(f, "keyAdjustFajr"));
        // A cancelled slider value is neither where the next dialog starts nor what its OK saves
        dialog = tap(f, "keyAdjustFajr");
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(0);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = tap(f, "keyAdjustFajr");
        assertEquals("+5 minutes", ((TextView) dialog.findViewById(R.id.textSeek)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, prefs.getInt("keyAdjustFajr", 0));
        back();
        assertEquals(5, minutes(text(R.id.tvTimeFajr)) - minutes(fajr));
        // With the adjustment switch off the stored 5 minutes remain but Fajr goes back to the
        // unadjusted time; pause and resume make MainActivity rebuild the page.
        prefs.edit().putBoolean("adjust_prayer", false).commit();
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(fajr, text(R.id.tvTimeFajr));
    }
}
