/*
 * Caches at most one app-open ad and shows it each time the whole process comes to the foreground.
 * The constructor registers the manager for activity callbacks and as a process-lifecycle
 * observer. The activity callbacks track the activity to show over, and the process ON_START event
 * calls showAdIfAvailable. When no fresh ad is held, that call requests one through loadAd, whose
 * callback stores the ad and its load time. An ad counts as fresh for four hours, and dismissing a
 * shown ad clears it and starts the next load.
 */
package com.ixranix.khaledhabbachi.qibla.utel.Ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.ixranix.khaledhabbachi.qibla.MyApplication;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

/** Prefetches App Open Ads. */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    /**
     * Static, so every instance shares it; it turns true only when the ad reports it is on screen
     * and false on dismissal.
     */
    private static boolean isShowingAd = false;
    private final MyApplication application;
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * Set by the started and resumed callbacks; it becomes null when any activity is destroyed,
     * not only the one stored.
     */
    private Activity currentActivity;
    /**
     * Wall-clock milliseconds at which the cached ad arrived; it stays 0 until the first load
     * succeeds.
     */
    private long loadTime = 0;

    /**
     * Constructor.
     */
    public AppOpenManager(MyApplication application) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * Utility method to check if ad was loaded more than n hours ago.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        long dateDifference = (new Date()).getTime() - loadTime;
        long numMilliSecondsPerHour = 3600000;
        // Example: an ad loaded 3 h ago gives 10,800,000 ms, under 4 × 3,600,000 = 14,400,000, so
        // it is still fresh; at 5 h (18,000,000 ms) it is stale.
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /**
     * Utility method to determine a valid ad exists.
     */
    public boolean isAdAvailable() {
        // An expired ad is not cleared here; it stays in the field until a later successful load
        // overwrites it.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    /**
     * ProcessLifecycleOwner sends ON_START when the app as a whole enters the foreground, not on
     * every activity start.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    public void showAdIfAvailable()  {
        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.

        if (!isShowingAd && isAdAvailable()) {

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            AppOpenManager.this.appOpenAd = null;
                            isShowingAd = false;

                            // Prefetch the next ad at once, now that the shown one is spent; the
                            // null reference above makes loadAd's availability check fail so a
                            // request goes out.
                            loadAd();
                        }



                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {}



                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                        }
                    };

            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            // The ad is shown over whichever activity the lifecycle callbacks last recorded.
            appOpenAd.show(currentActivity);

        } else{
            // Reached when there is no fresh ad, or when one is already showing; in the latter
            // case loadAd returns at once because the cached ad is still available.
            loadAd();

        }
    }

    /**
     * Request an ad.
     */
    public void loadAd() {
        // Do not load ad if there is an unused ad.
        if(isAdAvailable()) return;

        // A new callback replaces the field on each request. Only a successful load changes state,
        // so after a failure no ad is held until the next foreground event or dismissal triggers
        // another load.
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        // Called when an app open ad has loaded.
                        AppOpenManager.this.appOpenAd = ad;
                        // Stamping the load time here starts the four-hour freshness window used
                        // by isAdAvailable.
                        AppOpenManager.this.loadTime = (new Date()).getTime();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }
                };
        AdRequest request = createAdRequest();
        // Requests a portrait ad, using the application context instead of an activity.
        AppOpenAd.load(
                application, "ca-app-pub-0000000000000000/0000000000", request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);


    }

    /**
     * Creates and returns ad request.
     */
    private AdRequest createAdRequest() {
        // A default request with no extra options.
        return new AdRequest.Builder().build();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}



    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }



    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }



    @Override
    public void onActivityStopped(Activity activity) {}



    @Override
    public void onActivityPaused(Activity activity) {}



    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}



    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clearing the reference keeps a destroyed activity from being used as the host of a later
        // show.
        currentActivity = null;
    }

}
