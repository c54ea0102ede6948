package preferences;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.ixranix.khaledhabbachi.qibla.MainActivity;
import com.ixranix.khaledhabbachi.qibla.R;

import prefs.LocalePreferences;

/**
 * Language, numbers, status bar and screen-on settings. MainActivity applies each change itself.
 */
public final class GeneralPreferenceFragment extends PreferenceFragment {

    /**
     * Shows the chosen entry as the list's summary. Returns true so every change is saved.
     */
    private static final Preference.OnPreferenceChangeListener summaryListener = (preference, object) -> {
        ListPreference listPreference = (ListPreference) preference;
        int prefIndex = listPreference.findIndexOfValue(object.toString());
        preference.setSummary(prefIndex >= 0 ? listPreference.getEntries()[prefIndex] : null);
        return true;
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.general_preference);
        Preference language = findPreference("app_language");
        language.setOnPreferenceChangeListener(summaryListener);
        summaryListener.onPreferenceChange(language, PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("app_language", "0"));
        // Same rule as MainActivity applies on each language change: isFarsiLocale also covers
        // Arabic.
        Preference numbersOption = findPreference("Numbers_locale");
        numbersOption.setEnabled(MainActivity.STATE.isFarsiLocale());
        LocalePreferences.INSTANCE.setNumbersOption(numbersOption);
    }
}
