/*
 * Application entry point that prepares the Mobile Ads SDK once per process before any screen is
 * shown. It starts SDK initialization, registers a fixed list of test device IDs in the global
 * request configuration, and creates an AppOpenManager bound to this Application. On API 21 and
 * above it then hands the application context to ConnectionLiveData. The nested Companion holds no
 * state or methods.
 */
package com.ixranix.khaledhabbachi.qibla;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.ixranix.khaledhabbachi.qibla.utel.Ads.AppOpenManager;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import livedata.ConnectionLiveData;

/**
 * Application class that sets up the ads when the app starts.
 */
public final class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Initialization runs asynchronously, and the empty callback means nothing waits for or
        // reacts to its completion.
        MobileAds.initialize(this, (InitializationStatus initializationStatus) -> {
        });
        RequestConfiguration.Builder builder = new RequestConfiguration.Builder();
        // Devices whose IDs are in this list receive test ads instead of live ads.
        builder.setTestDeviceIds(CollectionsKt.listOf(new String[]{"B3EEABB8EE11C2BE770B684D95219ECB",
                "E67A1C5603945DA12E385E2F781C8D74",
                "F964363CC0FBC029E05DFC58B297E968",
                "C2C37B0BB50FCEC65CB0C388404A71BA",
                "437492F7CAB3D61E8DE6EF0232972B42"
        }));
        // The configuration is global, so it applies to every ad request made after this call.
        MobileAds.setRequestConfiguration(builder.build());

        // The new instance is not stored here.
        new AppOpenManager(this);

        // The connection watch only runs on API 21 and above; older devices skip it entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Context applicationContext = this.getApplicationContext();
            // Throws a NullPointerException naming the expression if the context is null, before
            // it reaches ConnectionLiveData.
            Intrinsics.checkNotNullExpressionValue(applicationContext, "this.applicationContext");
            ConnectionLiveData.INSTANCE.init(applicationContext);
        }
    }

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        /**
         * The argument is ignored; it only lets callers reach the private constructor.
         */
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

}
