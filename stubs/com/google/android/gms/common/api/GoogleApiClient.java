// Stand-in for Play services' GoogleApiClient: connects at once on the main looper (the fused location it serves
// runs on LocationManager) and owns the location updates requested through it until disconnect.
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.f_2;
import com.google.android.gms.common.api.internal.m_2;
import com.google.android.gms.location.LocationListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GoogleApiClient {
    public interface ConnectionCallbacks extends f_2 {
    }

    public interface OnConnectionFailedListener extends m_2 {
    }

    private final Context context;
    private final List<a_2<?>> apis;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final Map<LocationListener, android.location.LocationListener> updates = new HashMap<>();
    private boolean connecting, connected;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        apis = new ArrayList<>(builder.apis);
        callbacks = new ArrayList<>(builder.callbacks);
        failedListeners = new ArrayList<>(builder.failedListeners);
    }

    public Context getContext() {
        return context;
    }

    public boolean hasApi(a_2<?> api) {
        return apis.contains(api);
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
            if (context.getSystemService(Context.LOCATION_SERVICE) == null) {
                for (OnConnectionFailedListener l : failedListeners) l.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
                return;
            }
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
        private final List<a_2<?>> apis = new ArrayList<>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(a_2<?> api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
