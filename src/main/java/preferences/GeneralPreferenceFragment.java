package preferences;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.ixranix.khaledhabbachi.qibla.MainActivity;
import com.ixranix.khaledhabbachi.qibla.R;

import app.prayer.settings.SalatPreferenceFragment;
import prefs.LocalePreferences;

/**
 * Language, numbers, status bar and screen-on settings. MainActivity applies each change itself.
 */
public final class GeneralPreferenceFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.general_preference);
        // The language list shows its chosen entry, as the prayer settings' lists do.
        SalatPreferenceFragment.SalatSummaryBinder.bind(SalatPreferenceFragment.binder, findPreference("app_language"));
        // Same rule as MainActivity applies on each language change: isFarsiLocale also covers
        // Arabic.
        Preference numbersOption = findPreference("Numbers_locale");
        numbersOption.setEnabled(MainActivity.STATE.isFarsiLocale());
        LocalePreferences.INSTANCE.setNumbersOption(numbersOption);
    }
}
