// Stand-in for Play services' Api: a named API and the builder of the client that serves it.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.internal.m_2;

public final class a_2<O extends a_2.d_2> {
    /** Api options; c_2 is the no-options kind and a its instance. */
    public interface d_2 {
        c_2 a = new c_2();

        final class c_2 implements d_2 {
            private c_2() {
            }
        }
    }

    /** Api client. */
    public interface f_2 {
        void connect();

        boolean isConnected();
    }

    /** Client key: one per API, compared by identity. */
    public static final class g_2<C extends f_2> {
    }

    /** Client builder. */
    public abstract static class a_3<C extends f_2, O> {
        public abstract C d(Context context, Looper looper, com.google.android.gms.common.internal.c_2 settings, O options,
                com.google.android.gms.common.api.internal.f_2 callbacks, m_2 failedListener);
    }

    final String name;
    final a_3<?, O> builder;

    public <C extends f_2> a_2(String name, a_3<C, O> builder, g_2<C> key) {
        this.name = name;
        this.builder = builder;
    }
}
