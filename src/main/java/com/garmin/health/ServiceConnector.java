package com.garmin.health;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.garmin.health.internal.InitArgs;
import com.garmin.health.service.ServiceDeviceManagerImpl;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.SettableFuture;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Binds a client to the SDK's service. Its device manager, which becomes the one
 * {@link DeviceManager#getDeviceManager()} gives, calls the service.
 */
public class ServiceConnector {
    /** How long the bind may take. */
    static final long BIND_TIMEOUT_SECONDS = 10;

    /**
     * Binds the service and waits until it is connected; not to be called on the main thread,
     * which delivers the connection.
     */
    public ControlCenter connect(Context context, InitArgs initArgs) throws GarminHealthInitializationException {
        Context appContext = context.getApplicationContext();
        AtomicReference<RemoteGHService> service = new AtomicReference<>();
        SettableFuture<Void> connected = SettableFuture.create();
        SettableFuture<Void> disconnected = SettableFuture.create();
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                RemoteGHService remote = RemoteGHService.RemoteGHServiceStub.asInterface(binder);
                service.set(remote);
                AbstractGarminHealthService.setAliveChecker(remote);
                connected.set(null);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service.set(null);
                AbstractGarminHealthService.setAliveChecker(null);
                disconnected.set(null);
            }
        };
        // Binds a running service only: a service made for a bind alone would have no SDK.
        if (!appContext.bindService(new Intent(appContext, GarminHealthService.class), connection, 0)) {
            throw new GarminHealthInitializationException("The Health SDK Service could not be bound");
        }
        Futures.getChecked(connected, GarminHealthInitializationException.class, BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        return new Connection(appContext, initArgs, new ServiceDeviceManagerImpl(service, disconnected, initArgs), connection);
    }

    /**
     * A client's control center: its device manager calls the service while it is bound.
     */
    static class Connection extends ControlCenter {
        private final ServiceConnection connection;

        Connection(Context context, InitArgs initArgs, DeviceManager deviceManager, ServiceConnection connection) {
            super(context, initArgs, deviceManager, null, SettableFuture.create());
            this.connection = connection;
        }

        /**
         * Unbinds the service.
         */
        @Override
        public void shutdown(Context context) {
            super.shutdown(context);
            context.getApplicationContext().unbindService(connection);
        }
    }
}
