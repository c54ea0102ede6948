/*
 * Shows a calendar settings screen and keeps the summaries of its "time_zone" and "hijri_calendar"
 * preferences in step with their values. One shared listener turns a new value into summary text.
 * The nested binder attaches that listener to a preference and calls it once with the stored
 * value, so the summary is filled in before any change.
 */
package app.prayer.settings;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import kotlin.text.StringsKt;

import com.ixranix.khaledhabbachi.qibla.R;

import kotlin.jvm.internal.Intrinsics;

public final class CalendarPreferenceFragment extends PreferenceFragment {

    public static final CalendarSummaryBinder binder = new CalendarSummaryBinder();

    private static final Preference.OnPreferenceChangeListener summaryListener = (preference, object) -> updateSummary(preference, object);

    public static final Preference.OnPreferenceChangeListener getSummaryListener() {
        return summaryListener;
    }

    /**
     * Builds the summary from the incoming value and returns true so the change is accepted. For a
     * ListPreference the value is looked up among the entry values and the matching entry label is
     * shown. A value with no match gives index -1, which leaves the summary null and clears it.
     * For example, a hijri key whose value matches the third entry shows the hijri summary text
     * followed by " ( ", that label and " )".
     */
    private static boolean updateSummary(Preference preference, Object object) {
        String value = object.toString();
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            int prefIndex = listPreference.findIndexOfValue(value);
            String key = preference.getKey();
            Intrinsics.checkNotNullExpressionValue(key, "preference.getKey()");
            CharSequence targetSummary = null;
            // Keys that pass this contains check against "hijri_calendar" get the
            // summary_hijri_calendar text before the entry label.
            if (StringsKt.contains(key, "hijri_calendar", false)) {
                if (prefIndex >= 0) {
                    targetSummary = preference.getContext().getString(R.string.summary_hijri_calendar) + " ( " + listPreference.getEntries()[prefIndex] + " )";
                }
            } else if (prefIndex >= 0) {
                targetSummary = listPreference.getEntries()[prefIndex];
            }
            preference.setSummary(targetSummary);

        } else {
            String key2 = preference.getKey();
            Intrinsics.checkNotNullExpressionValue(key2, "preference.key");
            // Non-list preferences show the raw value, with the same hijri prefix but an opening
            // "( " that has no leading space.
            preference.setSummary(StringsKt.contains(key2, "hijri_calendar", false) ?  preference.getContext().getString(R.string.summary_hijri_calendar) +"( " + value + " )" : value);
        }
        return true;
    }
    @Override
    public void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.calendar);
        CalendarSummaryBinder.bind(binder, findPreference("time_zone"));
        CalendarSummaryBinder.bind(binder, findPreference("hijri_calendar"));
    }

    public static  final class CalendarSummaryBinder {


        private CalendarSummaryBinder() {
        }


        /**
         * Static entry point that delegates to the instance method on the single shared binder.
         */
        public static final void bind(CalendarSummaryBinder binder, Preference preference) {
            binder.attachListener(preference);
        }

        /**
         * The stored value is read with getString, defaulting to "". A missing value therefore
         * reaches the listener as an empty string and, for a list preference, clears the summary.
         */
        private  final void attachListener(Preference preference) {
            preference.setOnPreferenceChangeListener(CalendarPreferenceFragment.getSummaryListener());

            // Trigger the listener immediately with the preference's
            // current value.
            (CalendarPreferenceFragment.getSummaryListener()).onPreferenceChange(preference, PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
        }
    }

}
