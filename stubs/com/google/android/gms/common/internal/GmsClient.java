// Stand-in for Play services' GmsClient: binds to the service behind its start action in the Play services package,
// as the real client does, and hands out the service's interface once bound.
package com.google.android.gms.common.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;

public abstract class GmsClient implements Api.Client {
    public static final String SERVICE_PACKAGE = "com.google.android.gms";
    private final Context context;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private IInterface service;
    private boolean binding;
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            binding = false;
            service = createServiceInterface(binder);
            if (service != null) callbacks.onConnected(null);
            else failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            callbacks.onConnectionSuspended(1);
        }
    };

    /**
     * looper, serviceId and settings are ignored here, whereas the library delivers its callbacks
     * on the looper.
     */
    protected GmsClient(Context context, Looper looper, int serviceId, ClientSettings settings, ConnectionCallbacks callbacks,
            OnConnectionFailedListener failedListener) {
        this.context = context;
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    /** Features this client's API offers. */
    public abstract Feature[] getApiFeatures();

    protected abstract String getServiceDescriptor();

    protected abstract String getStartServiceAction();

    protected abstract boolean getUseDynamicLookup();

    /** Minimum Play services version the service needs. */
    public abstract int getMinApkVersion();

    protected abstract IInterface createServiceInterface(IBinder binder);

    public final IInterface getService() {
        if (service == null) throw new IllegalStateException("Not connected to " + getServiceDescriptor());
        return service;
    }

    @Override
    public boolean isConnected() {
        return service != null;
    }

    @Override
    public void connect() {
        // Binds without checking getMinApkVersion or getUseDynamicLookup, unlike the library,
        // which first checks the installed Play services version against the minimum.
        if (binding || service != null) return;
        binding = context.bindService(new Intent(getStartServiceAction()).setPackage(SERVICE_PACKAGE), connection, Context.BIND_AUTO_CREATE);
        if (!binding) failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
    }
}
