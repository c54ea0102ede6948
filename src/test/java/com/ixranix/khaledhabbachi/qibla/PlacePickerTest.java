/*
 * Robolectric tests of choosing a place by hand: the saved-city dialog opened from the location
 * strip, its auto button, and the map picker reached from the location menu item. They reuse
 * LocationTest's statics and its boot and end through an instance, so each test starts with an
 * unknown place and no controller.
 */
package com.ixranix.khaledhabbachi.qibla;

import static com.ixranix.khaledhabbachi.qibla.LocationTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.*;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

import alarm.data.City;
import alarm.data.PrayerDatabase;

@RunWith(RobolectricTestRunner.class)
public class PlacePickerTest {
    final LocationTest location = new LocationTest();

    @Before
    public void boot() throws ReflectiveOperationException {
        location.boot();
    }

    @After
    public void end() {
        location.end();
    }

    @Test
    public void thePickerListsSavedCitiesSwitchesToOneAndAutoGoesBackToTheFix() {
        PrayerDatabase db = new PrayerDatabase(app);
        // Oran is read back below as the list's second row.
        db.saveCity(new City(5, "Algiers", "Algeria", "Algiers Province", "DZ", 36.75f, 3.06f, -1));
        db.saveCity(new City(6, "Oran", "Algeria", "Oran Province", "DZ", 35.7f, -0.63f, -1));
        MainActivity activity = start(true);
        fix(LAT, LON, 5f);
        strip(activity).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listCity);
        assertEquals(2, list.getAdapter().getCount());
        TextView locality = list.getAdapter().getView(1, null, list).findViewById(R.id.localityName);
        assertEquals("Oran", locality.getText().toString());
        // Position 1 picks Oran: the dialog closes, the place moves to Oran's latitude with the
        // manual-selection suffix, and the chosen city's id is committed as idCity.
        list.performItemClick(null, 1, 1);
        assertFalse(dialog.isShowing());
        assertEquals(35.7, MainActivity.Companion.getLatitude(), 1e-5);
        assertEquals("Algeria, Oran Province, Oran, " + app.getString(R.string.manual_selection), MainActivity.Companion.getLocationName());
        long id = MainActivity.Companion.getCityId();
        assertEquals("Oran", activity.db.getCityById(id).getLocalityName());
        assertEquals(id, prefs().getLong("idCity", -1));

        strip(activity).performClick();
        // The Algiers name comes from the stored city near the fix, so no geocoding answer is
        // needed for auto to restore it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_auto).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LAT, MainActivity.Companion.getLatitude(), 1e-9);
        assertEquals(ALGIERS + app.getString(R.string.auto_select), MainActivity.Companion.getLocationName());
    }

    @Test
    public void autoBeforeAnyFixKeepsTheStoredPlace() {
        // A stored place but no fix: auto must leave both the in-memory and the stored latitude
        // unchanged.
        prefs().edit().putFloat("latitude", 35.7f).putFloat("longitude", -0.63f).commit();
        MainActivity activity = start(true);
        strip(activity).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_auto).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(35.7, MainActivity.Companion.getLatitude(), 1e-5);
        assertEquals(35.7f, prefs().getFloat("latitude", 0), 1e-5);
    }

    @Test
    public void manualOpensThePlacePickerOnlyOnlineAndStoresTheCameraTargetItReturns() {
        MainActivity activity = start(true);
        setOnline(false);
        // The menu item is selected directly to open the dialog with the manual button; offline
        // this only shows the no-connection toast and starts nothing.
        activity.onContextItemSelected(new RoboMenuItem(R.id.nav_location));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_manual).performClick();
        assertEquals(app.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        setOnline(true);
        activity.onContextItemSelected(new RoboMenuItem(R.id.nav_location));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_manual).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();

        PlacePickerActivity picker = Robolectric.buildActivity(PlacePickerActivity.class, opened.intent).setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) picker.getSupportFragmentManager().findFragmentById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        // The picker returns the camera target when OK is pressed; the zoom of 12 plays no part in
        // the checks.
        map[0].moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(48.8566, 2.3522), 12, 0, 0)));
        picker.findViewById(R.id.ok_btn).performClick();
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        // The picker's result code and intent are handed back to the main activity as the system
        // would.
        shadowOf(activity).receiveResult(opened.intent, shadowOf(picker).getResultCode(), result);
        assertEquals(48.8566, MainActivity.Companion.getLatitude(), 1e-9);
        assertEquals(48.8566f, prefs().getFloat("latitude", 0), 1e-5);
        // The picked place is geocoded like a fix, so one request goes out with its latitude.
        assertEquals(48.8566, latitudeOf(geocodeRequest()), 1e-9);
        fix(LAT, LON, 5f); // a manual place is kept
        assertEquals(48.8566, MainActivity.Companion.getLatitude(), 1e-9);
    }
}
