package com.garmin.health;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import com.garmin.health.internal.DownloadFileDefinition;
import com.garmin.health.internal.UploadFileDefinition;
import com.garmin.health.internal.UsbFileInfo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

/**
 * Stand-in Garmin USB unit: a device, not rebuilt. It holds its files by path and answers the
 * SDK's USB session from them: it lists a folder, hands out and deletes files, and stores the
 * files sent to it under NewFiles/. plugIn gives the UsbDevice that Android reports for it, to
 * attach (with Robolectric's ShadowUsbManager, for instance) and to send in an attach intent.
 */
public class StandInUsbUnit {
    private static final int VENDOR_ID_GARMIN = 2334;
    private static final Map<String, StandInUsbUnit> PLUGGED_IN = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ADDRESS = new AtomicInteger(1);

    private final long unitId;
    private final Map<String, byte[]> files = new ConcurrentSkipListMap<>();
    private final Map<String, Integer> fileIds = new ConcurrentHashMap<>();
    private final AtomicInteger nextFileId = new AtomicInteger(1);

    public StandInUsbUnit(long unitId) {
        this.unitId = unitId;
    }

    /**
     * The unit's files by path, such as GARMIN/Activity/run.fit; change them to load the unit.
     */
    public Map<String, byte[]> files() {
        return files;
    }

    /**
     * The device Android reports when the unit is plugged in, under a new address each time: USB
     * mass storage, or in Garmin mode (device protocol 255, a vendor interface with an interrupt
     * endpoint) when it is not yet mounted.
     */
    public UsbDevice plugIn(boolean garminMode) {
        UsbInterface usbInterface = new UsbInterface(0, 0, "unit", garminMode ? UsbConstants.USB_CLASS_VENDOR_SPEC
                : UsbConstants.USB_CLASS_MASS_STORAGE, 0, 0);
        usbInterface.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(UsbConstants.USB_DIR_IN | 1, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(UsbConstants.USB_DIR_OUT | 2, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(UsbConstants.USB_DIR_IN | 3, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1)});
        UsbConfiguration configuration = new UsbConfiguration(1, "unit", 0, 50);
        configuration.setInterfaces(new UsbInterface[]{usbInterface});
        String name = "/dev/bus/usb/001/" + String.format("%03d", NEXT_ADDRESS.getAndIncrement());
        UsbDevice device = new UsbDevice.Builder(name, VENDOR_ID_GARMIN, 1, 0, 0, garminMode ? 255 : 0,
                "Garmin", "Garmin unit", "1.0", new UsbConfiguration[]{configuration},
                Long.toString(unitId), false, false, false, false, false).build(new IUsbSerialReader.Default());
        PLUGGED_IN.put(name, this);
        return device;
    }

    /**
     * The session of the unit plugged in as device, over its opened USB link; null when no unit
     * is plugged in there.
     */
    static UsbDeviceSession openSession(UsbDevice device, Runnable closeLink) {
        StandInUsbUnit unit = PLUGGED_IN.get(device.getDeviceName());
        return unit == null ? null : unit.new Session(device.getDeviceId(), closeLink);
    }

    private int fileId(String path) {
        return fileIds.computeIfAbsent(path, p -> nextFileId.getAndIncrement());
    }

    private String path(int fileId) {
        return fileIds.entrySet().stream().filter(e -> e.getValue() == fileId)
                .map(Map.Entry::getKey).findFirst().orElse(null);
    }

    private class Session extends UsbDeviceSession {
        private final int usbId;
        private final Runnable closeLink;

        Session(int usbId, Runnable closeLink) {
            this.usbId = usbId;
            this.closeLink = closeLink;
        }

        @Override
        public long garminUnitId() {
            return unitId;
        }

        @Override
        public int usbId() {
            return usbId;
        }

        @Override
        List<UsbFileInfo> enumerateFiles(DownloadFileDefinition definition) {
            String folder = definition.getDirectory() + "/";
            return files.entrySet().stream().filter(e -> e.getKey().startsWith(folder))
                    .map(e -> new UsbFileInfo(fileId(e.getKey()), e.getValue().length,
                            e.getKey().substring(folder.length())))
                    .collect(Collectors.toList());
        }

        @Override
        byte[] transferFile(int fileId, int expectedLength) {
            String path = path(fileId);
            return path == null ? null : files.get(path);
        }

        @Override
        boolean deleteFile(int fileId) {
            String path = path(fileId);
            return path != null && files.remove(path) != null;
        }

        @Override
        UploadHandle queueUploads(UploadFileDefinition definition) {
            return new UploadHandle() {
                @Override
                public List<Long> getIds() {
                    return LongStream.range(0, definition.getFiles().size()).boxed().collect(Collectors.toList());
                }

                @Override
                public long uploadFile(long id, String path) throws IOException {
                    byte[] data = Files.readAllBytes(Paths.get(path));
                    files.put("NewFiles/" + getDescription(id), data);
                    return data.length;
                }

                @Override
                public String getDescription(long id) {
                    return definition.getFiles().get((int) id).getName();
                }
            };
        }

        @Override
        void close() {
            closeLink.run();
        }
    }
}
