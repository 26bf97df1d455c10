package com.garmin.health;

import android.content.Context;

import java.util.function.Consumer;

/**
 * Creates the first sync of a device being paired.
 */
public interface PairingDelegate {
    SettingsSyncHandler createSyncHandler(Context context, FileRecorder syncListener, String macAddress, long unitId,
                                          Consumer<Boolean> onFirstSyncFinished, PairingDelegate pairingDelegate);
}
