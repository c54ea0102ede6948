/*
 * Activity that shows a web page in a WebView after wiping the view's cache, history, form data
 * and cookies. onCreate disables caching, enables JavaScript and installs AppWebViewClient before
 * clearing data and loading the page, so the first load already uses those settings. The client
 * shows a progress layout while a page loads and hides it when loading finishes. Links that do not
 * start with the expected prefix are passed to an external ACTION_VIEW intent instead of loading
 * inside the WebView.
 */
package com.ixranix.khaledhabbachi.qibla;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kotlin.jvm.internal.Intrinsics;

public final class MyApps extends Activity {


    /**
     * Clears the WebView's stored data and then all cookies, using the cookie API that matches the
     * device's API level.
     */
    private final void clearWebData() {
        // Called from onCreate, which already runs on the UI thread, so the cache clearing runs at
        // once rather than later.
        runOnUiThread(() -> clearWebViewCaches(this));

        // On API 21 and above, cookie removal is asynchronous. The first removal is flushed to
        // storage, and the second removal plus the session removal report to callbacks that do
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();

            final CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookies((Boolean value) -> onCookiesRemoved(value));
            cookieManager.removeSessionCookies((Boolean value) -> onSessionCookiesRemoved(value));
        } else {
            // Before API 21, cookie changes go through CookieSyncManager, so removal happens
            // between startSync and a final sync.
            final CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
            cookieSyncManager.startSync();
            final CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncManager.stopSync();
            cookieSyncManager.sync();
        }


    }

    /**
     * Looks up the WebView by id on every call, so it needs the layout from onCreate to be set
     * first.
     */
    private static final void clearWebViewCaches(final MyApps activity) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        ((WebView) activity.findViewById(R.id.webView)).clearCache(true);
        ((WebView) activity.findViewById(R.id.webView)).clearHistory();
        ((WebView) activity.findViewById(R.id.webView)).clearMatches();
        ((WebView) activity.findViewById(R.id.webView)).clearFormData();
        ((WebView) activity.findViewById(R.id.webView)).clearSslPreferences();


    }

    private static final void onCookiesRemoved(final Boolean value) {

    }

    private static final void onSessionCookiesRemoved(final Boolean value) {

    }


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any findViewById call, or the WebView lookups return null.
        setContentView(R.layout.activity_my_apps);

        ((WebView) findViewById(R.id.webView)).getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        ((WebView) findViewById(R.id.webView)).getSettings().setJavaScriptEnabled(true);
        ((WebView) findViewById(R.id.webView)).setWebViewClient(new AppWebViewClient());


        // Runs before loadUrl so the first page starts without old cache or cookies.
        clearWebData();
        ((WebView) findViewById(R.id.webView)).loadUrl("https://myapp.developer-site.example/?id=1");


    }

    /**
     * Inner class, so its callbacks can reach the activity's views directly.
     */
    public final class AppWebViewClient extends WebViewClient {
        public AppWebViewClient() {
            Intrinsics.checkNotNullParameter(MyApps.this, "this$0");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            findViewById(R.id.layout_progressBar).setVisibility(View.GONE);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            findViewById(R.id.layout_progressBar).setVisibility(View.VISIBLE);

        }


        // Links outside the app's own site are opened in an external viewer.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && url.startsWith("https://myapp.developer-site-tr.example/")) {
                return false;
            } else {
                // Throws if the WebView is null before its context is used to launch the intent.
                Intrinsics.checkNotNull(view);
                Context context = view.getContext();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app handles the link's scheme; the page stays as it is.
                }
                // Returning true stops the WebView from loading the URL, even when no external app
                // could open it.
                return true;
            }

        }
    }

}
