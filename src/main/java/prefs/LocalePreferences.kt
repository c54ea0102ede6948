package prefs

import android.preference.Preference

/**
 * Holds the settings screen's Numbers_locale switch so MainActivity can enable it when the
 * language changes (only Arabic and Farsi have the numbers option).
 */
object LocalePreferences {
    lateinit var numbersOption: Preference

    fun isNumbersOptionReady(): Boolean = ::numbersOption.isInitialized
}
