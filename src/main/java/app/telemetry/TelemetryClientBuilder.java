package app.telemetry;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.internal.m_2;
import com.google.android.gms.common.internal.c_2;

final class TelemetryClientBuilder extends com.google.android.gms.common.api.a_2.a_3 {
    TelemetryClientBuilder() {
    }

    /**
     * The options argument is ignored. Context, looper, settings and callbacks pass straight to
     * TelemetryGmsClient.
     */
    @Override
    public final com.google.android.gms.common.api.a_2.f_2 d(Context context, Looper looper, c_2 clientSettings, Object options,
            com.google.android.gms.common.api.internal.f_2 connectionCallbacks, m_2 connectionFailedListener) {
        return new TelemetryGmsClient(context, looper, clientSettings, connectionCallbacks, connectionFailedListener);
    }
}
