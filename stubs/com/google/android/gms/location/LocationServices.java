// Stand-in for the fused location provider's LocationServices: the API key for GoogleApiClient, the fused provider
// (on the platform LocationManager) and the settings client.
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    /** No bound-service client: the fused provider runs in-process on LocationManager. */
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("LocationServices.API", null, null);
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
