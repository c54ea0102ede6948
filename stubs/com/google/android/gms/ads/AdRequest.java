// Stand-in for the ads SDK's AdRequest: a request for an ad; every one is answered "no fill" (no network, no ads).
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
