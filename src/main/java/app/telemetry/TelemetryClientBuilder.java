/*
 * Creates the TelemetryGmsClient for the API object in TelemetryClient, passing along the
 * connection callbacks and settings.
 */
package app.telemetry;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;

final class TelemetryClientBuilder extends Api.AbstractClientBuilder {
    TelemetryClientBuilder() {
    }

    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options,
            ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
        // The options argument is ignored, which suits the API's NoOptions type.
        return new TelemetryGmsClient(context, looper, clientSettings, connectionCallbacks, connectionFailedListener);
    }
}
