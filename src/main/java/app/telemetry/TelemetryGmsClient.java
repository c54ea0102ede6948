package app.telemetry;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.internal.m_2;
import com.google.android.gms.common.internal.e_2;

import binder.ApiFeatures;

import feature.Feature;

/**
 * The descriptor G returns must match the one TelemetryServiceProxy uses and the one x queries, or
 * the binder won't be recognised.
 */
public final class TelemetryGmsClient extends e_2 {
    public TelemetryGmsClient(Context context, Looper looper, com.google.android.gms.common.internal.c_2 clientSettings,
            com.google.android.gms.common.api.internal.f_2 connectionCallbacks, m_2 connectionFailedListener) {
        super(context, looper, 270, clientSettings, connectionCallbacks, connectionFailedListener);
    }

    @Override
    public final Feature[] A() {
        return ApiFeatures.ALL_FEATURES;
    }

    @Override
    protected final String G() {
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override
    protected final String H() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    protected final boolean K() {
        return true;
    }

    @Override
    public final int k() {
        return 203390000;
    }

    @Override
    protected final IInterface x(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
        if (queryLocalInterface instanceof TelemetryService) {
            return (TelemetryService) queryLocalInterface;
        }
        return new TelemetryServiceProxy(iBinder);
    }
}
