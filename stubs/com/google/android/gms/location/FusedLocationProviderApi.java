// Stand-in for the fused location provider: hands requests on to Android's LocationManager (GPS and network
// providers) and forwards their fixes, no faster than the request's fastest interval.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;

public final class FusedLocationProviderApi {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    FusedLocationProviderApi() {
    }

    /** A second request for the same listener replaces the first; GoogleApiClient.disconnect ends them all. */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager manager = manager(client);
        client.removeLocationUpdates(listener);
        long[] last = {0};
        android.location.LocationListener forward = location -> {
            long now = SystemClock.elapsedRealtime();
            if (last[0] == 0 || now - last[0] >= request.fastestInterval) {
                last[0] = now;
                listener.onLocationChanged(location);
            }
        };
        client.addLocationUpdates(listener, forward);
        for (String provider : PROVIDERS) {
            try {
                if (manager.getAllProviders().contains(provider)) {
                    manager.requestLocationUpdates(provider, request.interval, request.smallestDisplacement, forward, Looper.getMainLooper());
                }
            } catch (SecurityException noPermissionForProvider) {
                // coarse permission only: GPS is not allowed, the network provider still is
            }
        }
    }

    /** The newest last known fix of the providers, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = manager(client);
        Location best = null;
        for (String provider : PROVIDERS) {
            try {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (best == null || fix.getTime() > best.getTime())) best = fix;
            } catch (SecurityException | IllegalArgumentException unavailable) {
                // no permission for this provider, or no such provider
            }
        }
        return best;
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
