// Stand-in for an ads SDK internal: a handler of a named message ("gmsg") from an ad's web view, with its parameters.
package com.google.android.gms.internal.ads;

import java.util.Map;

public interface c10<T> {
    void a(T target, Map<String, String> params);
}
