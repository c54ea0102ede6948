// Stand-in for Play services' TaskApiCall: a call run on a connected client's service, completing a Task; it fails
// when the client lacks a feature the call needs.
package com.google.android.gms.common.api.internal;

import android.os.RemoteException;

import com.google.android.gms.common.internal.e_2;

import java.util.Arrays;

import feature.Feature;
import tasks.TaskCompletionSource;

public final class r_2<T> {
    public interface RemoteCall<T> {
        void accept(e_2 client, TaskCompletionSource<T> source) throws RemoteException;
    }

    private final Feature[] features;
    private final boolean autoResolveMissingFeatures;
    private final RemoteCall<T> call;

    private r_2(Builder<T> builder) {
        features = builder.features;
        autoResolveMissingFeatures = builder.autoResolveMissingFeatures;
        call = builder.call;
    }

    public static <T> Builder<T> a() {
        return new Builder<>();
    }

    /** Missing features can't be installed here (no store to update from), auto-resolve or not. */
    public void run(e_2 client, TaskCompletionSource<T> source) throws RemoteException {
        for (Feature feature : features) {
            if (!Arrays.asList(client.A()).contains(feature)) {
                source.setException(new UnsupportedOperationException("Missing feature " + feature.name
                        + (autoResolveMissingFeatures ? " (cannot be resolved)" : "")));
                return;
            }
        }
        call.accept(client, source);
    }

    public static final class Builder<T> {
        private Feature[] features = {};
        private boolean autoResolveMissingFeatures = true;
        private RemoteCall<T> call;

        public Builder<T> d(Feature... features) {
            this.features = features;
            return this;
        }

        public Builder<T> c(boolean autoResolveMissingFeatures) {
            this.autoResolveMissingFeatures = autoResolveMissingFeatures;
            return this;
        }

        public Builder<T> b(RemoteCall<T> call) {
            this.call = call;
            return this;
        }

        public r_2<T> a() {
            return new r_2<>(this);
        }
    }
}
