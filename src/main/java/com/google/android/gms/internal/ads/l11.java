/*
 * Handles M by wrapping each incoming event in a new k11 and passing it to the inherited z0.
 */
package com.google.android.gms.internal.ads;

import java.util.Set;

public final class l11 extends m61<m11> implements m11 {
    public l11(Set<g81<m11>> set) {
        super(set);
    }

    @Override // com.google.android.gms.internal.ads.m11
    public final void M(jp event) {
        z0(new k11(event));
    }
}
