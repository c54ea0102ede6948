// Stand-in for the fused location provider's SettingsClient: checks the device's location providers with
// LocationManager; when they are off the failure can be resolved in the system's location settings.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    /** High accuracy needs GPS; any other priority is met by GPS or the network provider. */
    public Task<Void> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean met = manager != null;
        for (LocationRequest r : request.requests) {
            met &= manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || r.priority != LocationRequest.PRIORITY_HIGH_ACCURACY && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        if (met) {
            source.setResult(null);
        } else {
            source.setException(new ResolvableApiException(PendingIntent.getActivity(context, 0,
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE)));
        }
        return source.getTask();
    }
}
