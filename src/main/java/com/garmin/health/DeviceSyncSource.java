package com.garmin.health;

import android.content.Context;

import java.util.List;
import java.util.function.Consumer;

/**
 * Where a device's sync finds its message handlers and its pending transfers.
 */
public interface DeviceSyncSource {
    List<PendingTransfer> getPendingTransfers(String macAddress, long unitId);

    List<SyncHandler> getHandlers(String macAddress, long unitId, int productNumber);

    void startSync(Context context, FileRecorder syncListener, String macAddress, long unitId, Consumer<Boolean> onFirstSyncFinished);

    /**
     * Stops handing out handlers.
     */
    void pause();
}
