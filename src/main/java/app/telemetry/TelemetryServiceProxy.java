package app.telemetry;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.common.internal.TelemetryData;

import binder.BaseProxy;
import binder.ParcelHelper;

/**
 * The descriptor passed to BaseProxy must match the one TelemetryGmsClient.getServiceDescriptor
 * returns and createServiceInterface queries.
 */
public final class TelemetryServiceProxy extends BaseProxy implements TelemetryService {

    TelemetryServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.common.internal.service.IClientTelemetryService");
    }

    @Override // app.telemetry.TelemetryService
    public final void sendData(TelemetryData data) {
        Parcel parcel = newRequestParcel();
        ParcelHelper.writeParcelable(parcel, data);
        sendRequest(1, parcel);
    }
}
