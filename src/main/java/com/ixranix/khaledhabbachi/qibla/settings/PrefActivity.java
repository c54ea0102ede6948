/*
 * Shows one of four preference screens as the activity's whole content, chosen by the integer
 * intent extra "key": 1, 2 and 3 pick the salat, calendar and adjust-prayer fragments, and any
 * other value, including a missing extra (read as 0), picks the general fragment.
 */
package com.ixranix.khaledhabbachi.qibla.settings;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import app.prayer.settings.AdjustPrayerFragment;
import app.prayer.settings.CalendarPreferenceFragment;
import preferences.GeneralPreferenceFragment;
import app.prayer.settings.SalatPreferenceFragment;

public final class PrefActivity extends Activity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Display the fragment as the main content.

        PreferenceFragment fragment;
        // Each branch reads the same extra again with the same default, so all of them see one
        // value.
        if (getIntent().getIntExtra("key", 0) == 1) {
            fragment = new SalatPreferenceFragment();
        } else if (getIntent().getIntExtra("key", 0) == 2) {
            fragment =  new CalendarPreferenceFragment();
        } else if (getIntent().getIntExtra("key", 0) == 3) {
            fragment =  new AdjustPrayerFragment();
        }else{
            fragment =  new GeneralPreferenceFragment();
        }

        FragmentTransaction fragmentTransaction =
                getFragmentManager ().beginTransaction();
        // replace, not add, clears whatever is in android.R.id.content first, so a fragment the
        // manager restores when the activity is recreated does not stay stacked under the new one.
        fragmentTransaction.replace(android.R.id.content, fragment);
        fragmentTransaction.commit();
    }



}
