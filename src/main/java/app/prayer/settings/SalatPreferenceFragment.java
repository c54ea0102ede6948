/*
 * Shows the prayer settings screen and keeps the summaries of the calculation-method, Asr juristic
 * method and time-zone preferences matching their values. A shared change listener turns each
 * value into summary text. The nested binder attaches that listener and runs it once with the
 * stored value when the screen is created.
 */
package app.prayer.settings;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.ixranix.khaledhabbachi.qibla.R;

public final class SalatPreferenceFragment extends PreferenceFragment {

    public static final SalatSummaryBinder binder = new SalatSummaryBinder();

    private static final Preference.OnPreferenceChangeListener summaryListener = (preference, object) -> updateSummary(preference, object);
    public static final Preference.OnPreferenceChangeListener getSummaryListener() {
        return summaryListener;
    }

    /**
     * List preferences show the entry label whose entry value equals the new value, or no summary
     * when none matches. Other preferences show the value text itself. Returning true lets the
     * change be saved.
     */
    private static boolean updateSummary(Preference preference, Object object) {
        String value = object.toString();

        CharSequence targetSummary = value;
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            int prefIndex = listPreference.findIndexOfValue(value);
            CharSequence targetSummary2;
            if (prefIndex >= 0) {

                targetSummary2 = listPreference.getEntries()[prefIndex];
            } else {
                targetSummary2 = null;
            }
            preference.setSummary(targetSummary2);

        } else {
            preference.setSummary(targetSummary);
        }
        return true;
    }
    @Override
    public void onCreate( Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.salat_preference);
        SalatSummaryBinder.bind(binder, findPreference("prayer_calculation_method"));
        SalatSummaryBinder.bind(binder, findPreference("Al_Asr_Juristic_Method"));
        SalatSummaryBinder.bind(binder, findPreference("time_zone"));
    }
    public static  final class SalatSummaryBinder {


        private SalatSummaryBinder() {

        }

        public static final void bind(SalatSummaryBinder binder, Preference preference) {
            binder.attachListener(preference);
        }

        /**
         * Seeds the summary from storage: the stored string, or "" when unset, goes through the
         * same listener, so an unset list preference starts with no summary.
         */
        private final void attachListener(Preference preference) {
            preference.setOnPreferenceChangeListener(SalatPreferenceFragment.getSummaryListener());

            // Trigger the listener immediately with the preference's
            // current value.
            (SalatPreferenceFragment.getSummaryListener()).onPreferenceChange(preference, PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
        }
    }
}
