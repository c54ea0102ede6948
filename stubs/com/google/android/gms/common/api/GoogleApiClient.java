// Stand-in for Play services' GoogleApiClient: connects at once on the main looper (the fused location it serves
// runs on LocationManager) and owns the location updates requested through it until disconnect.
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.LocationListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GoogleApiClient {
    public interface ConnectionCallbacks extends com.google.android.gms.common.api.internal.ConnectionCallbacks {
    }

    public interface OnConnectionFailedListener extends com.google.android.gms.common.api.internal.OnConnectionFailedListener {
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final Map<LocationListener, android.location.LocationListener> updates = new HashMap<>();
    private boolean connecting, connected;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        callbacks = new ArrayList<>(builder.callbacks);
    }

    public Context getContext() {
        return context;
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
        if (connecting || connected) return;
        connecting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!connecting) return;
            connecting = false;
            connected = true;
            for (ConnectionCallbacks c : callbacks) c.onConnected(null);
        });
    }

    public void disconnect() {
        connecting = connected = false;
        for (LocationListener l : new ArrayList<>(updates.keySet())) removeLocationUpdates(l);
    }

    /** Used by FusedLocationApi: the platform listener that forwards to this one. */
    public void addLocationUpdates(LocationListener listener, android.location.LocationListener forward) {
        updates.put(listener, forward);
    }

    public void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener forward = updates.remove(listener);
        if (forward != null) ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(forward);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        /** The location service is the only API the app adds; it is always there. */
        public Builder addApi(Api<?> api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        /** Connecting never fails here (the location service is the device's), so the listener is not kept. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
