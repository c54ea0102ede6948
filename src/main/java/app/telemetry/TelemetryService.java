/*
 * Defines the binder interface through which telemetry data is sent.
 */
package app.telemetry;

import android.os.IInterface;

import com.google.android.gms.common.internal.TelemetryData;

public interface TelemetryService extends IInterface {

    void sendData(TelemetryData data);
}
