// Stand-in for Play services' telemetry logging client interface: sends one TelemetryData.
package logging;

import com.google.android.gms.common.internal.i_2;

import tasks.Task;

public interface TelemetryLogger {
    Task<Void> sendData(i_2 data);
}
