/*
 * Robolectric tests of how MainActivity follows the device's position: GPS fixes, reverse
 * geocoding into saved cities, offline retries, permission requests and satellite status. Tests
 * start the activity through start and feed positions through fix. geocodeRequest drains the
 * services the activity started. answer runs the geocoding service by hand with addresses served
 * by the shared AnsweringGeocoder. boot resets the static place and preferences before each test,
 * and end tears down the controller that start leaves in a static field; PlacePickerTest reuses
 * these statics and both lifecycle methods.
 */
package com.ixranix.khaledhabbachi.qibla;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.*;
import android.location.*;
import android.net.*;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.*;

import androidx.startup.InitializationProvider;

import com.ixranix.khaledhabbachi.qibla.serviceAndInterface.GeocodeAddressIntentService;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;

import alarm.data.City;
import alarm.data.PrayerDatabase;
import app.astro.HourlyEphemeris;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTest.AnsweringGeocoder.class)
public class LocationTest {
    // ShadowGeocoder answers per instance and the service makes its own Geocoder: this one answers for all
    @Implements(Geocoder.class)
    public static class AnsweringGeocoder {
        /**
         * Static, so a value set by answer reaches every Geocoder the service creates; an empty
         * list is a lookup that found nothing.
         */
        static List<Address> answer = List.of();

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            return answer;
        }
    }

    /**
     * ALGIERS is the location name prefix expected for the algiers() address, before the auto or
     * manual suffix.
     */
    static final double LAT = 36.7538, LON = 3.0588;
    static final String ALGIERS = "Algeria, Algiers Province, Algiers, ";
    static Application app;
    static ActivityController<MainActivity> controller;

    @Before
    public void boot() throws ReflectiveOperationException {
        controller = null;
        // 401 lies outside any latitude or longitude, and geocodeRequest treats that latitude as
        // no place, so writing it into both static fields undoes a previous test's place.
        for (String place : new String[]{"latitude", "longitude"}) { // the last run's place, unknown again
            Field field = MainActivity.class.getDeclaredField(place);
            field.setAccessible(true);
            field.setDouble(null, 401);
        }
        Robolectric.setupContentProvider(InitializationProvider.class, "com.ixranix.khaledhabbachi.qibla.androidx-startup");
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        MainActivity.Companion.setPreferences(null);
        // These flags are committed false before any activity starts, so every test begins from
        // the same values.
        prefs().edit().putBoolean("showAlertAthan", false).putBoolean("showCalibrateCompass", false)
                .putBoolean("AttentionNotCompass", false).commit();
    }

    @After
    public void end() {
        // boot clears controller, so it is non-null only when start ran in this test.
        if (controller != null) controller.pause().stop().destroy();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    static MainActivity start(boolean permitted) {
        // Granting before setup means the permission is held at creation; start(false) leaves it
        // to be requested.
        if (permitted) shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    static void fix(double lat, double lon, float accuracy) {
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location(lat, lon, accuracy));
        // Two simulated seconds on the main looper let the listeners and posted work that follow a
        // fix run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static Location location(double lat, double lon, float accuracy) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(accuracy);
        // Altitude 50 and speed 10 m/s feed the checks on altitude, declination and the reference
        // speed of 36 km/h (10 × 3.6).
        l.setAltitude(50);
        l.setSpeed(10f);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    // the last geocoding request for a known place (the connection observer sends one before the first fix)
    static Intent geocodeRequest() {
        // Each call drains every started service, so a later call sees only newer requests; it
        // returns null when none carries a known latitude.
        Intent i, last = null;
        while ((i = shadowOf(app).getNextStartedService()) != null) if (latitudeOf(i) != 401) last = i;
        return last;
    }

    static double latitudeOf(Intent request) {
        return request.getDoubleExtra(MainActivity.Companion.getLatitudeExtra(), 0);
    }

    static void answer(Intent request, Address... addresses) {
        AnsweringGeocoder.answer = Arrays.asList(addresses);
        // The service handles the request synchronously, and idling afterwards lets its result
        // reach the activity.
        Robolectric.buildIntentService(GeocodeAddressIntentService.class, request).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Address algiers() {
        Address a = new Address(Locale.US);
        a.setCountryName("Algeria");
        a.setCountryCode("DZ");
        a.setAdminArea("Algiers Province");
        a.setLocality("Algiers");
        a.setLatitude(36.75);
        a.setLongitude(3.06);
        return a;
    }

    static List<String> shown(MainActivity activity) {
        List<String> drawn = new ArrayList<>();
        // drawText records each string instead of painting, so the strip's text can be compared as
        // plain strings.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        };
        // Three draws fill one list, so a text may repeat; the tests only check containment.
        for (int i = 0; i < 3; i++) strip(activity).draw(canvas);
        return drawn;
    }

    static View strip(MainActivity activity) {
        // The strip is the second child of the container that holds the fragment frame.
        return ((ViewGroup) activity.findViewById(R.id.id_Fragment).getParent()).getChildAt(1);
    }

    static void setOnline(boolean online) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) {
            // Each registered callback also hears onAvailable or onLost, so observers see the
            // change as well as the active network info.
            if (online) cb.onAvailable(ShadowNetwork.newInstance(1)); else cb.onLost(ShadowNetwork.newInstance(1));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aGpsFixIsGeocodedIntoASavedCityThatANearbyFixKeeps() {
        MainActivity activity = start(true);
        fix(LAT, LON, 5f);
        assertEquals(LAT, MainActivity.Companion.getLatitude(), 1e-9);
        assertEquals(50, MainActivity.Companion.getAltitude(), 1e-9);
        assertEquals(36, MainActivity.Companion.getReferenceSpeed());
        assertEquals(new HourlyEphemeris().getMagneticDeclination(LAT, LON, 50), MainActivity.Companion.getDeclination(), 1e-6);
        Intent request = geocodeRequest();
        assertEquals(LAT, latitudeOf(request), 1e-9);
        answer(request, algiers());
        assertEquals(ALGIERS + app.getString(R.string.auto_select), MainActivity.Companion.getLocationName());
        assertTrue(shown(activity).containsAll(List.of("Algeria", "Algiers Province", "Algiers")));
        long id = prefs().getLong("idCity", -1);
        assertEquals("Algiers", activity.db.getCityById(id).getLocalityName());

        // Accuracies of 5 and 15 average to (5 + 15) / 2 = 10; a fix this close keeps the saved
        // city, so no new lookup is sent.
        fix(LAT + 0.009, LON, 15f); // 1 km on
        assertNull(geocodeRequest());
        assertEquals(id, MainActivity.Companion.getCityId());
        assertEquals(10f, MainActivity.Companion.getAverageAccuracy(), 1e-6);
    }

    @Test
    public void aFixNearAStoredCityTakesItWithoutGeocodingAndOneFartherLooksAgain() {
        // This city lies about 1.4 km from the fix below; the activity takes it without geocoding
        // and keeps it under an id other than 5.
        new PrayerDatabase(app).saveCity(new City(5, "Algiers", "Algeria", "Algiers Province", "DZ", 36.75f, 3.06f, -1));
        MainActivity activity = start(true);
        fix(LAT + 0.009, LON, 5f);
        assertNull(geocodeRequest());
        assertEquals(ALGIERS + app.getString(R.string.auto_select), MainActivity.Companion.getLocationName());
        long id = MainActivity.Companion.getCityId();
        assertTrue(id != 5 && activity.db.getCityById(id) != null);

        // 0.2 degrees of latitude is about 22 km, far enough to send a new lookup.
        fix(LAT + 0.2, LON, 5f); // 22 km on
        assertEquals(LAT + 0.2, latitudeOf(geocodeRequest()), 1e-9);
    }

    @Test
    public void offlineTheAddressStaysPendingAndGoesOutWhenTheConnectionReturns() {
        // Offline, the first fix cannot be geocoded; the request goes out once setOnline(true)
        // notifies the callbacks.
        setOnline(false);
        start(true);
        fix(LAT, LON, 5f);
        assertNull(geocodeRequest());
        setOnline(true);
        assertEquals(LAT, latitudeOf(geocodeRequest()), 1e-9);
    }

    @Test
    public void theLastFixIsTakenAtStartAndAFailedGeocodeIsRetriedAfter59Seconds() {
        // The last known location is read at start, so a request exists without any simulated fix.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LAT, LON, 5f));
        start(true);
        // Answering with no addresses makes the lookup fail, which schedules the retry.
        answer(geocodeRequest());
        // Nothing at 58 seconds and one request at 59 pin the retry delay between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
        assertNull(geocodeRequest());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(LAT, latitudeOf(geocodeRequest()), 1e-9);
    }

    @Test
    public void withoutPermissionItAsksAndTracksOnceGranted() {
        MainActivity activity = start(false);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains("android.permission.ACCESS_FINE_LOCATION"));
        fix(LAT, LON, 5f);
        // Without the permission the fix does not reach the activity's latitude.
        assertNotEquals(LAT, MainActivity.Companion.getLatitude(), 1e-9);
        controller.pause(); // the permission dialog covers the screen
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        controller.resume();
        fix(LAT, LON, 5f);
        assertEquals(LAT, MainActivity.Companion.getLatitude(), 1e-9);
        satellites();
        // After stop, restart and resume, satellite status must arrive again, which the second
        // call checks.
        controller.pause().stop().restart().resume(); // and after leaving the screen and coming back
        satellites();
    }

    /** The satellite status reaches the app's list. */
    static void satellites() {
        MainActivity.Companion.getSatellites().clear();
        GnssStatus.Builder status = new GnssStatus.Builder();
        // One GPS satellite with id 7 is added, so the cleared list must hold exactly one entry.
        status.addSatellite(GnssStatus.CONSTELLATION_GPS, 7, 35, 40, 90, true, true, true, false, 0, false, 0);
        shadowOf(app.getSystemService(LocationManager.class)).simulateGnssStatus(status.build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, MainActivity.Companion.getSatellites().size());
    }
}
