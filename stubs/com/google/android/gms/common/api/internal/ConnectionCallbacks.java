// Stand-in for Play services' internal ConnectionCallbacks: told when a client connects or loses its service.
package com.google.android.gms.common.api.internal;

import android.os.Bundle;

public interface ConnectionCallbacks {
    void onConnected(Bundle connectionHint);

    void onConnectionSuspended(int cause);
}
