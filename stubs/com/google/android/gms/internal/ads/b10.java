// Stand-in for an ads SDK internal: the table of message handlers; a is the httpTrack one.
package com.google.android.gms.internal.ads;

public final class b10 {
    @SuppressWarnings("unchecked")
    public static final c10<rm0> a = o00.a;

    private b10() {
    }
}
