// Stand-in for an ads SDK internal: an ad event, relayed as is (l11 never looks inside).
package com.google.android.gms.internal.ads;

public final class jp {
}
