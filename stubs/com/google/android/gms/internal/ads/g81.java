// Stand-in for an ads SDK internal: a listener and the executor it is called on.
package com.google.android.gms.internal.ads;

import java.util.concurrent.Executor;

public final class g81<T> {
    final T listener;
    final Executor executor;

    public g81(T listener, Executor executor) {
        this.listener = listener;
        this.executor = executor;
    }
}
