/*
 * Robolectric tests of the language preference and of the types that settings screens store,
 * driven through helpers shared with PrefActivityTest, whose boot and restore bracket each test. A
 * language choice is checked through the two static locale flags on MainActivity's companion, the
 * main activity's configured language, and whether the numbers option is enabled.
 */
package com.ixranix.khaledhabbachi.qibla;

import static com.ixranix.khaledhabbachi.qibla.settings.PrefActivityTest.back;
import static com.ixranix.khaledhabbachi.qibla.settings.PrefActivityTest.choose;
import static com.ixranix.khaledhabbachi.qibla.settings.PrefActivityTest.open;
import static com.ixranix.khaledhabbachi.qibla.settings.PrefActivityTest.main;
import static com.ixranix.khaledhabbachi.qibla.settings.PrefActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.ixranix.khaledhabbachi.qibla.settings.PrefActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    private final PrefActivityTest app = new PrefActivityTest();

    @Before
    public void boot() {
        app.boot();
    }

    @After
    public void restore() {
        app.restore();
    }

    /**
     * Checks one language state at once: the Arabic flag, the second flag (the one the numbers
     * option follows below), and the language of the first locale in the main activity's
     * configuration.
     */
    private static void language(String language, boolean arabic, boolean numbers) {
        assertEquals(arabic, MainActivity.Companion.isArabicLocale());
        assertEquals(numbers, MainActivity.Companion.isFarsiLocale());
        assertEquals(language, main.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void arabicEnablesTheNumbersOptionEnglishDisablesIt() {
        PreferenceFragment f = open(R.id.nav_manage, 0);
        Preference numbers = f.findPreference("Numbers_locale");
        assertFalse(numbers.isEnabled());
        // Entry "1" sets both flags with "ar", "5" only the second with "fa", and "3" clears both
        // with "en"; the numbers option is enabled exactly when the second flag is set.
        choose(f, "app_language", "1");
        language("ar", true, true);
        assertTrue(numbers.isEnabled());
        // The summary shows the chosen entry's label in Arabic script, not the stored value "1".
        assertEquals("العربية", f.findPreference("app_language").getSummary());
        choose(f, "app_language", "5");
        language("fa", false, true);
        assertTrue(numbers.isEnabled());
        choose(f, "app_language", "3");
        language("en", false, false);
        assertFalse(numbers.isEnabled());
    }

    @Test
    public void arabicShowsTheMainScreenInArabicAfterARestart() {
        // The language is committed before the activity is built, so it must apply at creation;
        // the compass button is then found by its Arabic label.
        prefs.edit().putString("app_language", "1").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            assertNotNull(PageSwitchTest.find(main.get().getWindow().getDecorView(), "البوصلة"));
        } finally {
            // The locale flags are statics on the companion, so they are cleared even on failure,
            // or later tests would start with them set.
            MainActivity.Companion.setArabicLocale(false);
            MainActivity.Companion.setFarsiLocale(false);
        }
    }

    /** Each screen writes its defaults; every key then holds the type its readers ask for. */
    @Test
    public void everyKeyKeepsTheTypeItsReadersUse() {
        int[] items = {R.id.nav_manage, R.id.nav_prayer_calculation_method, R.id.timezone_calendar, R.id.adjust_prayer};
        for (int key = 0; key < 4; key++) {
            // back leaves each screen before the next one opens.
            open(items[key], key);
            back();
        }
        // A key that no screen wrote makes get(k) null and fails the test with a
        // NullPointerException; the key name is the assertion message.
        Map<String, ?> all = prefs.getAll();
        for (String k : "app_language prayer_calculation_method Al_Asr_Juristic_Method time_zone hijri_calendar".split(" "))
            assertEquals(k, String.class, all.get(k).getClass());
        for (String k : "Numbers_locale HIDE_STATUS_BAR KEEP_SCREEN_ON auto_prayer_calculation auto_time_zone adjust_prayer".split(" "))
            assertEquals(k, Boolean.class, all.get(k).getClass());
        // The adjustments are plain entries: nothing writes them until OK stores an int.
        assertFalse(all.containsKey("keyAdjustFajr"));
    }
}
