package com.garmin.health;

import android.content.Context;

import com.garmin.health.customlog.LoggingSyncListener;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

/**
 * The session of one paired device: where its syncs find their source, its sync session and
 * the listeners to tell.
 */
public class DeviceSession {
    private final BleDevice device;
    private final Executor executor;
    private final Supplier<DeviceSyncSource> syncSource;
    private final Supplier<DeviceSyncSource> syncSession;
    private final Supplier<List<LoggingSyncListener>> syncListeners;

    public DeviceSession(BaseDeviceManager<?> manager, BleDevice device, Executor executor,
                         Supplier<DeviceSyncSource> syncSource, Supplier<DeviceSyncSource> syncSession,
                         Collection<DevicePairedStateListener> deviceListeners,
                         Supplier<List<LoggingSyncListener>> syncListeners, Context context, Executor syncScheduler) {
        this.device = device;
        this.executor = executor;
        this.syncSource = syncSource;
        this.syncSession = syncSession;
        this.syncListeners = syncListeners;
    }

    public String getAddress() {
        return device.address();
    }
}
