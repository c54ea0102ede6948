// Stand-in for an ads SDK internal: delivers one jp event to a listener.
package com.google.android.gms.internal.ads;

import java.util.function.Consumer;

final class k11 implements Consumer<m11> {
    private final jp event;

    k11(jp event) {
        this.event = event;
    }

    @Override
    public void accept(m11 listener) {
        listener.M(event);
    }
}
