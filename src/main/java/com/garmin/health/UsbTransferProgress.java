package com.garmin.health;

import com.garmin.health.usb.UsbError;

/**
 * Reports a unit's USB sync to the app's UsbDelegate: its start, the bytes done in the current
 * phase, its completion or its failure.
 */
class UsbTransferProgress implements SyncProgressListener {
    private final long unitId;
    private final UsbDelegate usbDelegate;
    private int phaseBytes;

    UsbTransferProgress(long unitId, UsbDelegate usbDelegate) {
        this.unitId = unitId;
        this.usbDelegate = usbDelegate;
    }

    @Override
    public void onStart() {
        usbDelegate.onTransferStarted(unitId);
    }

    @Override
    public synchronized void onPhaseStart(String phase, int totalBytes) {
        phaseBytes = 0;
    }

    @Override
    public synchronized void onProgress(String phase, int bytes) {
        phaseBytes += bytes;
        usbDelegate.onTransferProgress(unitId, phaseBytes);
    }

    @Override
    public void onComplete(boolean closeDevice) {
        usbDelegate.onTransferComplete(unitId, closeDevice);
    }

    @Override
    public void onError(Exception error, UsbError reason) {
        usbDelegate.onTransferFailed(unitId, error, reason);
    }
}
