/*
 * Robolectric tests of the main screen's page buttons and the speed page. tap finds a button by
 * its label, clicks it, idles the main looper and returns the fragment then in the fragment frame.
 * boot and drawn come from StatusFragmentTest.
 */
package com.ixranix.khaledhabbachi.qibla;

import static fragments.StatusFragmentTest.boot;
import static fragments.StatusFragmentTest.drawn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import alarm.ui.*;
import fragments.StatusFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PageSwitchTest {
    /** Taps the button labelled with the given text and returns the page then shown. */
    private static Object tap(MainActivity a, int label) {
        // find returns null when no button has the label, so a missing label fails here with a
        // NullPointerException.
        find(a.getWindow().getDecorView(), a.getString(label)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.id_Fragment);
    }

    /**
     * Depth-first: a Button whose text equals the label is returned, otherwise children are
     * searched in order and the first match wins.
     */
    public static View find(View v, String label) {
        if (v instanceof Button && label.contentEquals(((Button) v).getText())) return v;
        View found = null;
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = find(((ViewGroup) v).getChildAt(i), label);
        }
        return found;
    }

    @Test
    public void buttonsSwitchPagesAndBack() throws Exception {
        MainActivity a = boot(21.4225f, 39.8262f);
        assertTrue(tap(a, R.string.title_Compass) instanceof CompassFragment);
        // Tapping the button of the page already shown returns to the status page.
        assertTrue(tap(a, R.string.title_Compass) instanceof StatusFragment);
        assertTrue(tap(a, R.string.map) instanceof MapFragment);
        assertTrue(tap(a, R.string.map) instanceof StatusFragment);
        assertTrue(tap(a, R.string.speed) instanceof SpeedNetFragment);
        // From the speed page the status page is reached through its back button.
        assertTrue(tap(a, R.string.back) instanceof StatusFragment);
        // in a mixed order each button shows its page unless that page is the one showing
        int[] buttons = {R.string.title_Compass, R.string.map, R.string.title_Compass, R.string.map,
                R.string.speed, R.string.map, R.string.speed, R.string.back, R.string.map, R.string.title_Compass};
        // For example, step 7 taps back on the speed page and lands on status, and step 8 then
        // taps map from status.
        Class<?>[] pages = {CompassFragment.class, MapFragment.class, CompassFragment.class, MapFragment.class,
                SpeedNetFragment.class, MapFragment.class, SpeedNetFragment.class, StatusFragment.class,
                MapFragment.class, CompassFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            assertEquals("step " + i, pages[i], tap(a, buttons[i]).getClass());
        }
    }

    @Test
    public void speedPageShowsTheFixSpeedInKmh() {
        MainActivity a = boot(21.4225f, 39.8262f);
        SpeedNetFragment page = (SpeedNetFragment) tap(a, R.string.speed);
        // 10 m/s is 36 km/h; then slowing to 5 m/s counts the shown speed back to 18
        for (int[] speed : new int[][]{{10, 36}, {5, 18}}) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            // Each fix is moved by its speed over 100 in degrees, so the two fixes lie 0.1 and
            // 0.05 degrees north of the start.
            fix.setLatitude(21.4225 + speed[0] / 100.0);
            fix.setLongitude(39.8262);
            fix.setSpeed(speed[0]);
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(a.getSystemService(LocationManager.class)).simulateLocation(fix);
            // Two simulated seconds let the fix reach the companion and the page redraw before the
            // checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(speed[1], MainActivity.Companion.getReferenceSpeed());
            // The km/h value must be among the texts the speed view draws.
            assertTrue(drawn(page.getGpsSpeedView()).contains("" + speed[1]));
        }
    }
}
