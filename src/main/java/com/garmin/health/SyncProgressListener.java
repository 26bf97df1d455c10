package com.garmin.health;

import com.garmin.health.usb.UsbError;

/**
 * Told how a USB sync goes: its start, each phase with its total bytes, the bytes done, and its
 * end.
 */
public interface SyncProgressListener {
    void onStart();

    void onPhaseStart(String phase, int totalBytes);

    void onProgress(String phase, int bytes);

    void onComplete(boolean closeDevice);

    void onError(Exception error, UsbError reason);
}
