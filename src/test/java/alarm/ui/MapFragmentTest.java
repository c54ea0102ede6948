/*
 * Checks the map page of the main activity. Each test opens the page and captures the GoogleMap
 * through getMapAsync, then drives the camera, the map-type button, leaving and reopening the
 * page, or the compass button. Results are read from the Qibla label, the captured map's camera
 * position and the legacy shadow canvas the map view draws onto. openMapPage runs before every
 * test and fills the shared activity and map fields that all helpers rely on, so map is only valid
 * after openMap has run.
 */
package alarm.ui;

import static alarm.ui.CompassFragmentTest.draw;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.*;
import com.google.android.gms.maps.model.*;
import com.ixranix.khaledhabbachi.qibla.MainActivity;
import com.ixranix.khaledhabbachi.qibla.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.regex.*;

/** The map page from the start command at Cairo; the map stand-in's drawing shows the markers and the line. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MapFragmentTest {
    private MainActivity activity;
    private GoogleMap map;

    @Before
    public void openMapPage() {
        // Reuses the compass test's start helper to get a running activity, which the class
        // comment places at Cairo.
        activity = CompassFragmentTest.start(false);
        openMap();
    }

    /** onMap toggles the page from state kept across activities, so it may take two presses. */
    private void openMap() {
        // The loop ends as soon as the id_Fragment slot holds a MapFragment, with at most two
        // presses. Idling the main looper after each press lets the fragment transaction commit
        // before the check runs again.
        for (int i = 0; i < 2 && !(activity.getSupportFragmentManager().findFragmentById(R.id.id_Fragment) instanceof MapFragment); i++) {
            activity.onMap(new View(activity));
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frMaps)).getMapAsync(m -> map = m);
    }

    private ShadowLegacyCanvas drawMap() {
        // draw comes from CompassFragmentTest; its returned canvas carries a text description plus
        // path and circle paint histories, which the assertions inspect.
        return draw(activity.findViewById(R.id.frMaps));
    }

    private String label() {
        return ((TextView) activity.findViewById(R.id.tvDegreeQ)).getText().toString();
    }

    private void moveTo(double lat, double lon, float zoom, float bearing) {
        // Tilt is held at 0, so only the target, zoom and bearing (in degrees) change.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat, lon), zoom, 0, bearing)));
    }

    @Test
    public void theLabelReadsTheBearingFromTheCameraCentreToTheKaabaMarkerAlongTheLine() {
        assertEquals("Qibla 136.1\u00b0", label());
        // The drawing is checked twice, once at the opening camera and once after moving to
        // London, so the markers and line must survive a camera move.
        for (int move = 0; move < 2; move++) {
            ShadowLegacyCanvas c = drawMap();
            // Splitting on the pin drawable's name gives two pieces when that name occurs once,
            // with more drawing after it.
            assertEquals(2, c.getDescription().split("drawable/map_pin_context_menu").length);
            assertEquals(1, c.getPathPaintHistoryCount());
            assertEquals(0xFF0000FF, c.getDrawnPathPaint(0).getColor());
            assertEquals(1, c.getCirclePaintHistoryCount());
            moveTo(51.5, -0.13, 10, 0);
        }
        // The label is recomputed from the new camera centre, (51.5, -0.13), not from the user's
        // place.
        assertEquals("Qibla 119.0\u00b0", label());
    }

    @Test
    public void typMapCyclesNormalSatelliteTerrainHybridAndWraps() {
        View button = new View(activity);
        while (MainActivity.Companion.getMapType() != 4) activity.typMap(button);
        String[] names = {"NORMAL", "SATELLITE", "TERRAIN", "HYBRID", "NORMAL"}, backgrounds = new String[5];
        for (int i = 0; i < 5; i++) {
            activity.typMap(button);
            assertEquals(names[i], ShadowToast.getTextOfLatestToast());
            // The first line of each drawing description stands for the map background of that
            // type.
            backgrounds[i] = drawMap().getDescription().split("\n")[0];
        }
        // Five presses give four distinct backgrounds, and the fifth equals the first, which
        // proves the cycle wraps after HYBRID.
        assertEquals(4, new HashSet<>(Arrays.asList(backgrounds)).size());
        assertEquals(backgrounds[0], backgrounds[4]);
    }

    @Test
    public void theCameraComesBackWhereItWasAfterLeavingThePage() {
        moveTo(48.85, 2.35, 12, 30);
        GoogleMap before = map;
        // Pressing onMap while the map page is shown toggles away from it.
        activity.onMap(new View(activity));
        shadowOf(Looper.getMainLooper()).idle();
        openMap();
        // A different GoogleMap object proves the page was rebuilt, so the camera values below
        // must come from kept state rather than the old map.
        assertNotSame(before, map);
        CameraPosition camera = map.getCameraPosition();
        assertEquals(48.85, camera.target.latitude, 1e-5);
        assertEquals(2.35, camera.target.longitude, 1e-5);
        assertTrue(camera.zoom == 12 && camera.bearing == 30);
        // The label follows the restored Paris centre.
        assertEquals("Qibla 119.2\u00b0", label());
    }

    @Test
    public void ibCompassFitsTheUserAndTheKaabaAndTheCompassLocksTheHeading() {
        activity.findViewById(R.id.ibCompass).performClick();
        CameraPosition camera = map.getCameraPosition();
        // Fitting both points gives a zoom under 15 with the bearing reset to north.
        assertTrue(camera.zoom < 15 && camera.bearing == 0);
        // The centre must fall strictly between Cairo and the Kaaba in both latitude and
        // longitude.
        assertTrue(camera.target.latitude > 21.43 && camera.target.latitude < 30.04);
        assertTrue(camera.target.longitude > 31.24 && camera.target.longitude < 39.82);
        // The regex takes the first pin drawing position in the map view's pixel coordinates.
        Matcher pin = Pattern.compile("map_pin_context_menu at \\((-?\\d+),(-?\\d+)\\)").matcher(drawMap().getDescription());
        View view = activity.findViewById(R.id.frMaps);
        // The pin must lie inside the view's bounds, so the fitted camera really shows it.
        assertTrue(pin.find() && new Rect(0, 0, view.getWidth(), view.getHeight()).contains(Integer.parseInt(pin.group(1)), Integer.parseInt(pin.group(2))));
        MapFragment page = (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.id_Fragment);
        activity.findViewById(R.id.compass).performClick();
        // With the compass lock on, a heading of 45 turns the camera bearing while the target
        // stays at the user's latitude.
        page.onHeadingChanged(45);
        assertEquals(45, map.getCameraPosition().bearing, 0);
        assertEquals(30.0444, map.getCameraPosition().target.latitude, 1e-4);
        // A second click releases the lock, so the heading of 90 is ignored and the bearing stays
        // at 45.
        activity.findViewById(R.id.compass).performClick();
        page.onHeadingChanged(90);
        assertEquals(45, map.getCameraPosition().bearing, 0);
    }
}
