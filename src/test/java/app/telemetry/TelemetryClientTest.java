/*
 * Checks that TelemetryClient.sendData binds to the telemetry service and sends exactly one
 * transaction. Robolectric routes the bind intent to a local Binder, whose onTransact records the
 * code, the flags and the first int of the parcel, and then rebuilds the TelemetryData from the
 * parcel. Idling the main looper lets the bind and the call run before the assertions.
 */
package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;

import com.google.android.gms.common.internal.TelemetryData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TelemetryClientTest {
    @Test
    public void sendDataTransactsCodeOneWithTheDataOnTheBoundService() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> seen = new ArrayList<>();
        List<TelemetryData> received = new ArrayList<>();
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // The interface token must be checked first; it also moves the parcel past the
                // header.
                data.enforceInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
                // The int read right after the header must be 1. Reading it here also puts the
                // parcel position on the data for createFromParcel.
                seen.add(code + "/" + flags + "/" + data.readInt());
                received.add(TelemetryData.CREATOR.createFromParcel(data));
                return true;
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.gms.common.telemetry.service.START").setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "TelemetryService"), service);
        new TelemetryClient(app).sendData(new TelemetryData(7, Arrays.asList("a", "b")));
        shadowOf(Looper.getMainLooper()).idle();
        // The call must use transaction code 1 and be one-way.
        assertEquals(Arrays.asList("1/" + Binder.FLAG_ONEWAY + "/1"), seen);
        assertEquals(7, received.get(0).version);
        assertEquals(Arrays.asList("a", "b"), received.get(0).entries);
    }
}
