// Stand-in for an ads SDK internal: an ad view, seen for the info its pings carry (e: the user agent).
package com.google.android.gms.internal.ads;

public interface co0 {
    Info r();

    final class Info {
        public final String e;

        public Info(String userAgent) {
            e = userAgent;
        }
    }
}
