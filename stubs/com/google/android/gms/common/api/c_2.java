// Stand-in for Play services' GoogleApi: builds its client from the Api, connects it (a service bind) and runs the
// calls queued meanwhile; tasks fail when the connection does.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.f_2;
import com.google.android.gms.common.api.internal.m_2;
import com.google.android.gms.common.api.internal.r_2;
import com.google.android.gms.common.internal.e_2;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import tasks.Task;
import tasks.TaskCompletionSource;

public class c_2<O extends com.google.android.gms.common.api.a_2.d_2> implements f_2, m_2 {
    /** Settings; c is the default. */
    public static final class a_2 {
        public static final a_2 c = new a_2();

        private a_2() {
        }
    }

    private final Context context;
    private final com.google.android.gms.common.api.a_2<O> api;
    private final O options;
    private final List<Consumer<Exception>> queue = new ArrayList<>();
    private e_2 client;

    public c_2(Context context, com.google.android.gms.common.api.a_2<O> api, O options, a_2 settings) {
        this.context = context;
        this.api = api;
        this.options = options;
    }

    /** Best-effort write: runs the call once connected; the task carries its result or failure. */
    @SuppressWarnings("unchecked")
    protected <T> Task<T> b(r_2<?> call) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        queue.add(failure -> {
            if (failure != null) {
                source.setException(failure);
                return;
            }
            try {
                ((r_2<T>) call).run(client, source);
            } catch (RemoteException | RuntimeException e) {
                source.setException(e);
            }
        });
        if (client == null) {
            client = (e_2) api.builder.d(context, Looper.getMainLooper(), new com.google.android.gms.common.internal.c_2(), options, this, this);
        }
        if (client.isConnected()) onConnected(null); else client.connect();
        return source.getTask();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        drain(null);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        if (!queue.isEmpty()) client.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        drain(new IllegalStateException(api.name + ": connection failed, error " + result.getErrorCode()));
    }

    private void drain(Exception failure) {
        List<Consumer<Exception>> calls = new ArrayList<>(queue);
        queue.clear();
        for (Consumer<Exception> call : calls) call.accept(failure);
    }
}
