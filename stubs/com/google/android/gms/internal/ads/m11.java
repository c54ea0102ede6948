// Stand-in for an ads SDK internal: a listener for jp events.
package com.google.android.gms.internal.ads;

public interface m11 {
    void M(jp event);
}
