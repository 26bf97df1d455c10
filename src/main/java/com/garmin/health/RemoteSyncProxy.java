/*
 * Forwards sync calls to a remote IDevice service and turns each RemoteException into a fallback
 * result. Each method picks its own fallback: a failed future, false, or null.
 */
package com.garmin.health;

import android.os.Handler;
import android.os.RemoteException;

import com.garmin.device.realtime.AccelerometerSamplingRate;
import com.garmin.device.realtime.RealTimeDataType;
import com.garmin.health.customlog.LoggingSyncListener;
import com.garmin.health.service.ServiceDeviceManagerImpl;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Proxy for the Sync functionality
 */
public class RemoteSyncProxy extends RemoteDeviceProxy {

    public static class SyncListenerAdapter extends RemoteDeviceProxy.Listener {
        /**
         * Passes the client listener and handler straight to the base listener.
         */
        public SyncListenerAdapter(LoggingSyncListener clientListener, Handler handler) {
            super(clientListener, handler);
        }
    }

    public RemoteSyncProxy(IDevice service) {
        super(service);
    }

    @Override
    public ListenableFuture<Void> downloadLoggedData() {
        try {
            // The service's boolean result is dropped, so the future only reports completion or
            // failure, and a failure carries through the transform.
            final ListenableFuture<Void> future = Futures.transform(
                FutureAdapters.toBooleanFuture(service.downloadLoggedData()),
                input -> null,
                BackgroundExecutors.backgroundExecutor()
            );

            // The future stays in the shared pending set until it completes; a Guava listener
            // added after completion still runs, so removal happens even for a future that is
            // already done.
            ServiceDeviceManagerImpl.pendingFutures.add(future);
            future.addListener(() -> {
                ServiceDeviceManagerImpl.pendingFutures.remove(future);
            }, BackgroundExecutors.backgroundExecutor());

            return future;

        } catch (RemoteException e) {
            AbstractGarminHealthService.logRemoteException(e);
            return Futures.immediateFailedFuture(
                new IllegalStateException("The Health SDK Service appears to have become disconnect, this sync request may not have been registered.")
            );
        }
    }

    @Override
    public boolean isDownloadingLoggedData() {
        try {
            // A remote failure is reported as not downloading.
            return service.isDownloadingLoggedData();
        } catch (RemoteException e) {
            // fail
        }

        return false;
    }

    @Override
    public boolean samplingFrequency(AccelerometerSamplingRate samplingFrequency) {
        try {
            service.samplingFrequency(samplingFrequency);
            // True means only that the call reached the service without a RemoteException.
            return true;
        } catch (RemoteException e) {
            // fail
        }

        return false;
    }

    @Override
    public Set<RealTimeDataType> supportedRealTimeTypes() {
        List<RealTimeDataType> types = null;
        try {
            types = service.supportedRealTimeTypes();
            if (types != null) {
                // Copying into a set drops duplicates and order; a null list from the service,
                // like a remote failure, gives null.
                return new HashSet<>(types);
            }

        } catch (RemoteException e) {
            AbstractGarminHealthService.logRemoteException(e);
        }

        return null;
    }
}
