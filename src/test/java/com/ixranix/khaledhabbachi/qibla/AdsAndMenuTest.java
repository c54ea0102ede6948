/*
 * Drives the main activity and the apps page under Robolectric to check ad start-up, the
 * context-menu actions and the web page's link handling. boot runs the androidx startup provider,
 * grants both location permissions, reports a connected Wi-Fi network, then builds and idles
 * MainActivity. select feeds a menu item id and idles so queued work runs. Tests read results from
 * started intents, alert dialogs, toasts and logs, and set MainActivity's static coordinates by
 * reflection to choose the stored place.
 */
package com.ixranix.khaledhabbachi.qibla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.InitializationProvider;

import com.ixranix.khaledhabbachi.qibla.utel.Ads.AppOpenManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsAndMenuTest {
    /**
     * Both the share text and the view-in-map URI are expected to be this link built from the
     * Kaaba's coordinates.
     */
    private static final String MAPS = "http://maps.google.com/maps?q=loc:21.4225,39.8262";
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity boot() {
        // Running the startup provider first sets up ProcessLifecycleOwner, whose lifecycle a
        // later test drives.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.ixranix.khaledhabbachi.qibla.androidx-startup");
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        // A connected network makes the activity's online checks pass, until a test clears it.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void select(MainActivity activity, int id) {
        activity.onContextItemSelected(new RoboMenuItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsWithAdsAnsweredNoFillAndAsksForAnAppOpenAdOnForeground() {
        boot();
        // Error code 3 is what the ad load reports in this environment.
        assertTrue(ShadowLog.getLogsForTag("Ads").stream().anyMatch(l -> l.msg.equals("Ad failed to load : 3")));
        // The AppOpenManager is found among the Application's registered activity lifecycle
        // callbacks.
        List<?> callbacks = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
        Object manager = callbacks.stream().filter(c -> c instanceof AppOpenManager).findFirst().get();
        Object before = ReflectionHelpers.getField(manager, "loadCallback");
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // Stopping and then starting the process lifecycle acts as a return to the foreground. A
        // new, non-null loadCallback shows that a fresh app-open ad load was requested.
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        shadowOf(Looper.getMainLooper()).idle();
        Object after = ReflectionHelpers.getField(manager, "loadCallback");
        assertTrue(after != null && after != before);
    }

    @Test
    public void shareAndViewInMapUseThePlaceOrSayNoGps() {
        MainActivity activity = boot();
        ReflectionHelpers.setStaticField(MainActivity.class, "latitude", 21.4225);
        ReflectionHelpers.setStaticField(MainActivity.class, "longitude", 39.8262);
        select(activity, R.id.nav_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(MAPS, share.getStringExtra(Intent.EXTRA_TEXT));
        select(activity, R.id.viewInMap);
        assertEquals(Uri.parse(MAPS), shadowOf(activity).getNextStartedActivity().getData());
        // A latitude of 401 is outside any valid range, so both actions must show the no-GPS
        // dialog instead of starting anything.
        ReflectionHelpers.setStaticField(MainActivity.class, "latitude", 401.0);
        for (int id : new int[]{R.id.nav_share, R.id.viewInMap}) {
            select(activity, id);
            assertEquals(activity.getString(R.string.text_nogps), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        select(activity, R.id.close);
        // The close item finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateAndMoreAppsWhenOnlineElseAToast() {
        MainActivity activity = boot();
        select(activity, R.id.nav_RateMe);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.title_rate), shadowOf(dialog).getTitle().toString());
        // The first positive click opens the market link.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        String web = "http://play.google.com/store/apps/details?id=" + app.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = browser.activityInfo.name = "browser";
        // Only the web store link gets a resolving app. With checkActivities on, the unresolvable
        // market intent fails to start, and the second click must fall back to the web link.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(app).checkActivities(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
        select(activity, R.id.nav_DevApps);
        assertEquals(MyApps.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Clearing the active network makes the activity see no connection, so both the rateMe
        // button and the menu item show a toast and start nothing.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.rateMe(new View(activity));
        assertEquals(activity.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
        // The toast is reset so the menu check cannot pass on the earlier toast.
        ShadowToast.reset();
        select(activity, R.id.nav_RateMe);
        assertEquals(activity.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void myAppsLoadsItsPageWithTheStripAndSendsOutsideLinksOut() {
        MyApps page = Robolectric.buildActivity(MyApps.class).setup().get();
        WebView web = page.findViewById(R.id.webView);
        View strip = page.findViewById(R.id.layout_progressBar);
        // The page loads its fixed URL with the cache cleared, and the progress strip stays
        // visible until onPageFinished hides it.
        assertEquals("https://myapp.developer-site.example/?id=1", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).wasClearCacheCalled());
        assertEquals(View.VISIBLE, strip.getVisibility());
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, "https://myapp.developer-site.example/?id=1");
        assertEquals(View.GONE, strip.getVisibility());
        // Starting a new page shows the strip again.
        client.onPageStarted(web, "https://myapp.developer-site-tr.example/b", null);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // Links to the page's own second host stay in the WebView, while any other link returns
        // true and leaves through an ACTION_VIEW intent.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://myapp.developer-site-tr.example/b"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://store.example/app"));
        Intent out = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://store.example/app", out.getDataString());
        shadowOf(app).checkActivities(true); // a scheme no app handles
        // Even with no app to handle the mailto link, the client still returns true, so the
        // WebView does not load it.
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:dev@example.org"));
    }
}
