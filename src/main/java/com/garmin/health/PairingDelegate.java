package com.garmin.health;

import android.content.Context;

import java.util.function.Consumer;

/**
 * Creates the first sync of a device being paired, and sends the device its settings.
 */
public interface PairingDelegate {
    SettingsSyncHandler createSyncHandler(Context context, FileRecorder syncListener, String macAddress, long unitId,
                                          Consumer<Boolean> onFirstSyncFinished, PairingDelegate pairingDelegate);

    /**
     * @return true when settings the user chose for the device are kept, to be sent rather than the
     * product's
     */
    boolean shouldSendStoredSettings(String macAddress);

    void sendStoredSettings(String macAddress);

    /** Sends the device the settings its product's handshake gives. */
    void sendSettings(String macAddress, long unitId);
}
