/*
 * Starts MainActivity on Robolectric with native graphics on a 400 by 800 dp screen, in an
 * optional time zone and at an optional GPS fix taken from system properties. It then runs the
 * geocoding services the app requested and prints every visible text of the main screen and of any
 * open dialog. Finally it saves a PNG of the main screen. It asserts nothing: it fails only if
 * startup, a service or writing the file throws.
 */
package com.ixranix.khaledhabbachi.qibla;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.ixranix.khaledhabbachi.qibla.serviceAndInterface.GeocodeAddressIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.TimeZone;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): the host's part only. Boots the app on Robolectric on a device
 * with location, hands the location manager a GPS fix from -Dlat/-Dlon and the device's time zone from -Dtz (as the device
 * would), launches MainActivity,
 * prints what the main screen shows and writes target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        // The zone is set before anything starts so the app computes times in it; without -Dtz the
        // default zone stays.
        if (System.getProperty("tz") != null) TimeZone.setDefault(TimeZone.getTimeZone(System.getProperty("tz")));
        Robolectric.setupContentProvider(InitializationProvider.class, "com.ixranix.khaledhabbachi.qibla.androidx-startup");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        // The device reports GPS and network location, and the app holds both fine and coarse
        // location permissions.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK, true);
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String lat = System.getProperty("lat"), lon = System.getProperty("lon");
        // A fix is fed only when both properties are given; a malformed number fails the run in
        // parseDouble.
        if (lat != null && lon != null) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(Double.parseDouble(lat));
            fix.setLongitude(Double.parseDouble(lon));
            fix.setAccuracy(5f);
            fix.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(fix);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The host runs the services the app starts (the reverse geocoding).
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            // Each service is taken off the queue as it runs, so the loop ends once none is left.
            Robolectric.buildIntentService(GeocodeAddressIntentService.class, service).create().handleIntent();
        }
        // Two simulated seconds let results and delayed updates reach the screen before it is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View root = activity.getWindow().getDecorView();
        System.out.println("== Main screen ==");
        print(root);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog in the shown list may have been dismissed since, hence the isShowing check.
            if (dialog.isShowing()) {
                System.out.println("== Dialog ==");
                print(dialog.getWindow().getDecorView());
            }
        }
        // The bitmap matches the laid-out decor view, so the picture holds the whole screen.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // -Dscreenshot.dir picks the folder, target by default; FileOutputStream throws if that
        // folder does not exist.
        File png = new File(System.getProperty("screenshot.dir", "target"), "main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Depth-first print: a hidden view hides its whole subtree, empty texts are skipped, and
     * button labels print too, since Button is a TextView.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
