/*
 * Connects to a Google Play services telemetry API through the GoogleApi framework. The static API
 * pairs CLIENT_KEY with CLIENT_BUILDER, which creates TelemetryGmsClient connections. sendData
 * turns each call into a best-effort task that runs against the bound TelemetryService.
 */
package app.telemetry;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.tasks.Task;

import binder.ApiFeatures;

import logging.TelemetryLogger;

public final class TelemetryClient extends GoogleApi<Api.ApiOptions.NoOptions> implements TelemetryLogger {
    private static final Api.ClientKey<TelemetryGmsClient> CLIENT_KEY = new Api.ClientKey<>();

    private static final Api.AbstractClientBuilder<TelemetryGmsClient, Api.ApiOptions.NoOptions> CLIENT_BUILDER = new TelemetryClientBuilder();

    private static final Api<Api.ApiOptions.NoOptions> API = new Api<>("ClientTelemetry.API", CLIENT_BUILDER, CLIENT_KEY);

    public TelemetryClient(Context context) {
        super(context, API, Api.ApiOptions.NO_OPTIONS, GoogleApi.Settings.DEFAULT_SETTINGS);
    }

    @Override // logging.TelemetryLogger
    public final Task<Void> sendData(TelemetryData data) {
        // The call needs the TELEMETRY feature and does not try to resolve it when it is missing.
        // Once the service call returns, the task completes with a null result.
        return doBestEffortWrite(TaskApiCall.builder().setFeatures(ApiFeatures.TELEMETRY).setAutoResolveMissingFeatures(false).run((client, completionSource) -> {
            ((TelemetryService) client.getService()).sendData(data);
            completionSource.setResult(null);
        }).build());
    }
}
