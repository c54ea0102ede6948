/*
 * Builds a settings screen that lets the user shift each of six computed prayer times by a whole
 * number of minutes. On creation it reads location, time zone and method settings from the shared
 * app preferences, lets a stored city replace the coordinates, computes today's times with
 * PrayerCalculator, and hands each time to setupPreference. setupPreference shows the stored
 * offset as a summary and opens a slider dialog on click. The dialog's live value sits in shared
 * mutable holders. The positive button writes that value back under the preference's key, and
 * every dismissal rebuilds the summary and click listener from storage.
 */
package app.prayer.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixranix.khaledhabbachi.qibla.MainActivity;
import com.ixranix.khaledhabbachi.qibla.R;

import app.astro.AstroUtils;
import app.astro.Constants;
import app.astro.PrayerCalculator;
import app.astro.Site;

import alarm.data.City;
import alarm.data.PrayerDatabase;

import java.util.GregorianCalendar;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class AdjustPrayerFragment extends PreferenceFragment {

    /**
     * Returns only the sign that int-to-string does not add. For 5 it gives "+", so the text reads
     * "+5". For -3 it gives "", because "-3" already carries its minus. For 0 it gives "", so the
     * text reads "0".
     */
    public static String formatOffset(AdjustPrayerFragment fragment, int i) {
       return fragment.signPrefix(i);
    }

    private String signPrefix(int i) {
        return i > 0 ? "+" : "";
    }

    @Override
    public void onCreate(Bundle bundle) {
        City city;
        super.onCreate(bundle);
        addPreferencesFromResource(R.xml.adjust_preference);
        Preference preference7 = findPreference("keyAdjustFajr");
        Preference preference8 = findPreference("keyAdjustSunrise");
        Preference preference9 = findPreference("keyAdjustDhuhr");
        Preference preference10 = findPreference("keyAdjustAsr");
        Preference preference11 = findPreference("keyAdjustMaghrib");
        Preference preference12 = findPreference("keyAdjustIshaa");

        SharedPreferences sharedPreferences = MainActivity.STATE.getAppPreferences();
        Intrinsics.checkNotNull(sharedPreferences);
        // Coordinates come from the app preferences as floats, widened to double, with 401 used
        // when a key is absent.
        double latitude = sharedPreferences.getFloat("latitude", 401);
        SharedPreferences sharedPreferences2 = MainActivity.STATE.getAppPreferences();
        Intrinsics.checkNotNull(sharedPreferences2);
        double longitude = sharedPreferences2.getFloat("longitude", 401);
        SharedPreferences sharedPreferences3 = MainActivity.STATE.getAppPreferences();
        Intrinsics.checkNotNull(sharedPreferences3);
        // The stored city id is copied into the shared state; -1 means no city was saved and skips
        // the database lookup below.
        MainActivity.STATE.setCityId(sharedPreferences3.getLong("idCity", -1));

        PrayerDatabase prayerDatabase = new PrayerDatabase(getActivity());

        if (MainActivity.STATE.getCityId() != -1) {
            city = prayerDatabase.getCityById(MainActivity.STATE.getCityId());
        } else {
            city = null;
        }

        // A stored city overrides the saved coordinates
        if (city != null) {
            latitude = city.getLatitude();
            longitude = city.getLongitude();
        }

        SharedPreferences sharedPreferences4 = MainActivity.STATE.getAppPreferences();
        Intrinsics.checkNotNull(sharedPreferences4);
        // The time zone is kept as a string, and Float.parseFloat throws NumberFormatException if
        // it is not a number, which would abort onCreate.
        float timeZone = Float.parseFloat(sharedPreferences4.getString("time_zone", "0"));
        double julianDay = AstroUtils.calendarDateToJulianDay(new GregorianCalendar());
        SharedPreferences sharedPreferences5 = MainActivity.STATE.getAppPreferences();
        Intrinsics.checkNotNull(sharedPreferences5);
        // The method code is parsed from its stored string and narrowed to a byte for
        // PrayerCalculator.
        byte method = (byte) Integer.parseInt(sharedPreferences5.getString("prayer_calculation_method", "21"));
        byte[] estMethods = {Constants.codes.getZero(), Constants.codes.getZero()};

        SharedPreferences sharedPreferences6 = MainActivity.STATE.getAppPreferences();
        Intrinsics.checkNotNull(sharedPreferences6);
        // The Asr juristic setting is used directly as an index into the computed calendars, so
        // with the default "3" the Asr preference shows calendars[3]. A stored value outside the
        // array's range throws ArrayIndexOutOfBoundsException in the Asr setupPreference call
        // below.
        int asrIndex = Integer.parseInt(sharedPreferences6.getString("Al_Asr_Juristic_Method", "3"));
        Site site = new Site(latitude, longitude, timeZone, 0, 25, 1010);

        // Times are computed once for today's Julian day, and each of the six preferences receives
        // the calendar at the index returned by its AstroUtils getter.
        GregorianCalendar[] calendars = new PrayerCalculator(julianDay, site, method, estMethods, false).getCalendars();
        setupPreference(preference7, calendars[AstroUtils.getFirst()]);
        setupPreference(preference8, calendars[AstroUtils.getSecond()]);
        setupPreference(preference9, calendars[AstroUtils.getNinth()]);
        setupPreference(preference10, calendars[asrIndex]);
        setupPreference(preference11, calendars[AstroUtils.getSixth()]);
        setupPreference(preference12, calendars[AstroUtils.getSeventh()]);
    }

    /**
     * Reads the saved minute offset for the preference's key, using 0 when unset, shows it as the
     * summary and installs a click listener. The offset and unit label live in Ref holders so the
     * dialog, slider and arrow buttons all read and write the same values. Each dismissal calls
     * this method again, which replaces both holders and the listener with fresh ones built from
     * storage.
     */
    private void setupPreference(final Preference preference, final GregorianCalendar calendar) {

        final Ref.IntRef current = new Ref.IntRef();
        SharedPreferences sharedPreferences = preference.getSharedPreferences();
        current.element = sharedPreferences.getInt(preference.getKey(), 0);
        final Ref.ObjectRef<String> objectRef2 = new Ref.ObjectRef<>();
        // Unit label rules: an offset of 0 gets an empty label, and outside an Arabic locale the
        // label is always R.string.minutes. In an Arabic locale the fixed Arabic literal is used
        // when the offset lies outside both 2..10 and -10..-2 (e.g. 1, 11 or -15). Otherwise it is
        // R.string.minutes (e.g. 5 or -7).
        objectRef2.element = current.element == 0 ? "" : MainActivity.STATE.isArabicLocale() ? (((2 > current.element || current.element > 10) ? 0 : 1) == 0 && (-10 > current.element || current.element > -2 ? 0 : 1) == 0) ? "دقيقة" : getActivity().getString(R.string.minutes) : getActivity().getString(R.string.minutes);
        // Summary example: offset -7 gives "-7 " followed by the label, and offset 0 gives "0 "
        // with an empty label.
        preference.setSummary(formatOffset(this, current.element) + current.element + ' ' + objectRef2.element);
        preference.setOnPreferenceClickListener(object -> showAdjustDialog(this, current, preference, calendar, objectRef2, object));
    }

    /**
     * Click handler for an offset preference: it inflates the slider layout, starts the slider at
     * the current offset and shows a dialog whose title carries the adjusted time. It returns true
     * to report the click as handled.
     */
    private static boolean showAdjustDialog(final AdjustPrayerFragment fragment, final Ref.IntRef current, final Preference preference, final GregorianCalendar calendar, final Ref.ObjectRef<String> objectRef2, Preference object) {
        final View inflate = fragment.getActivity().getLayoutInflater().inflate(R.layout.alert_dialog_adjust, null);
        View findViewById = inflate.findViewById(R.id.seekBar);
        Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.seekBar)");
        final SeekBar seekBar = (SeekBar) findViewById;
        View findViewById2 = inflate.findViewById(R.id.textSeek);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "view.findViewById(R.id.textSeek)");
        final TextView offsetText = (TextView) findViewById2;
        // Progress 0..197 stands for an offset of -98..+99 minutes
        seekBar.setMax(197);
        // Maps the offset to slider progress: -98 gives 0, 0 gives 98 and +15 gives 113.
        seekBar.setProgress(current.element + 98);
        // The negative button only dismisses, while the positive button saves current.element.
        // Both close the dialog, which fires the dismiss listener set below.
        final AlertDialog build = new AlertDialog.Builder(fragment.getActivity()).setTitle(preference.getTitle()).setView(inflate).setNegativeButton(android.R.string.no, (dialogInterface, i) -> dismissDialog(dialogInterface, i)).setPositiveButton(android.R.string.yes, (dialogInterface, i) -> applyAdjustment(object, fragment, current, objectRef2, dialogInterface, i)).create();
        Intrinsics.checkNotNull(calendar);
        Log.i("FragmentSunMoonTimev", Intrinsics.stringPlus("calculaterTime (line 496): ", (Object) Long.valueOf(calendar.getTimeInMillis())));
        // The adjusted time is the computed time plus the offset converted from minutes to
        // milliseconds. The long cast keeps the product in long arithmetic, so -15 minutes
        // subtracts 900000 ms.
        long timeInMillis = calendar.getTimeInMillis() + 60 * ((long) current.element) * 1000;
        Activity activity = fragment.getActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "activity");
        String str = AstroUtils.formatTimeOfDay(timeInMillis, activity);
        // The title and offset text are set by hand here because the slider listener is attached
        // only after setProgress, so it did not run for the starting value.
        build.setTitle(preference.getTitle() + "  " + str);
        offsetText.setText(formatOffset(fragment, current.element) + current.element + ' ' + objectRef2.element);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Intrinsics.checkNotNullParameter(seekBar, "seekBar");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Intrinsics.checkNotNullParameter(seekBar, "seekBar");
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Intrinsics.checkNotNullParameter(seekBar, "seekBar");

                // Reverses the progress mapping, so progress 110 becomes +12 minutes. The listener
                // ignores fromUser, so moves made by the arrow buttons also update the label, text
                // and title.
                current.element = progress - 98;

                // Applies the same unit-label rule as setupPreference, recomputed because the
                // offset may now move into or out of the 2..10 and -10..-2 ranges.
                objectRef2.element = current.element == 0 ? "" : MainActivity.STATE.isArabicLocale() ? (((2 > current.element || current.element > 10) ? 0 : 1) == 0 && (-10 > current.element || current.element > -2 ? 0 : 1) == 0) ? "دقيقة" : fragment.getActivity().getString(R.string.minutes) : fragment.getActivity().getString(R.string.minutes);

                offsetText.setText(formatOffset(fragment, current.element) + current.element + ' ' + objectRef2.element);

                long timeInMillis = calendar.getTimeInMillis() + 60 * ((long) current.element) * 1000;
                Activity activity = fragment.getActivity();
                Intrinsics.checkNotNullExpressionValue(activity, "activity");

                String str = AstroUtils.formatTimeOfDay(timeInMillis, activity);
                // The title shows the adjusted time live, using the same minutes-to-milliseconds
                // shift as when the dialog opened.
                build.setTitle(preference.getTitle() + "  " + str);
            }
        });


        View findViewById3 = inflate.findViewById(R.id.leftSeek);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "view.findViewById(R.id.leftSeek)");
        ImageView leftSeek = (ImageView) findViewById3;
        View findViewById4 = inflate.findViewById(R.id.rightSeek);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "view.findViewById(R.id.rightSeek)");
        ImageView rightSeek = (ImageView) findViewById4;

        // The arrow images nudge the slider by one minute. setProgress clamps to 0..197, so at
        // either end nothing changes and no progress callback runs.
        leftSeek.setOnClickListener(view -> stepBackward(seekBar, view));
        rightSeek.setOnClickListener(view -> stepForward(seekBar, view));
        // However the dialog closes, the preference is set up again from the stored offset, so a
        // cancelled slider value is not where the next dialog starts.
        build.setOnDismissListener(dialogInterface -> fragment.setupPreference(preference, calendar));
        build.show();
        return true;
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Runs from the positive button: it shows the chosen offset as the summary and stores it as an
     * int under the clicked preference's key with apply(). apply() updates the in-memory
     * preferences at once, so the setupPreference call made by the dismiss listener already reads
     * the new value.
     */
    private static void applyAdjustment(Preference preference, final AdjustPrayerFragment fragment, final Ref.IntRef current, final Ref.ObjectRef<String> objectRef2, DialogInterface dialog, int whichButton) {
        preference.setSummary(formatOffset(fragment, current.element) + current.element + ' ' + objectRef2.element);
        preference.getEditor().putInt(preference.getKey(), current.element).apply();
    }


    private static void stepBackward(SeekBar seekBar, View view) {
        Intrinsics.checkNotNullParameter(seekBar, "$seekBar");
        seekBar.setProgress(seekBar.getProgress() - 1);
    }

    private static  void stepForward(SeekBar seekBar, View view) {
        Intrinsics.checkNotNullParameter(seekBar, "$seekBar");
        seekBar.setProgress(seekBar.getProgress() + 1);
    }

}
