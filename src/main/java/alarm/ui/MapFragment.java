/*
 * Shows a Google map that marks the Kaaba, draws a geodesic line to it from the camera centre and
 * labels the bearing from that centre. Lifecycle drives the setup: onCreate builds
 * OrientationSensors when a compass exists, onCreateView wires the label and two buttons, and
 * onStart swaps a new SupportMapFragment into R.id.frMaps and asks for the map asynchronously.
 * onMapReady stores the map in a static field and restores the saved camera; given a location
 * permission, it places the markers and refreshes on every camera move. Compass headings arrive
 * through onHeadingChanged, and onPause saves the camera for the next onMapReady.
 */
package alarm.ui;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.astro.Site;
import app.compass.sensor.CompassListener;
import app.compass.sensor.OrientationSensors;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ixranix.khaledhabbachi.qibla.MainActivity;
import com.ixranix.khaledhabbachi.qibla.R;

import java.util.Arrays;
import java.util.Locale;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MapFragment extends Fragment implements OnMapReadyCallback, CompassListener {
    /**
     * Has no members; the constructor argument passed here is null.
     */
    public static final Companion companion = new Companion(null);
    /**
     * Static, so it is shared by every instance and outlives the fragment that received it in
     * onMapReady. Most methods assume it is already set; only onPause and rotateCamera check for
     * null.
     */
    private static GoogleMap googleMap;
    /**
     * Bound in onCreateView; refreshQibla writes the Qibla label into it.
     */
    private TextView degreeText;
    /**
     * Replaced on each refresh. refreshQibla removes it whenever userMarker is set, so it must be
     * non-null whenever userMarker is.
     */
    private Polyline directionLine;
    /**
     * Added once on the first refresh and then kept on the map.
     */
    private Marker kaabaMarker;
    /**
     * Built in onMapReady just before the first refreshQibla; null until then.
     */
    private MarkerOptions kaabaMarkerOptions;
    /**
     * Stays null when no compass is available.
     */
    private OrientationSensors sensors;
    /**
     * Marker at the camera centre, removed and re-added on every refresh.
     */
    private Marker userMarker;
    /**
     * Flipped by the compass button; while true, each heading recentres and rotates the camera.
     */
    private boolean cameraLocked;
    /**
     * Set by fitBoundsToKaaba and cleared by refreshQibla, so after any refresh the next button
     * press fits the bounds again.
     */
    private boolean boundsFitted;

    /**
     * Accuracy changes are ignored.
     */
    @Override // app.compass.sensor.CompassListener
    public void onAccuracyChanged(float accuracy) {
    }

    // Moves the camera so that both the map centre and the Kaaba (21.42248, 39.826203) are visible.
    private static final void fitBoundsToKaaba(MapFragment mapFragment, View view) {
        Intrinsics.checkNotNullParameter(mapFragment, "this$0");
        // Already fitted since the last refresh: leave the camera alone.
        if (mapFragment.boundsFitted) {
            return;
        }
        GoogleMap googleMap2 = googleMap;
        Intrinsics.checkNotNull(googleMap2);
        double markerLat = googleMap2.getCameraPosition().target.latitude;
        GoogleMap googleMap3 = googleMap;
        Intrinsics.checkNotNull(googleMap3);
        double markerLng = googleMap3.getCameraPosition().target.longitude;
        // Per-axis min and max give LatLngBounds its corners in the order it needs. Example: a
        // centre at (48.85, 2.35) gives southwest (21.42248, 2.35) and northeast (48.85,
        // 39.826203).
        LatLng southwest = new LatLng(Math.min(markerLat, 21.42248d), Math.min(markerLng, 39.826203d));
        LatLng northeast = new LatLng(Math.max(markerLat, 21.42248d), Math.max(markerLng, 39.826203d));
        GoogleMap googleMap4 = googleMap;
        Intrinsics.checkNotNull(googleMap4);
        // The 100 is padding in pixels around the bounds.
        googleMap4.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(southwest, northeast), 100));
        mapFragment.boundsFitted = true;
    }

    private static final void toggleCameraLock(MapFragment mapFragment, View view) {
        Intrinsics.checkNotNullParameter(mapFragment, "this$0");
        // Each tap flips the lock; locking does not move the camera until the next heading
        // arrives.
        mapFragment.cameraLocked = !mapFragment.cameraLocked;
    }

    /**
     * Runs on every camera move, so refreshQibla rebuilds the user marker and line many times
     * during a drag or fling.
     */
    private static final void refreshQiblaCallback(MapFragment mapFragment) {
        Intrinsics.checkNotNullParameter(mapFragment, "this$0");
        mapFragment.refreshQibla();
    }

    /**
     * Redraws the user marker at the camera centre, the line to the Kaaba and the bearing label.
     * It needs googleMap, kaabaMarkerOptions and degreeText already set, so it may only run after
     * onMapReady has passed the permission check.
     */
    private final void refreshQibla() {
        // The Kaaba marker is created from kaabaMarkerOptions only once and reused afterwards.
        if (this.kaabaMarker == null) {
            GoogleMap googleMap2 = googleMap;
            Intrinsics.checkNotNull(googleMap2);
            this.kaabaMarker = googleMap2.addMarker(this.kaabaMarkerOptions);
        }
        Marker oldUserMarker = this.userMarker;
        // The old marker and line are removed together before new ones are added, so one of each
        // stays on the map.
        if (oldUserMarker != null) {
            Intrinsics.checkNotNull(oldUserMarker);
            oldUserMarker.remove();
            Polyline oldDirectionLine = this.directionLine;
            Intrinsics.checkNotNull(oldDirectionLine);
            oldDirectionLine.remove();
            this.directionLine = null;
        }
        MarkerOptions userMarkerOptions = new MarkerOptions().draggable(true);
        GoogleMap googleMap3 = googleMap;
        Intrinsics.checkNotNull(googleMap3);
        this.userMarker = googleMap3.addMarker(userMarkerOptions.position(googleMap3.getCameraPosition().target));
        // Must come after both addMarker calls, as the line is drawn between their positions.
        updateDirectionLine();
        Locale locale = Locale.ENGLISH;
        GoogleMap googleMap4 = googleMap;
        Intrinsics.checkNotNull(googleMap4);
        double latitude = googleMap4.getCameraPosition().target.latitude;
        GoogleMap googleMap5 = googleMap;
        Intrinsics.checkNotNull(googleMap5);
        double longitude = googleMap5.getCameraPosition().target.longitude;
        // The label shows the bearing from the camera centre to the Kaaba, at one decimal.
        double bearing = new Site(latitude, longitude, 0.0d, 0, 0, 0, 60, null).bearingToPoint(21.42248d, 39.826203d).getBearing();
        // %1$.1f formats the first argument to one decimal, e.g. a bearing of 119.04 shows as
        // 119.0°.
        String degree = String.format(locale, "%1$.1f°", Arrays.copyOf(new Object[]{Double.valueOf(bearing)}, 1));
        Intrinsics.checkNotNullExpressionValue(degree, "java.lang.String.format(locale, format, *args)");
        String qiblaLabel = requireContext().getString(R.string.ElQibla) + " " + degree;
        TextView textView = this.degreeText;
        Intrinsics.checkNotNull(textView);
        textView.setText(qiblaLabel);
        if (this.boundsFitted) {
            this.boundsFitted = false;
        }
    }

    // Draws an opaque blue line from the user marker to the Kaaba marker.
    private final void updateDirectionLine() {
        // Geodesic makes the line follow the great circle, which can look curved on the flat map;
        // the width is 3 pixels.
        PolylineOptions directionLineOptions = new PolylineOptions()
                .add(this.userMarker.getPosition())
                .add(this.kaabaMarker.getPosition())
                .color(Color.BLUE)
                .geodesic(true)
                .width(3.0f);
        GoogleMap googleMap2 = googleMap;
        Intrinsics.checkNotNull(googleMap2);
        this.directionLine = googleMap2.addPolyline(directionLineOptions);
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onResume and onPause repeat this check before using sensors, so all three must
        // agree or the tracker is used while null.
        if (MainActivity.STATE.isCompassAvailable()) {
            // getActivity is assumed non-null here; the check throws otherwise.
            FragmentActivity activity = getActivity();
            Intrinsics.checkNotNull(activity);
            Intrinsics.checkNotNullExpressionValue(activity, "activity!!");
            this.sensors = new OrientationSensors(this, activity);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View rootView = inflater.inflate(R.layout.fragment_map, container, false);
        this.degreeText = rootView.findViewById(R.id.tvDegreeQ);
        ImageView compassButton = rootView.findViewById(R.id.compass);
        // ibCompass fits the view to the Kaaba; the compass image toggles the camera lock.
        rootView.findViewById(R.id.ibCompass).setOnClickListener(view -> fitBoundsToKaaba(this, view));
        compassButton.setOnClickListener(view -> toggleCameraLock(this, view));
        return rootView;
    }

    @Override // androidx.fragment.app.Fragment
    public void onStart() {
        super.onStart();
        // Zoom controls, rotate gestures and the map's own compass are turned on for the hosted
        // map.
        GoogleMapOptions mapOptions = new GoogleMapOptions();
        mapOptions.zoomControlsEnabled(true);
        mapOptions.rotateGesturesEnabled(true);
        mapOptions.compassEnabled(true);
        // A new SupportMapFragment replaces whatever sits in R.id.frMaps on every start. The swap
        // goes through this fragment's own FragmentManager rather than its child manager.
        SupportMapFragment mapFragment = SupportMapFragment.newInstance(mapOptions);
        FragmentManager fragmentManager = getFragmentManager();
        Intrinsics.checkNotNull(fragmentManager);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Intrinsics.checkNotNullExpressionValue(transaction, "fragmentManager!!.beginTransaction()");
        transaction.replace(R.id.frMaps, mapFragment);
        transaction.commit();
        // The map arrives later in onMapReady, so until then googleMap may be null or still point
        // to a map from an earlier instance.
        mapFragment.getMapAsync(this);
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        // Starts sensor updates while visible; onPause stops them under the same check.
        if (MainActivity.STATE.isCompassAvailable()) {
            OrientationSensors orientationSensors = this.sensors;
            Intrinsics.checkNotNull(orientationSensors);
            orientationSensors.start();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onPause() {
        super.onPause();
        if (googleMap != null) {
            GoogleMap googleMap2 = googleMap;
            Intrinsics.checkNotNull(googleMap2);
            // Camera centre, zoom and bearing are saved under the keys onMapReady reads back; tilt
            // is not saved.
            CameraPosition cameraPosition = googleMap2.getCameraPosition();
            LatLng center = cameraPosition.target;
            SharedPreferences sharedPreferences = MainActivity.STATE.getAppPreferences();
            Intrinsics.checkNotNull(sharedPreferences);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            // Stored as floats, so coordinates keep roughly seven significant digits.
            edit.putFloat("lat", (float) center.latitude);
            edit.putFloat("lng", (float) center.longitude);
            edit.putFloat("zoom", cameraPosition.zoom);
            edit.putFloat("bearing", cameraPosition.bearing);
            // apply writes the preferences in the background without blocking the pause.
            edit.apply();
        }
        if (MainActivity.STATE.isCompassAvailable()) {
            OrientationSensors orientationSensors = this.sensors;
            Intrinsics.checkNotNull(orientationSensors);
            orientationSensors.stop();
        }
    }

    @Override // com.google.android.gms.maps.OnMapReadyCallback
    public void onMapReady(GoogleMap googleMap2) {
        Intrinsics.checkNotNullParameter(googleMap2, "googleMap");
        // Replaces the static map, so later calls from any instance act on this latest map.
        googleMap = googleMap2;
        MainActivity.Companion stateHolder = MainActivity.STATE;
        SharedPreferences sharedPreferences = stateHolder.getAppPreferences();
        Intrinsics.checkNotNull(sharedPreferences);
        // Each value falls back to a default when never saved: the STATE position, zoom 15 and
        // bearing 0. Tilt is always 0.
        float lat = sharedPreferences.getFloat("lat", (float) stateHolder.getLatitude());
        SharedPreferences sharedPreferences2 = stateHolder.getAppPreferences();
        Intrinsics.checkNotNull(sharedPreferences2);
        LatLng startLatLng = new LatLng(lat, sharedPreferences2.getFloat("lng", (float) stateHolder.getLongitude()));
        SharedPreferences sharedPreferences3 = stateHolder.getAppPreferences();
        Intrinsics.checkNotNull(sharedPreferences3);
        float zoom = sharedPreferences3.getFloat("zoom", 15.0f);
        SharedPreferences sharedPreferences4 = stateHolder.getAppPreferences();
        Intrinsics.checkNotNull(sharedPreferences4);
        float bearing = sharedPreferences4.getFloat("bearing", 0.0f);
        CameraPosition cameraPosition = new CameraPosition(startLatLng, zoom, 0.0f, bearing);
        Intrinsics.checkNotNull(googleMap2);
        // The camera is restored before the permission check, so this happens even without
        // location access.
        googleMap2.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        FragmentActivity activity = getActivity();
        Intrinsics.checkNotNull(activity);
        // If neither permission is granted, setup ends here. No map type, markers, Qibla
        // label or camera callback are set.
        if (ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            FragmentActivity activity2 = getActivity();
            Intrinsics.checkNotNull(activity2);
            if (ContextCompat.checkSelfPermission(activity2, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        GoogleMap googleMap3 = googleMap;
        Intrinsics.checkNotNull(googleMap3);
        // The my-location layer requires a location permission, which is why it follows the check.
        googleMap3.setMyLocationEnabled(true);
        GoogleMap googleMap4 = googleMap;
        Intrinsics.checkNotNull(googleMap4);
        googleMap4.setIndoorEnabled(true);
        GoogleMap googleMap5 = googleMap;
        Intrinsics.checkNotNull(googleMap5);
        googleMap5.setBuildingsEnabled(true);
        applyMapType();
        // Uses the same Kaaba coordinates as fitBoundsToKaaba and the bearing in refreshQibla.
        this.kaabaMarkerOptions = new MarkerOptions().draggable(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_context_menu)).position(new LatLng(21.42248d, 39.826203d));
        refreshQibla();
        GoogleMap googleMap6 = googleMap;
        Intrinsics.checkNotNull(googleMap6);
        // Registered last, after the first refresh has created the markers the callback replaces.
        googleMap6.setOnCameraMoveListener(() -> refreshQiblaCallback(this));
    }

    /**
     * Maps STATE's map type 0 to 4 onto the GoogleMap constants none, normal, satellite, terrain
     * and hybrid, e.g. 2 gives satellite. Any other value leaves the current type unchanged. Needs
     * googleMap set.
     */
    public final void applyMapType() {
        switch (MainActivity.STATE.getMapType()) {
            case 0:
                GoogleMap googleMap2 = googleMap;
                Intrinsics.checkNotNull(googleMap2);
                googleMap2.setMapType(GoogleMap.MAP_TYPE_NONE);
                Log.d("setTypeMape ", "       MAP_TYPE_NONE");
                return;
            case 1:
                GoogleMap googleMap3 = googleMap;
                Intrinsics.checkNotNull(googleMap3);
                googleMap3.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                Log.d("setTypeMape ", "       MAP_TYPE_NORMAL");
                return;
            case 2:
                GoogleMap googleMap4 = googleMap;
                Intrinsics.checkNotNull(googleMap4);
                googleMap4.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                Log.d("setTypeMape ", "       MAP_TYPE_SATELLITE");
                return;
            case 3:
                GoogleMap googleMap5 = googleMap;
                Intrinsics.checkNotNull(googleMap5);
                googleMap5.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                Log.d("setTypeMape ", "       MAP_TYPE_TERRAIN");
                return;
            case 4:
                GoogleMap googleMap6 = googleMap;
                Intrinsics.checkNotNull(googleMap6);
                googleMap6.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                Log.d("setTypeMape ", "       MAP_TYPE_HYBRID");
                return;
            default:
                return;
        }
    }

    @Override // app.compass.sensor.CompassListener
    public void onHeadingChanged(float heading) {
        if (this.cameraLocked) {
            rotateCamera(heading);
        }
        // The heading goes to STATE on every call, whether or not the camera is locked.
        MainActivity.STATE.setAccuracyValue(heading);
    }

    // Centres the camera on the current location and turns it to the given heading.
    public final void rotateCamera(float heading) {
        GoogleMap currentMap = googleMap;
        // Headings can arrive before onMapReady has set the map; those are dropped.
        if (currentMap == null) {
            return;
        }
        Intrinsics.checkNotNull(currentMap);
        // The builder copies zoom and tilt from the current position and changes only the target
        // and bearing, so the user's zoom is kept.
        CameraPosition position = CameraPosition.builder(currentMap.getCameraPosition())
                .target(new LatLng(MainActivity.STATE.getLatitude(), MainActivity.STATE.getLongitude()))
                .bearing(heading)
                .build();
        GoogleMap currentMap2 = googleMap;
        Intrinsics.checkNotNull(currentMap2);
        currentMap2.moveCamera(CameraUpdateFactory.newCameraPosition(position));
    }

    /**
     * Holds nothing; both constructors only create an empty instance.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
