// Stand-in for an ads SDK internal: an ad view, seen for its Context.
package com.google.android.gms.internal.ads;

import android.content.Context;

public interface un0 {
    Context getContext();
}
