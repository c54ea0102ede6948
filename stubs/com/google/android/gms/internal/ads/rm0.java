// Stand-in for an ads SDK internal: the ad web view that messages come from (an un0 and a co0).
package com.google.android.gms.internal.ads;

public interface rm0 extends un0, co0 {
}
