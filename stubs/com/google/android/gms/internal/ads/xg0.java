// Stand-in for an ads SDK internal: its log.
package com.google.android.gms.internal.ads;

import android.util.Log;

public final class xg0 {
    private xg0() {
    }

    public static void f(String message) {
        Log.w("Ads", message);
    }
}
