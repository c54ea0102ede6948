package com.ixranix.khaledhabbachi.qibla;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.google.android.gms.ads.c_2;
import com.ixranix.khaledhabbachi.qibla.utel.Ads.AppOpenManager;

import h0.l_2;

import n0.b_2;

import n2.h_2;

import w2.Intrinsics;

/**
 * Application class that sets up the ads when the app starts.
 */
public final class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // The initialization callback is empty, so the returned status is ignored.
        l_2.a(this, (b_2 initializationStatus) -> {
        });
        c_2.a_2 builder = new c_2.a_2();
        // These identifiers are passed unchanged to the builder and applied globally on the next
        // call.
        builder.b(h_2.f(new String[]{"B3EEABB8EE11C2BE770B684D95219ECB",
                "E67A1C5603945DA12E385E2F781C8D74",
                "F964363CC0FBC029E05DFC58B297E968",
                "C2C37B0BB50FCEC65CB0C388404A71BA",
                "437492F7CAB3D61E8DE6EF0232972B42"
        }));
        l_2.b(builder.a());

        // The manager is given the application; no reference to it is kept here.
        new AppOpenManager(this);

        // The loader only runs on API 21 and above; older devices skip it entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            k2.a_2 loader = k2.a_2.l;
            Context applicationContext = this.getApplicationContext();
            Intrinsics.c(applicationContext, "this.applicationContext");
            loader.m(applicationContext);
        }
    }

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(w2.h_2 defaultConstructorMarker) {
            this();
        }
    }

}
