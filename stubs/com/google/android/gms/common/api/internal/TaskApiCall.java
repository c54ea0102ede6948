// Stand-in for Play services' TaskApiCall: a call run on a connected client's service, completing a Task; it fails
// when the client lacks a feature the call needs.
package com.google.android.gms.common.api.internal;

import android.os.RemoteException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.GmsClient;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Arrays;

public final class TaskApiCall<T> {
    public interface RemoteCall<T> {
        void accept(GmsClient client, TaskCompletionSource<T> source) throws RemoteException;
    }

    private final Feature[] features;
    private final boolean autoResolveMissingFeatures;
    private final RemoteCall<T> call;

    private TaskApiCall(Builder<T> builder) {
        features = builder.features;
        autoResolveMissingFeatures = builder.autoResolveMissingFeatures;
        call = builder.call;
    }

    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    /** Missing features can't be installed here (no store to update from), auto-resolve or not. */
    public void run(GmsClient client, TaskCompletionSource<T> source) throws RemoteException {
        for (Feature feature : features) {
            // contains matches Feature objects by identity here, since this Feature defines no
            // equals; the library's Feature compares name and version.
            if (!Arrays.asList(client.getApiFeatures()).contains(feature)) {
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

        public Builder<T> setFeatures(Feature... features) {
            this.features = features;
            return this;
        }

        public Builder<T> setAutoResolveMissingFeatures(boolean autoResolveMissingFeatures) {
            this.autoResolveMissingFeatures = autoResolveMissingFeatures;
            return this;
        }

        public Builder<T> run(RemoteCall<T> call) {
            this.call = call;
            return this;
        }

        /**
         * Builds even when run was never called, leaving call null; the library's build throws for
         * a missing call.
         */
        public TaskApiCall<T> build() {
            return new TaskApiCall<>(this);
        }
    }
}
