package com.garmin.health;

import com.garmin.health.customlog.LoggingSyncListener;
import com.garmin.health.sync.SyncException;

import java.util.Collection;

/**
 * Hands the events of logged-data downloads to every registered listener.
 */
public class LoggingCallbackManager implements LoggingSyncListener {
    private final Collection<LoggingSyncListener> listeners;

    public LoggingCallbackManager(Collection<LoggingSyncListener> listeners) {
        this.listeners = listeners;
    }

    @Override
    public void onSyncStarted(Device device) {
        for (LoggingSyncListener l : listeners) l.onSyncStarted(device);
    }

    @Override
    public void onSyncProgress(Device device, int totalRecords) {
        for (LoggingSyncListener l : listeners) l.onSyncProgress(device, totalRecords);
    }

    @Override
    public void onSyncComplete(Device device) {
        for (LoggingSyncListener l : listeners) l.onSyncComplete(device);
    }

    @Override
    public void onSyncFailed(Device device, SyncException e) {
        for (LoggingSyncListener l : listeners) l.onSyncFailed(device, e);
    }

    @Override
    public void onServiceDisconnected() {
        for (LoggingSyncListener l : listeners) l.onServiceDisconnected();
    }
}
