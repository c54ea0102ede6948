/*
 * Binds to the Play services telemetry service: it names the start action, the interface
 * descriptor and the minimum service version, and reports the supported features.
 * createServiceInterface turns the connected binder into a TelemetryService, which
 * TelemetryClient.sendData then calls.
 */
package app.telemetry;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

import binder.ApiFeatures;

/**
 * The descriptor getServiceDescriptor returns must match the one TelemetryServiceProxy uses and the one
 * createServiceInterface queries, or the binder won't be recognised.
 */
public final class TelemetryGmsClient extends GmsClient {
    public TelemetryGmsClient(Context context, Looper looper, ClientSettings clientSettings,
            ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
        super(context, looper, 270, clientSettings, connectionCallbacks, connectionFailedListener);
    }

    @Override
    public final Feature[] getApiFeatures() {
        return ApiFeatures.ALL_FEATURES;
    }

    @Override
    protected final String getServiceDescriptor() {
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override
    protected final String getStartServiceAction() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    protected final boolean getUseDynamicLookup() {
        return true;
    }

    @Override
    public final int getMinApkVersion() {
        return 203390000;
    }

    @Override
    protected final IInterface createServiceInterface(IBinder iBinder) {
        // A null binder gives no service interface.
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
        // When the service lives in the same process, its local object is used directly. Otherwise
        // calls go through TelemetryServiceProxy, which parcels them over the binder.
        if (queryLocalInterface instanceof TelemetryService) {
            return (TelemetryService) queryLocalInterface;
        }
        return new TelemetryServiceProxy(iBinder);
    }
}
