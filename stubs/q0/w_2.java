// Stand-in for an ads SDK internal: the HTTP tracking ping; it records the URL in pinged and sends nothing (no network).
package q0;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class w_2 {
    public static final List<String> pinged = Collections.synchronizedList(new ArrayList<>());
    private final String url;

    public w_2(Context context, String userAgent, String url) {
        this.url = url;
    }

    public void b() {
        pinged.add(url);
    }
}
