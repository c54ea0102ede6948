/*
 * Singleton handler that reads a URL under key "u" from the message map and hands it to q0.w_2
 * with the view's context; a missing URL is only logged.
 */
package com.google.android.gms.internal.ads;

import java.util.Map;

final class o00 implements c10 {
    static final c10 a = new o00();

    private o00() {
    }

    @Override // com.google.android.gms.internal.ads.c10
    public final void a(Object obj, Map map) {
        un0 view = (un0) obj;
        String url = (String) map.get("u");
        if (url == null) {
            xg0.f("URL missing from httpTrack GMSG.");
        } else {
            // The cast to co0 assumes the view passed in also implements co0.
            new q0.w_2(view.getContext(), ((co0) view).r().e, url).b();
        }
    }
}
