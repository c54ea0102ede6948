package app.telemetry;

import android.os.IInterface;

import com.google.android.gms.common.internal.i_2;

/**
 * Binder interface with one call that hands telemetry data to the remote service.
 */
public interface TelemetryService extends IInterface {

    void sendData(i_2 data);
}
