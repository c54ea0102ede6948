// Stand-in for an ads SDK internal: a set of listeners, each called on its own executor.
package com.google.android.gms.internal.ads;

import java.util.Set;
import java.util.function.Consumer;

public class m61<T> {
    private final Set<g81<T>> listeners;

    public m61(Set<g81<T>> listeners) {
        this.listeners = listeners;
    }

    /** Hands each listener to the call, on that listener's executor. */
    protected final void z0(Consumer<? super T> call) {
        for (g81<T> entry : listeners) entry.executor.execute(() -> call.accept(entry.listener));
    }
}
