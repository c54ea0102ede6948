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
import com.google.android.gms.common.api.internal.f_2;
import com.google.android.gms.common.api.internal.m_2;

import feature.Feature;

public abstract class e_2 implements com.google.android.gms.common.api.a_2.f_2 {
    public static final String SERVICE_PACKAGE = "com.google.android.gms";
    private final Context context;
    private final f_2 callbacks;
    private final m_2 failedListener;
    private IInterface service;
    private boolean binding;
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            binding = false;
            service = x(binder);
            if (service != null) callbacks.onConnected(null);
            else failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            callbacks.onConnectionSuspended(1);
        }
    };

    protected e_2(Context context, Looper looper, int serviceId, c_2 settings, f_2 callbacks, m_2 failedListener) {
        this.context = context;
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    /** Features this client's API offers. */
    public abstract Feature[] A();

    /** Interface descriptor of the service. */
    protected abstract String G();

    /** Action that starts the service. */
    protected abstract String H();

    protected abstract boolean K();

    /** Minimum Play services version the service needs. */
    public abstract int k();

    /** The service interface for its binder. */
    protected abstract IInterface x(IBinder binder);

    public final IInterface F() {
        if (service == null) throw new IllegalStateException("Not connected to " + G());
        return service;
    }

    @Override
    public boolean isConnected() {
        return service != null;
    }

    @Override
    public void connect() {
        if (binding || service != null) return;
        binding = context.bindService(new Intent(H()).setPackage(SERVICE_PACKAGE), connection, Context.BIND_AUTO_CREATE);
        if (!binding) failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
    }
}
