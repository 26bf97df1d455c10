package com.garmin.health;

import com.garmin.health.internal.DownloadFileDefinition;
import com.garmin.health.internal.UploadFileDefinition;
import com.garmin.health.internal.UsbFileInfo;
import com.garmin.health.usb.UsbError;

import java.util.List;

/**
 * The app's side of a USB transfer: it holds the units' USB sessions, does the file operations
 * of a sync on them by unit and USB id, and is told how the transfer goes.
 */
public interface UsbDelegate {
    List<UsbFileInfo> enumerateFiles(long deviceId, int usbId, DownloadFileDefinition definition);

    byte[] transferFile(int fileId, int expectedLength, long deviceId, int usbId);

    boolean deleteFile(int fileId, long deviceId, int usbId);

    UploadHandle queueUploads(long deviceId, int usbId, UploadFileDefinition definition);

    boolean registerConnectionListener(ConnectionListener2 listener);

    boolean unregisterConnectionListener(ConnectionListener2 listener);

    void onTransferStarted(long deviceId);

    void onTransferProgress(long deviceId, Integer progress);

    void onTransferComplete(long deviceId, boolean shouldCloseDevice);

    void onTransferFailed(long deviceId, Throwable error, UsbError reason);

    void onDeviceLacksLoggingSupport(long deviceId);
}
