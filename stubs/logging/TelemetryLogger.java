// Stand-in for Play services' telemetry logging client interface: sends one TelemetryData.
package logging;

import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.tasks.Task;

public interface TelemetryLogger {
    Task<Void> sendData(TelemetryData data);
}
