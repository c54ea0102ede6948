/*
 * Robolectric tests of the alarm page. Most tests put AlarmFragment alone into a bare
 * FragmentActivity through host() and drive its views and AlertDialogs, then read the results back
 * from a new PrayerDatabase. One test starts the full MainActivity with a stored location instead.
 * Each test checks state in the database, the dialogs, the MediaPlayer or the AlarmManager, not
 * only in the views.
 */
package alarm.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import androidx.fragment.app.FragmentActivity;
import androidx.startup.InitializationProvider;

import com.ixranix.khaledhabbachi.qibla.MainActivity;
import com.ixranix.khaledhabbachi.qibla.PageSwitchTest;
import com.ixranix.khaledhabbachi.qibla.R;
import com.ixranix.khaledhabbachi.qibla.alerts.MyAlarm;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Date;

import alarm.data.Alarm;
import alarm.data.PrayerDatabase;

@RunWith(RobolectricTestRunner.class)
public class AlarmFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Each media source gets a 60000 ms duration and no preparation delay, so the preview
        // players created by the athan dialog can prepare and report isPlaying.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private FragmentActivity host() {
        // setup() takes the activity through create, start and resume, and commitNow attaches the
        // fragment at once, so its views and its resume work exist when host() returns.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AlarmFragment()).commitNow();
        return activity;
    }

    private static AlertDialog dialog() {
        // Returns the last dialog shown by any code, so it must be read right after the click that
        // opens it.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String row(ListView list) {
        // Row 0 is built fresh from the adapter with no recycled view, so it reflects the
        // adapter's data at the moment of the call, for example "Quran|3 minutes before Maghrib".
        View v = list.getAdapter().getView(0, null, list);
        return ((TextView) v.findViewById(R.id.localityName)).getText() + "|" + ((TextView) v.findViewById(R.id.featureName)).getText();
    }

    /** The switch line whose first switch shows the label: {that switch, its Vibration switch}. */
    private static Switch[] line(View root, String label) {
        View named = PageSwitchTest.find(root, label);
        // This depends on the Vibration switch being child 1 of the labelled switch's parent.
        return new Switch[] {(Switch) named, (Switch) ((ViewGroup) named.getParent()).getChildAt(1)};
    }

    private static String shown(MainActivity page) {
        // Twelve digits, two per prayer in the order listed: athan switch first, then Vibration, 1
        // when checked. For example, "100110101010" means Ishraq has only vibration and every
        // other prayer has only athan.
        StringBuilder on = new StringBuilder();
        for (String label : new String[] {"Fajr", "Ishraq", "Dhuhr", "Asr", "Maghrib", "Isha"})
            for (Switch s : line(page.getWindow().getDecorView(), label)) on.append(s.isChecked() ? 1 : 0);
        return on.toString();
    }

    @Test
    public void prayerSwitchesStoreTheFlagOfTheirRowAndSurviveARestartOfTheStatusPage() {
        // Registers the androidx-startup provider under the app's authority, so its initializers
        // are in place before MainActivity is built.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.ixranix.khaledhabbachi.qibla.androidx-startup");
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        // commit() writes synchronously, so the activity reads these coordinates during setup.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putFloat("latitude", 21.4225f).putFloat("longitude", 39.8262f).commit();
        MainActivity page = Robolectric.buildActivity(MainActivity.class).setup().get();
        // seeded rows 0..5 (Fajr Ishraq Dhuhr Asr Maghrib Isha): athan for the prayers, vibration for Ishraq
        assertEquals("100110101010", shown(page));
        View root = page.getWindow().getDecorView();
        line(root, "Dhuhr")[0].performClick();
        line(root, "Dhuhr")[1].performClick();
        line(root, "Isha")[0].performClick();
        line(root, "Ishraq")[0].performClick();
        line(root, "Asr")[1].performClick();
        // After the clicks the rows are Fajr 10, Ishraq 11, Dhuhr 01, Asr 11, Maghrib 10 and Isha
        // 00. The stored sound is athan + 2 × vibration, which gives 1,3,2,3,1,0.
        StringBuilder sounds = new StringBuilder();
        for (Alarm a : new PrayerDatabase(app).getDefaultAlarms()) sounds.append(a.getSound());
        assertEquals("132310", sounds.toString());

        // A second activity must rebuild the switches from storage. The expected string equals the
        // state after the clicks, so the extra alarm leaves the six prayer rows untouched.
        new PrayerDatabase(app).insertAlarm(new Alarm(0, "Quran", 5, -15, 0, 0, true));
        page = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("101101111000", shown(page));
        // visiting the compass page leaves the reminder rows in English
        for (int label : new int[] {R.string.title_Compass, R.string.speed, R.string.back}) {
            PageSwitchTest.find(page.getWindow().getDecorView(), page.getString(label)).performClick();
            // Idling after each page click runs the page switch that the click posted.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The row text shows salat index 5 as Maghrib and offset -15 as "15 minutes before".
        assertEquals("Quran|15 minutes before Maghrib", row(page.findViewById(R.id.alarm_list)));
    }

    @Test
    public void reminderIsRefusedWithoutANameThenAddedEditedSwitchedOffAndDeleted() {
        FragmentActivity activity = host();
        ListView list = activity.findViewById(R.id.alarm_list);
        activity.findViewById(R.id.addNewReminderBtn).performClick();
        AlertDialog d = dialog();
        EditText name = d.findViewById(R.id.reminderName);
        d.findViewById(R.id.btnOk).performClick();
        // Pressing OK with an empty name sets an error on the field and keeps the dialog open,
        // with nothing added.
        assertEquals("This field is required", name.getError().toString());
        assertTrue(d.isShowing());
        assertEquals(0, list.getCount());

        name.setText("Quran");
        ((Spinner) d.findViewById(R.id.salatSpinner)).setSelection(5);
        for (int i = 0; i < 2; i++) d.findViewById(R.id.rightSeek).performClick();
        d.findViewById(R.id.btnOk).performClick();
        assertFalse(d.isShowing());
        assertEquals("Quran|3 minutes before Maghrib", row(list));

        // The click goes through a freshly built view bound to row 0 and turns that reminder's
        // stored active flag off, as isActive() confirms below.
        list.getAdapter().getView(0, null, list).findViewById(R.id.switchOn).performClick();
        list.performItemClick(null, 0, 0);
        d = dialog();
        // Opening an existing reminder shows the Delete button in the dialog.
        assertEquals(View.VISIBLE, d.findViewById(R.id.btnDelete).getVisibility());
        for (int i = 0; i < 4; i++) d.findViewById(R.id.rightSeek).performClick();
        d.findViewById(R.id.btnOk).performClick();
        assertEquals("Quran|2 minutes after Maghrib", row(list));
        Alarm stored = new PrayerDatabase(app).getExtraAlarms().get(0);
        // A stored time of 2 is the "2 minutes after" that the row shows.
        assertEquals(2, stored.getTime());
        assertFalse(stored.isActive());

        list.performItemClick(null, 0, 0);
        dialog().findViewById(R.id.btnDelete).performClick();
        assertEquals(0, list.getCount());
        assertTrue(new PrayerDatabase(app).getExtraAlarms().isEmpty());
    }

    @Test
    public void athanDialogPreviewsAndSavesAChangedChoice() {
        host().findViewById(R.id.changeAthanQaariBtn).performClick();
        AlertDialog d = dialog();
        ((Spinner) d.findViewById(R.id.salatSpinner)).setSelection(2);
        ListView sounds = d.findViewById(R.id.listSound);
        // Plays sound 4, then selecting item 3 must stop that preview.
        sounds.getAdapter().getView(4, null, sounds).findViewById(R.id.imagePlay).performClick();
        assertTrue(AlarmFragment.Companion.getPlayer().isPlaying());
        sounds.performItemClick(null, 3, 3);
        assertFalse(AlarmFragment.Companion.getPlayer().isPlaying());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The save is posted, so the looper is idled before the database is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the third entry, for spinner position 2, takes the chosen sound 3, and the other
        // prayers keep 1.
        assertArrayEquals(new int[] {1, 1, 3, 1, 1, 1}, new PrayerDatabase(app).getAthanSettings());
    }

    @Test
    public void playingAnotherSoundReleasesThePlayerOfTheFirst() {
        host().findViewById(R.id.changeAthanQaariBtn).performClick();
        ListView sounds = dialog().findViewById(R.id.listSound);
        sounds.getAdapter().getView(4, null, sounds).findViewById(R.id.imagePlay).performClick();
        android.media.MediaPlayer first = AlarmFragment.Companion.getPlayer();
        sounds.getAdapter().getView(3, null, sounds).findViewById(R.id.imagePlay).performClick();
        // END is the state a released MediaPlayer is in.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(AlarmFragment.Companion.getPlayer().isPlaying());
    }

    @Test
    public void resumingSchedulesTheRescheduleBroadcast() {
        long before = new Date().getTime();
        host();
        long after = new Date().getTime();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        // The window from before to after brackets host(), so the trigger must be 27 s after some
        // instant while the fragment was resuming.
        assertTrue(alarm.triggerAtTime >= before + 27000 && alarm.triggerAtTime <= after + 27000);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MyAlarm.class.getName(), intent.getComponent().getClassName());
        assertEquals(-1, intent.getIntExtra("id", 0));
    }
}
