/*
 * Tests of MainActivity's compass page that feed fake accelerometer and magnetometer events and
 * then draw the Compass view onto a recording canvas. They read back the header texts, the hourly
 * dots, the drawn bitmaps and the last line to check the heading, the Qibla bearing, the field
 * warning, the toggles and the needle. MainActivity's companion holds state that outlives an
 * activity, so openCompassPage resets the location flag and the satellite list before each start.
 */
package alarm.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.*;
import android.hardware.*;
import android.os.*;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.*;

import androidx.startup.InitializationProvider;

import com.ixranix.khaledhabbachi.qibla.MainActivity;
import com.ixranix.khaledhabbachi.qibla.R;
import com.ixranix.khaledhabbachi.qibla.view.MoonParams;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.time.Duration;

/** The compass page from the start command at Cairo; header and needles are read from what the Compass draws. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class CompassFragmentTest {
    private MainActivity activity;
    private View compass;
    /**
     * These shadow sensors are added to the SensorManager after the activity starts, and point()
     * sends their events to whatever listeners the page registered.
     */
    private final Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);

    /** Starts the app at Cairo, with or without a compass (shared with MapFragmentTest). */
    static MainActivity start(boolean compass) {
        Robolectric.setupContentProvider(InitializationProvider.class, "com.ixranix.khaledhabbachi.qibla.androidx-startup");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        // Whether the device reports the compass feature is chosen per call, so a caller can start
        // the app without a compass.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS, compass);
        // Clears the preferences held on the companion, whose value outlives earlier activities,
        // before this run's values are written.
        MainActivity.Companion.setPreferences(null);
        // commit() writes synchronously, so these values are present when setup() builds the
        // activity.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putFloat("latitude", 30.0444f).putFloat("longitude", 31.2357f)
                .putBoolean("showCalibrateCompass", false).putBoolean("AttentionNotCompass", false).putBoolean("showAlertAthan", false).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static ShadowLegacyCanvas draw(View view) {
        // In LEGACY graphics mode, Shadow.extract gives a ShadowLegacyCanvas that records each
        // text, circle, line and bitmap draw in order, and the assertions read that record.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return Shadow.extract(canvas);
    }

    @Before
    public void openCompassPage() {
        MainActivity.Companion.setLocationEnabled(true);
        MainActivity.Companion.getSatellites().clear();
        activity = start(true);
        for (Sensor sensor : new Sensor[]{acc, mag}) shadowOf(activity.getSystemService(SensorManager.class)).addSensor(sensor);
        // A throwaway view is enough to open the compass page, and idle(0) runs the tasks the
        // switch posts.
        activity.chonge1(new View(activity));
        idle(0);
        compass = activity.findViewById(R.id.CompassView);
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static float decl() {
        return MainActivity.Companion.getDeclination();
    }

    /** A device lying flat, its top towards magnetic azimuth {@code deg}, in {@code field} µT: two readings a pair. */
    private void point(double deg, float field, int pairs) {
        ShadowSensorManager sensors = shadowOf(activity.getSystemService(SensorManager.class));
        // The accelerometer reads gravity on +z, which is a device lying face up. The field has a
        // horizontal part of 0.6·field and a vertical part of -0.8·field, so its magnitude equals
        // field (0.36 + 0.64 = 1). At deg 0 the horizontal part lies along device +y, so the top
        // faces magnetic north. At deg 90 it is (-0.6·field, 0), so the top faces east.
        double r = Math.toRadians(deg);
        for (int i = 0; i < pairs; i++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{0, 0, 9.81f}).build());
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(mag,
                    new float[]{(float) (-.6 * field * Math.sin(r)), (float) (.6 * field * Math.cos(r)), -.8f * field}).build());
        }
    }

    /** Header texts 4..7: Qibla bearing, heading, heading less Qibla, compass point. */
    private static float header(ShadowLegacyCanvas c, int i) {
        // Drops the degree sign before parsing. The index counts every text drawn in the frame, so
        // any extra text drawn earlier would shift it.
        return Float.parseFloat(c.getDrawnTextEvent(i).text.replace("°", ""));
    }

    /** The heading drawn, less the declination added for true north. */
    private float heading() {
        // The drawn heading includes the declination, so subtracting it gives back the magnetic
        // azimuth sent by point().
        return header(draw(compass), 5) - decl();
    }

    private static boolean drew(ShadowLegacyCanvas c, String text) {
        for (int i = 0; i < c.getTextHistoryCount(); i++) if (c.getDrawnTextEvent(i).text.equals(text)) return true;
        return false;
    }

    /** Hourly dots (radius 2) of the Sun, or else of the Moon. */
    private int dots(ShadowLegacyCanvas c, boolean sun) {
        int n = 0;
        // A radius-2 circle in sunColor counts as a Sun dot, and any other radius-2 circle counts
        // as a Moon dot.
        for (int i = 0; i < c.getCirclePaintHistoryCount(); i++)
            if (c.getDrawnCircle(i).radius == 2 && (c.getDrawnCircle(i).paint.getColor() == activity.getColor(R.color.sunColor)) == sun) n++;
        return n;
    }

    /** The Qibla needle's line, drawn last. */
    private static int qiblaLine(ShadowLegacyCanvas c) {
        return c.getDrawnLine(c.getLinePaintHistoryCount() - 1).paint.getColor();
    }

    @Test
    public void pointingNorthShowsTheHeadingAndTheQiblaBearingFromCairo() {
        // 100 pairs let the smoothed heading settle before drawing.
        point(0, 50, 100);
        ShadowLegacyCanvas c = draw(compass);
        assertEquals(136.1, header(c, 4), 0.5);
        // Pointing at magnetic north, the drawn heading is just the declination.
        assertEquals(decl(), header(c, 5), 0.06);
        assertEquals("N", c.getDrawnTextEvent(7).text);
    }

    @Test
    public void theHeadingFollowsATurnAcrossNorthAfter200Readings() {
        point(340, 50, 100);
        assertEquals(340, heading(), 0.06);
        point(20, 50, 40);
        float halfway = heading();
        // After 40 of the new readings the heading lies within the 40° span across north, not on
        // the long way round through 180°.
        assertTrue("through north: " + halfway, halfway > 340 || halfway < 20);
        point(20, 50, 100);
        assertEquals(20, heading(), 0.06);
    }

    @Test
    public void aFieldOutside1To70MicroteslaShowsTheWarningAndBlinksTheHeader() {
        View warning = activity.findViewById(R.id.iv_MagneticField);
        point(0, 100, 1);
        assertEquals("Magnetic field 100.0 \u00b5T", ((TextView) activity.findViewById(R.id.tv_MagneticField)).getText().toString());
        for (int episode = 0; episode < 2; episode++) {
            assertEquals(View.VISIBLE, warning.getVisibility());
            Paint text = draw(compass).getDrawnTextEvent(4).paint;
            // Both samples fall between blink ticks. One of them must be red and they must differ,
            // so the header paint alternates.
            idle(560);
            // Reads the same Paint object that was drawn earlier, so this relies on the view
            // changing that object's colour.
            int first = text.getColor();
            idle(500);
            assertTrue(first != text.getColor() && (first == Color.RED || text.getColor() == Color.RED));
            point(0, 50, 1);
            assertEquals(View.GONE, warning.getVisibility());
            for (int tick = 0; tick < 3; tick++) {
                idle(500);
                assertEquals(Color.WHITE, text.getColor());
            }
            // 0.5 µT is below the lower bound and starts the second episode.
            point(0, 0.5f, 1);
        }
        warning.performClick();
        assertEquals("Abnormal magnetic field", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Leaving the page with the error on stops the blinking
        Paint text = draw(compass).getDrawnTextEvent(4).paint;
        // Calling chonge1 with the compass view leaves the page, and the header colour must then
        // stay fixed.
        activity.chonge1(compass);
        idle(560);
        int left = text.getColor();
        idle(500);
        assertEquals(left, text.getColor());
    }

    @Test
    public void theTogglesHideAndShowSatellitesMoonSunQiblaAndTrueNorth() {
        MoonParams sat = new MoonParams();
        sat.setSvid(40);
        sat.setElevation(45);
        MainActivity.Companion.getSatellites().add(sat);
        point(0, 50, 100);
        ShadowLegacyCanvas c = draw(compass);
        assertTrue(!drew(c, "40") && dots(c, false) > 0 && dots(c, true) > 0);
        // The trailing space keeps longer resource names that start with "kaba" from matching.
        assertTrue(c.getDescription().contains("drawable/kaba ") && drew(c, "T"));
        for (int id : new int[]{R.id.btgps, R.id.btmoon, R.id.btsun, R.id.btq, R.id.btHeading}) activity.findViewById(id).performClick();
        c = draw(compass);
        // After the toggles the satellite label "40" appears, while every Sun and Moon dot is
        // gone.
        assertTrue(drew(c, "40") && dots(c, false) + dots(c, true) == 0);
        assertTrue(!c.getDescription().contains("drawable/kaba ") && drew(c, "N") && !drew(c, "T"));
        assertFalse(MainActivity.Companion.isLocationEnabled());
        // With location off, no declination is added, so the heading reads 0.
        assertEquals(0, header(c, 5), 0.06);
    }

    @Test
    public void theQiblaNeedleTurnsGreenAndVibratesOnceWithin1point5Degrees() {
        point(0, 50, 100);
        // The Qibla bearing as a magnetic azimuth, so point() can aim at it; 200 pairs settle each
        // new direction.
        float qibla = header(draw(compass), 4) - decl();
        ShadowVibrator vibrator = shadowOf(activity.getSystemService(Vibrator.class));
        point(qibla + 1, 50, 200);
        assertEquals(Color.GREEN, qiblaLine(draw(compass)));
        // One degree off is within the window, so the needle turns green and the device vibrates
        // with this pattern.
        assertArrayEquals(new long[]{55, 300, 100}, vibrator.getPattern());
        activity.getSystemService(Vibrator.class).cancel();
        point(qibla - 1, 50, 200);
        draw(compass);
        // Moving to -1° stays inside the window and must not vibrate again.
        assertFalse(vibrator.isVibrating());
        point(qibla + 20, 50, 200);
        assertEquals(activity.getColor(R.color.qiblalaLineColor), qiblaLine(draw(compass)));
        point(qibla, 50, 200);
        draw(compass);
        // Leaving the window at +20° re-arms the vibration, so returning to the bearing vibrates
        // again.
        assertTrue(vibrator.isVibrating());
        // Without location the dial and the needle turn by the magnetic heading: still aligned
        activity.findViewById(R.id.btHeading).performClick();
        // The dial and the needle turn by the same magnetic heading, so the needle stays aligned
        // with location off.
        assertEquals(Color.GREEN, qiblaLine(draw(compass)));
    }
}
