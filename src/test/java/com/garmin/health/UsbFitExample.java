package com.garmin.health;

import com.garmin.health.database.dtos.FitFile;
import com.garmin.health.internal.DownloadFileDefinition;
import com.garmin.health.internal.InitArgs;
import com.garmin.health.internal.UploadFileDefinition;
import com.garmin.health.usb.FileDefinition;
import com.garmin.health.usb.GarminUsbDevice;
import com.garmin.health.usb.GarminUsbException;
import com.google.common.util.concurrent.SettableFuture;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.zip.Deflater;

/**
 * Example of the SDK's FIT files and USB sync, as an app would use them. The tests run each part
 * and read its results back.
 */
public class UsbFitExample {
    /**
     * 2024-01-01 00:00 UTC as a FIT time (seconds since 1989-12-31 00:00 UTC).
     */
    public static final long START = 1073001600L;

    /**
     * Writes FIT files: each message as a definition record then a data record. The CRC is left
     * 0, as the SDK's reader does not check it.
     */
    public static class FitWriter {
        private final ByteArrayOutputStream records = new ByteArrayOutputStream();

        /**
         * Adds a message whose fields are each {number, size, base type, value}.
         */
        public FitWriter add(int mesgNum, long[]... fields) {
            records.writeBytes(new byte[]{0x40, 0, 0, (byte) mesgNum, (byte) (mesgNum >> 8), (byte) fields.length});
            for (long[] field : fields) {
                records.writeBytes(new byte[]{(byte) field[0], (byte) field[1], (byte) field[2]});
            }
            records.write(0);
            for (long[] field : fields) {
                for (int i = 0; i < field[1]; i++) {
                    records.write((int) (field[3] >> (8 * i)));
                }
            }
            return this;
        }

        /**
         * Adds record bytes as they are, such as a compressed-timestamp record.
         */
        public FitWriter raw(int... bytes) {
            for (int b : bytes) {
                records.write(b);
            }
            return this;
        }

        public byte[] bytes() {
            byte[] data = records.toByteArray();
            return ByteBuffer.allocate(14 + data.length + 2).order(ByteOrder.LITTLE_ENDIAN)
                    .put((byte) 14).put((byte) 0x20).putShort((short) 2100).putInt(data.length)
                    .put(".FIT".getBytes()).putShort((short) 0).put(data).array();
        }
    }

    /**
     * A field of the FIT base type uint32 (134).
     */
    public static long[] uint32(int num, long value) {
        return new long[]{num, 4, 134, value};
    }

    /**
     * A field of the FIT base type uint8 (2).
     */
    public static long[] uint8(int num, long value) {
        return new long[]{num, 1, 2, value};
    }

    /**
     * A short activity: file id, one minute of records with one out of order and one two days
     * later, a running lap, and a workout without a time.
     */
    public static byte[] activityFile() {
        return new FitWriter()
                .add(0, uint8(0, 4), uint32(4, START))
                .add(20, uint32(253, START), uint32(5, 0))
                .add(20, uint32(253, START + 60), uint32(5, 10000))
                .add(20, uint32(253, START + 30), uint32(5, 5000))
                .add(20, uint32(253, START + 3 * 86400), uint32(5, 20000))
                .add(19, uint32(253, START + 60), uint8(25, 1), uint8(39, 0))
                .add(26, uint8(4, 1))
                .bytes();
    }

    /**
     * The same file as a device sends it compressed: header, a 15-byte marker, then the rest
     * deflated.
     */
    public static byte[] compress(byte[] fit) {
        Deflater deflater = new Deflater();
        deflater.setInput(Arrays.copyOfRange(fit, 14, fit.length));
        deflater.finish();
        byte[] body = new byte[fit.length + 64];
        int length = deflater.deflate(body);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(fit, 0, 14);
        out.writeBytes(new byte[15]);
        out.write(body, 0, length);
        return out.toByteArray();
    }

    /**
     * Job: the time span of a FIT file, as a FitFile.
     */
    public static FitFile timeSpan(long deviceId, byte[] data, boolean compressed) {
        return FitFileParser.parseFitFile(deviceId, data, compressed);
    }

    /**
     * Job: activity file repair. Decodes the file into the assembler and returns the rebuilt
     * file's messages in order.
     */
    public static List<FitMessage> repair(byte[] fit) throws FitParseException {
        ActivityFileAssembler assembler = new ActivityFileAssembler();
        MesgBroadcaster broadcaster = new MesgBroadcaster(new FitMesgFactory());
        broadcaster.addListener(assembler);
        broadcaster.run(new ByteArrayInputStream(fit));
        List<FitMessage> rebuilt = new ArrayList<>();
        assembler.addListener(rebuilt::add);
        assembler.buildFile();
        return rebuilt;
    }

    /**
     * Job: typed FIT messages. Decodes a file and returns its messages.
     */
    public static List<FitMessage> decode(byte[] fit) throws FitParseException {
        List<FitMessage> messages = new ArrayList<>();
        MesgBroadcaster broadcaster = new MesgBroadcaster(new FitMesgFactory());
        broadcaster.addListener((FitMessageListener) messages::add);
        broadcaster.run(new ByteArrayInputStream(fit));
        return messages;
    }

    /**
     * Job: USB sync. Has the SDK make an ExampleUsbSync for each unit whose transfer the activity
     * accepts; it keeps the unit's FIT files in store.
     */
    public static void setUpUsbSync(InitArgs args, List<FitFile> store) {
        DeviceManager.getDeviceManager().setUsbSyncFactory(
                (unitId, usbDelegate) -> new ExampleUsbSync(unitId, usbDelegate, args, store));
    }

    /**
     * The app's USB activity: Android starts it when a Garmin unit is plugged in. It notes each
     * event, accepts a unit's transfer when acceptTransfer is set and waits for an unplugged unit
     * to come back.
     */
    public static class UsbActivity extends AbstractUsbConnectionActivity {
        public final List<String> events = new CopyOnWriteArrayList<>();
        public volatile boolean acceptTransfer = true;

        @Override
        protected void ensureInitialized() {
            DeviceManager.getDeviceManager();
        }

        @Override
        protected void onUnrecognizedDevice(String reason, int usbId) {
            events.add("unrecognized " + reason);
        }

        @Override
        protected void onDeviceAttached(int usbId, GarminUsbDevice device, SettableFuture<Boolean> future) {
            events.add("attached " + device.garminUnitId());
            future.set(acceptTransfer);
        }

        @Override
        protected void onAttachCancelled(int usbId) {
            events.add("attach cancelled");
        }

        @Override
        protected void onAttachFailed(GarminUsbDevice device, GarminUsbException exception) {
            events.add("attach failed " + exception.getReason());
        }

        @Override
        protected void onDeviceReconnected(int usbId, GarminUsbDevice device, SettableFuture<Boolean> future) {
            events.add("reconnected " + device.garminUnitId());
            future.set(acceptTransfer);
        }

        @Override
        protected void onReconnectCancelled(GarminUsbDevice device) {
            events.add("reconnect cancelled");
        }

        @Override
        protected void onDeviceTransferProgress(GarminUsbDevice device, Integer progress) {
            events.add("progress " + progress);
        }

        @Override
        protected void onTransferCompleted(GarminUsbDevice device) {
            events.add("completed");
        }

        @Override
        protected void onTransferBegan(GarminUsbDevice device) {
            events.add("started");
        }

        @Override
        protected void onDeviceFailed(GarminUsbDevice device, GarminUsbException exception) {
            events.add("failed " + exception.getReason());
        }

        @Override
        protected void onDeviceDetached(GarminUsbDevice device, SettableFuture<Boolean> future) {
            events.add("detached");
            if (future != null) {
                future.set(true);
            }
        }

        @Override
        protected void onDeviceUnavailable(GarminUsbDevice device) {
            events.add("unavailable");
        }
    }

    /**
     * The app's USB sync: downloads the unit's activity files, keeps each as a FitFile with its
     * time span, and sends the files of the sync directory's outbox to the unit.
     */
    public static class ExampleUsbSync extends AbstractUsbSync {
        private final List<FitFile> store;
        private final File outbox;

        public ExampleUsbSync(long unitId, UsbDelegate usbDelegate, InitArgs args, List<FitFile> store) {
            super(unitId, usbDelegate, DeviceManager.getDeviceManager()::getDevice, args);
            this.store = store;
            outbox = new File(syncDirectory, "outbox");
        }

        @Override
        protected boolean isDeviceReady() {
            return true;
        }

        @Override
        protected DownloadFileDefinition createDownloadDefinition() {
            return new DownloadFileDefinition("GARMIN/Activity");
        }

        @Override
        protected Void persistFile(long unitId, byte[] data) {
            FitFile file = FitFileParser.parseFitFile(unitId, data);
            if (file == null) {
                throw new IllegalArgumentException("Not a FIT file");
            }
            store.add(file);
            return null;
        }

        @Override
        protected Void finishProcessing(SyncProgressListener listener) {
            return null;
        }

        @Override
        protected UploadFileDefinition createUploadDefinition() {
            File[] files = outbox.listFiles();
            return files == null || files.length == 0 ? null : new UploadFileDefinition(Arrays.stream(files)
                    .map(file -> new FileDefinition(file.getName(), (int) file.length())).collect(Collectors.toList()));
        }

        @Override
        protected UploadedFile prepareUploadFile(UploadHandle upload, long id) throws java.io.IOException {
            File file = new File(outbox, upload.getDescription(id));
            return new UploadedFile(file.getPath(), file::delete);
        }
    }
}
