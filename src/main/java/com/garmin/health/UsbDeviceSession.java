package com.garmin.health;

import com.garmin.health.internal.DownloadFileDefinition;
import com.garmin.health.internal.UploadFileDefinition;
import com.garmin.health.internal.UsbFileInfo;
import com.garmin.health.usb.GarminUsbDevice;

import java.util.List;

/**
 * An open USB session with a Garmin unit: the openers make it, and the USB activity lists, reads
 * and deletes the unit's files and queues files for it through it. Its device side is the unit.
 */
public abstract class UsbDeviceSession implements GarminUsbDevice {
    abstract List<UsbFileInfo> enumerateFiles(DownloadFileDefinition definition);

    /**
     * @return the file's bytes, or null for a file the unit does not have
     */
    abstract byte[] transferFile(int fileId, int expectedLength);

    abstract boolean deleteFile(int fileId);

    abstract UploadHandle queueUploads(UploadFileDefinition definition);

    /**
     * Ends the session and releases the unit's USB link.
     */
    abstract void close();
}
