package app.telemetry;

import android.content.Context;

import com.google.android.gms.common.api.c_2;
import com.google.android.gms.common.api.internal.r_2;
import com.google.android.gms.common.internal.i_2;

import binder.ApiFeatures;

import logging.TelemetryLogger;

import tasks.Task;

public final class TelemetryClient extends c_2<com.google.android.gms.common.api.a_2.d_2.c_2> implements TelemetryLogger {
    /**
     * Key, builder and API are static, so every TelemetryClient shares one API registration.
     */
    private static final com.google.android.gms.common.api.a_2.g_2<TelemetryGmsClient> CLIENT_KEY = new com.google.android.gms.common.api.a_2.g_2<>();

    private static final com.google.android.gms.common.api.a_2.a_3<TelemetryGmsClient, com.google.android.gms.common.api.a_2.d_2.c_2> CLIENT_BUILDER = new TelemetryClientBuilder();

    private static final com.google.android.gms.common.api.a_2<com.google.android.gms.common.api.a_2.d_2.c_2> API = new com.google.android.gms.common.api.a_2<>("ClientTelemetry.API", CLIENT_BUILDER, CLIENT_KEY);

    public TelemetryClient(Context context) {
        super(context, API, com.google.android.gms.common.api.a_2.d_2.a, c_2.a_2.c);
    }

    @Override // logging.TelemetryLogger
    public final Task<Void> sendData(i_2 data) {
        return b(r_2.a().d(ApiFeatures.TELEMETRY).c(false).b((client, completionSource) -> {
            ((TelemetryService) client.F()).sendData(data);
            completionSource.setResult(null);
        }).a());
    }
}
