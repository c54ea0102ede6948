/*
 * One Robolectric test that starts MainActivity with a stored place and location permission, then
 * checks the status page, a filled Fajr time and the stored latitude.
 */
package com.ixranix.khaledhabbachi.qibla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fragments.StatusFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsOnTheStatusPageWithTheDaysPrayerTimes() {
        Robolectric.setupContentProvider(InitializationProvider.class, "com.ixranix.khaledhabbachi.qibla.androidx-startup");
        Application app = RuntimeEnvironment.getApplication();
        // Preferences and city id are statics on the companion; resetting them, with no city id,
        // lets the stored latitude and longitude decide the place.
        MainActivity.Companion.setPreferences(null);
        MainActivity.Companion.setCityId(-1L);
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putFloat("latitude", 21.4225f).putFloat("longitude", 39.8262f).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the work the activity posted during setup before the page is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.id_Fragment) instanceof StatusFragment);
        TextView fajr = activity.findViewById(R.id.tvTimeFajr);
        assertFalse(fajr.getText().toString().isEmpty());
        assertEquals(21.4225, MainActivity.Companion.getLatitude(), 1e-4);
    }
}
