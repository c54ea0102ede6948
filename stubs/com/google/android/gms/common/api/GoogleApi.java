// Stand-in for Play services' GoogleApi: builds its client from the Api, connects it (a service bind) and runs the
// calls queued meanwhile; tasks fail when the connection does.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class GoogleApi<O extends Api.ApiOptions> implements ConnectionCallbacks, OnConnectionFailedListener {
    public static final class Settings {
        public static final Settings DEFAULT_SETTINGS = new Settings();

        private Settings() {
        }
    }

    private final Context context;
    private final Api<O> api;
    private final O options;
    private final List<Consumer<Exception>> queue = new ArrayList<>();
    private GmsClient client;

    /**
     * settings is ignored, unlike the library, which takes its looper and exception mapper from
     * it.
     */
    public GoogleApi(Context context, Api<O> api, O options, Settings settings) {
        this.context = context;
        this.api = api;
        this.options = options;
    }

    /** Best-effort write: runs the call once connected; the task carries its result or failure. */
    @SuppressWarnings("unchecked")
    protected <T> Task<T> doBestEffortWrite(TaskApiCall<?> call) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        queue.add(failure -> {
            if (failure != null) {
                source.setException(failure);
                return;
            }
            try {
                ((TaskApiCall<T>) call).run(client, source);
            } catch (RemoteException | RuntimeException e) {
                source.setException(e);
            }
        });
        if (client == null) {
            client = (GmsClient) api.builder.buildClient(context, Looper.getMainLooper(), new ClientSettings(), options, this, this);
        }
        // When the client is already connected, the queued call runs on the calling thread before
        // this returns, whereas the library dispatches calls through its own handler thread.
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
