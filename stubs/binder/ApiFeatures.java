// Stand-in for Play services' table of API features: the telemetry one.
package binder;

import com.google.android.gms.common.Feature;

public final class ApiFeatures {
    public static final Feature TELEMETRY = new Feature("CLIENT_TELEMETRY", 1);
    public static final Feature[] ALL_FEATURES = {TELEMETRY};

    private ApiFeatures() {
    }
}
