// Stand-in for the wearable and the Bluetooth link to it: a device, so not rebuilt. One plain
// watch that answers from its own state: a scan finds it, it bonds (asking for a passkey when the
// system property standin.watch.passkey gives one), reports its battery, answers the SDK's
// protobuf requests (its logging configurations among them) and GFDI messages (system events,
// settings, sync requests, compressed file transfers), sends its out-of-band key and sync requests,
// and streams the real-time types enabled on it, once a second. While paired it logs, each minute,
// what its actigraphy configurations ask for and the intervals of its heart beats, as FIT files
// that a host lists, fetches and deletes. It advertises, streams and logs on the main looper's
// clock, which a start or a test moves on.
package com.garmin.health.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.garmin.device.realtime.RealTimeDataType;
import com.garmin.device.realtime.RealTimeParser;
import com.garmin.device.realtime.RealTimeResult;
import com.garmin.device.realtime.listeners.RealTimeDataListener;
import com.garmin.health.BaseListener;
import com.garmin.health.Checksum;
import com.garmin.health.ConfigurationProvider;
import com.garmin.health.ConnectedDeviceInfo;
import com.garmin.health.ConnectionManager;
import com.garmin.health.ConnectionState;
import com.garmin.health.DeviceEventRelay;
import com.garmin.health.DeviceInfoRecord;
import com.garmin.health.DeviceModel;
import com.garmin.health.FileOperation;
import com.garmin.health.FileTransferService;
import com.garmin.health.FileType;
import com.garmin.health.FitMessage;
import com.garmin.health.FitMessage2;
import com.garmin.health.GarminDeviceScanner;
import com.garmin.health.GfdiMessenger;
import com.garmin.health.MessageRejectedException;
import com.garmin.health.ProtobufManager;
import com.garmin.health.RealTimeService;
import com.garmin.health.RequestRouter;
import com.garmin.health.ResponseStatus;
import com.garmin.health.ScannedBleDevice;
import com.garmin.health.SettingsHandshake;
import com.garmin.health.SystemEvent;
import com.garmin.health.internal.SupportedCapability;
import com.garmin.health.proto.HSAProto;
import com.garmin.proto.generated.GDIDeviceStatus;
import com.garmin.proto.generated.GDIHSAData;
import com.google.common.util.concurrent.SettableFuture;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BiConsumer;
import java.util.function.Supplier;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class StandInWatch implements ConnectionManager, ProtobufManager, RealTimeService, GfdiMessenger, ConfigurationProvider {
    public static final String ADDRESS = "C0:FF:EE:00:00:01";
    public static final String NAME = "Stand-in watch";
    private static final long UNIT_ID = 3000000001L;
    private static final String TAG = "StandInWatch";

    private final Handler radio = new Handler(Looper.getMainLooper());
    private final Map<RealTimeDataType, Runnable> streams = new EnumMap<>(RealTimeDataType.class);
    private Runnable advertising;
    private BiConsumer<String, ConnectionState> connectionListener;
    private boolean bonded;
    private boolean connected;
    private int tick;
    /** The logging configurations, by the generic request that reads and sets each. */
    private final Map<Integer, ByteString> configurations = new HashMap<>(Map.of(
            6, HSAProto.HSAActigraphyConfigs.newBuilder()
                    .addConfig(HSAProto.HSAActigraphyConfig.newBuilder().setZcrossThresholdMg(50).setFilterBeforeMag(true))
                    .addConfig(HSAProto.HSAActigraphyConfig.newBuilder().setTatThresholdMg(100))
                    .addConfig(HSAProto.HSAActigraphyConfig.newBuilder().setEnergyThresholdMg(200)).build().toByteString(),
            7, HSAProto.HSAAccelerometerConfig.newBuilder().setCanSleep(true).build().toByteString(),
            8, HSAProto.HSAZeroCrossingConfig.newBuilder().setEnabled(true).setDeadbandMg(50).build().toByteString()));

    /**
     * The watch advertises once a second while the scan lasts.
     */
    @Override
    public synchronized void startScan(GarminDeviceScanner scanner) {
        stopScan();
        advertising = new Runnable() {
            @Override
            public void run() {
                synchronized (StandInWatch.this) {
                    scanner.onScannedDevice(new ScannedBleDevice(ADDRESS, NAME,
                            bonded ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE, !bonded, 1));
                }
                radio.postDelayed(this, 1000);
            }
        };
        radio.post(advertising);
    }

    @Override
    public synchronized void stopScan() {
        if (advertising != null) {
            radio.removeCallbacks(advertising);
            advertising = null;
        }
    }

    @Override
    public DeviceInfoRecord pair(String macAddress, Supplier<String> passkeyEntry) {
        if (!ADDRESS.equals(macAddress)) {
            return null;
        }
        Integer passkey = Integer.getInteger("standin.watch.passkey");
        if (passkey != null) {
            Log.i(TAG, "Passkey shown on the watch: " + passkey);
            if (!passkey.toString().equals(passkeyEntry.get())) {
                return null;
            }
        }
        synchronized (this) {
            bonded = true;
            startLogging();
        }
        setConnected(true);
        return new DeviceInfoRecord(UNIT_ID, 1, ADDRESS, NAME, 100, DeviceModel.VIVOSMART_4);
    }

    @Override
    public void reconnect(String macAddress) {
        if (ADDRESS.equals(macAddress) && bonded) {
            setConnected(true);
        }
    }

    @Override
    public void disconnect(String macAddress) {
        if (ADDRESS.equals(macAddress)) {
            synchronized (this) {
                bonded = false;
                radio.removeCallbacks(logging);
                logging = null;
            }
            setConnected(false);
        }
    }

    private void setConnected(boolean now) {
        BiConsumer<String, ConnectionState> listener;
        synchronized (this) {
            connected = now;
            if (!now) {
                for (Runnable stream : streams.values()) radio.removeCallbacks(stream);
                streams.clear();
            }
            listener = connectionListener;
        }
        if (listener != null) {
            listener.accept(ADDRESS, now ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED);
        }
    }

    @Override
    public synchronized void setConnectionListener(BiConsumer<String, ConnectionState> listener) {
        connectionListener = listener;
    }

    @Override
    public synchronized RealTimeService getRealTimeService(String macAddress) {
        return connected && ADDRESS.equals(macAddress) ? this : null;
    }

    @Override
    public ProtobufManager getProtobufManager() {
        return this;
    }

    @Override
    public void enable(RealTimeDataListener listener, RealTimeDataType type) {
        enableWithSamplingRate(listener, type, 1);
    }

    /**
     * Sends one update a second; an accelerometer update carries samplingRate samples.
     */
    @Override
    public synchronized void enableWithSamplingRate(RealTimeDataListener listener, RealTimeDataType type, int samplingRate) {
        disable(listener, type);
        Runnable stream = new Runnable() {
            @Override
            public void run() {
                RealTimeResult result = RealTimeParser.parse(type, payload(type, samplingRate));
                if (result != null) {
                    listener.onDataUpdate(ADDRESS, type, result);
                }
                radio.postDelayed(this, 1000);
            }
        };
        streams.put(type, stream);
        radio.postDelayed(stream, 1000);
    }

    @Override
    public synchronized void disable(RealTimeDataListener listener, RealTimeDataType type) {
        Runnable stream = streams.remove(type);
        if (stream != null) {
            radio.removeCallbacks(stream);
        }
    }

    @Override
    public boolean isSupported(UUID characteristic) {
        return true;
    }

    /**
     * The watch's readings at this second, as its characteristic sends them.
     */
    private synchronized byte[] payload(RealTimeDataType type, int samplingRate) {
        int t = ++tick;
        if (type == RealTimeDataType.ACCELEROMETER) {
            ByteBuffer samples = ByteBuffer.allocate(6 * samplingRate).order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i < samplingRate; i++) {
                samples.putShort((short) (i * 10)).putShort((short) 0).putShort((short) 1000);
            }
            return samples.array();
        }
        int value;
        switch (type) {
            case HEART_RATE: value = 60 + t % 20; break;
            case STRESS: value = 20 + t % 30; break;
            case SPO2: value = 95 + t % 4; break;
            case HEART_RATE_VARIABILITY: value = 800 + t % 10 * 10; break;
            case INTENSITY_MINUTES: value = 1 + t / 60; break;
            case ASCENT: value = 1 + t / 30; break;
            case STEPS: value = 10 * t; break;
            case CALORIES: value = 1500 + t; break;
            default: value = t; break;
        }
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    /**
     * Answers the battery request from the watch's state; a request it does not know gets no
     * content, and a disconnected watch no answer at all.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <R extends MessageLite> void sendRequest(String macAddress, long unitId, MessageLite.Builder request,
                                                    SettableFuture<R> response, long timeout, TimeUnit unit) {
        synchronized (this) {
            if (!connected || !ADDRESS.equals(macAddress)) {
                response.setException(new TimeoutException("The watch did not answer"));
                return;
            }
        }
        response.set((R) answer(request));
    }

    @Override
    public <R extends MessageLite> void sendRequest(String macAddress, long unitId, MessageLite.Builder request,
                                                    SettableFuture<R> response) {
        sendRequest(macAddress, unitId, request, response, 3, TimeUnit.SECONDS);
    }

    /**
     * Keeps the configuration a request sets, and answers with the configuration kept.
     */
    private synchronized GDIHSAData.HSAGenericResponse configuration(GDIHSAData.HSAGenericRequest request) {
        if (request.hasData()) {
            configurations.put(request.getId(), request.getData());
        }
        return GDIHSAData.HSAGenericResponse.newBuilder().setStatus(GDIHSAData.HSAGenericResponse.ResponseStatus.OK)
                .setId(request.getId()).setData(configurations.get(request.getId())).build();
    }

    /** One percent less every ten minutes of streaming. */
    private synchronized int battery() {
        return Math.max(0, 87 - tick / 600);
    }

    // What the watch logs and how it syncs, its capabilities, and its GFDI side.

    /** The watch's address on Bluetooth Classic, its other transport. */
    public static final String CLASSIC_ADDRESS = "C0:FF:EE:00:00:02";
    /** The key of its Classic transport, which it sends once a host listens for it. */
    private static final byte[] OUT_OF_BAND_KEY = "stand-in-watch-k".getBytes();
    /** HRV, heart rate, steps and stress. */
    private static final int LOGGED_SOURCES = 1 | 4 | 128 | 256;
    /** Compression and generic requests. */
    private static final int HSA_FEATURES = 4 | 8;
    /** The metadata bit of generic requests. */
    private static final int HSA_METADATA = 1 << 8;
    /** How much a file sent to the watch may hold. */
    public static final int FILE_CAPACITY = 8 * 1024;

    private final Map<Integer, BaseListener> messageListeners = new ConcurrentHashMap<>();
    private final List<SystemEvent> systemEvents = new CopyOnWriteArrayList<>();
    private final Map<Integer, Boolean> settings = new ConcurrentHashMap<>();
    private final List<byte[]> files = new CopyOnWriteArrayList<>();
    private volatile boolean answersSyncRequests = true;
    private volatile int hostSyncRequests;
    private volatile int compressedFiles;
    private volatile byte[] outOfBandAnswer;
    private Inflater inflater;
    private ByteArrayOutputStream incoming;
    private int incomingCrc;

    /**
     * The watch's answer to a protobuf request, from its own state; null for one it does not know.
     */
    private MessageLite answer(MessageLite.Builder request) {
        if (request instanceof GDIDeviceStatus.RemoteDeviceBatteryStatusRequest.Builder) {
            return GDIDeviceStatus.RemoteDeviceBatteryStatusResponse.newBuilder().setCurrentBatteryLevel(battery()).build();
        } else if (request instanceof GDIHSAData.HSAFeaturesRequest.Builder) {
            return GDIHSAData.HSAFeaturesResponse.newBuilder().setFeaturesBf(HSA_FEATURES).build();
        } else if (request instanceof GDIHSAData.HSAFitLogCapabilitiesRequest.Builder) {
            return GDIHSAData.HSAFitLogCapabilitiesResponse.newBuilder().setCapabilitiesBf(LOGGED_SOURCES).build();
        } else if (request instanceof GDIHSAData.HSAFitFileCompressionRequest.Builder) {
            compressedFiles = ((GDIHSAData.HSAFitFileCompressionRequest.Builder) request).getFilesToCompressBf();
            return GDIHSAData.HSAFitFileCompressionResponse.newBuilder()
                    .setStatus(GDIHSAData.HSAFitFileCompressionResponse.ResponseStatus.OK).build();
        } else if (request instanceof GDIHSAData.HSAGenericRequest.Builder
                && configurations.containsKey(((GDIHSAData.HSAGenericRequest.Builder) request).getId())) {
            return configuration(((GDIHSAData.HSAGenericRequest.Builder) request).build());
        } else if (request instanceof GDIHSAData.HSAGenericRequest.Builder) {
            int id = ((GDIHSAData.HSAGenericRequest.Builder) request).getId();
            GDIHSAData.HSAGenericResponse.Builder response = GDIHSAData.HSAGenericResponse.newBuilder().setId(id)
                    .setStatus(GDIHSAData.HSAGenericResponse.ResponseStatus.OK);
            if (id == 1) {
                return response.setData(HSAProto.HSAMetadata.newBuilder().addSupportedIds(HSA_METADATA).build().toByteString()).build();
            } else if (id == 4) {
                return response.setData(HSAProto.HSAFitLogCapabilitiesResponse.newBuilder()
                        .setCapabilitiesBf(LOGGED_SOURCES).build().toByteString()).build();
            }
            return response.setStatus(GDIHSAData.HSAGenericResponse.ResponseStatus.UNSUPPORTED).build();
        }
        return null;
    }

    /** The file types whose compression a host turned on. */
    public int getCompressedFiles() {
        return compressedFiles;
    }

    @Override
    public ConfigurationProvider getConfigurationProvider() {
        return this;
    }

    @Override
    public synchronized Set<Integer> getCapabilities(String macAddress) {
        return connected && ADDRESS.equals(macAddress) ? Set.of(SupportedCapability.REALTIME_SETTINGS.ordinal(),
                SupportedCapability.GNCS.ordinal(), SupportedCapability.HOST_INITIATED_SYNC_REQUESTS.ordinal()) : null;
    }

    /** Enhanced sleep is on. */
    @Override
    public byte[] getSleepConfig(String macAddress) {
        return "01".getBytes();
    }

    @Override
    public synchronized GfdiMessenger getMessenger(String macAddress) {
        return connected && ADDRESS.equals(macAddress) ? this : null;
    }

    @Override
    public ConnectedDeviceInfo getConnectionInfo(String macAddress) {
        return new ConnectedDeviceInfo(ADDRESS, ADDRESS, CLASSIC_ADDRESS);
    }

    /**
     * A host listening for the out-of-band key gets it a second later.
     */
    @Override
    public void registerListener(int messageType, BaseListener listener) {
        messageListeners.put(messageType, listener);
        if (messageType == 5112) {
            radio.postDelayed(() -> send(5112, OUT_OF_BAND_KEY.clone()), 1000);
        }
    }

    @Override
    public int maxPayloadSize() {
        return 256;
    }

    @Override
    public Object sendMessage(int messageType, byte[] payload) throws IOException {
        byte[] answer = exchange(messageType, payload);
        if (answer == null) {
            throw new IOException("The watch does not know message " + messageType);
        }
        return answer;
    }

    @Override
    public byte[] sendRequest(int messageType, byte[] payload) throws IOException, MessageRejectedException {
        byte[] answer = exchange(messageType, payload);
        if (answer == null) {
            throw new MessageRejectedException(ResponseStatus.NAK);
        }
        return answer;
    }

    /**
     * The watch's answer to a GFDI message: system events, settings and sync requests are taken,
     * and a file announced, then its compressed data; null for a message it does not know.
     */
    private synchronized byte[] exchange(int messageType, byte[] payload) throws IOException {
        if (!connected) {
            throw new IOException("The watch is not connected");
        }
        if (messageType == 5030) {
            SystemEvent event = SystemEvent.values()[payload[0]];
            systemEvents.add(event);
            return new byte[]{(byte) (event == SystemEvent.FACTORY_RESET ? 1 : 0)};
        } else if (messageType == SettingsHandshake.MESSAGE_TYPE) {
            for (int i = 0; i + 1 < payload.length; i += 2) settings.put((int) payload[i], payload[i + 1] != 0);
            return new byte[0];
        } else if (messageType == RequestRouter.SYNC_REQUEST) {
            hostSyncRequests++;
            if (answersSyncRequests) {
                radio.postDelayed(this::requestSync, 1000);
            }
            return new byte[0];
        } else if (messageType == FileTransferService.UPLOAD_REQUEST) {
            inflater = new Inflater();
            incoming = new ByteArrayOutputStream();
            incomingCrc = 0;
            return new byte[0];
        } else if (messageType == 5054) {
            return fileData(payload);
        } else if (messageType == FileTransferService.DOWNLOAD_REQUEST) {
            ByteBuffer request = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
            byte[] file = request.getShort(0) == 0 ? directory() : loggedFiles.get(request.getShort(0) & 0xffff);
            int offset = file == null ? 0 : Math.min(request.getInt(2), file.length);
            return file == null ? null : Arrays.copyOfRange(file, offset, Math.min(file.length, offset + maxPayloadSize()));
        } else if (messageType == FileTransferService.FILE_OPERATION_REQUEST) {
            boolean deleted = payload[2] == FileOperation.DELETE.getCode() && loggedFiles.remove((payload[0] & 0xff) | (payload[1] & 0xff) << 8) != null;
            return deleted ? new byte[0] : null;
        } else if (messageType == DeviceEventRelay.DEVICE_XML_REQUEST) {
            return ("<Device><Id>" + UNIT_ID + "</Id><SoftwareVersion>100</SoftwareVersion></Device>").getBytes();
        }
        return null;
    }

    /**
     * Takes a packet of a compressed file: [counter][flags][offset][CRC][data]. The answer is
     * [counter][status]: 4, go on (with the next counter), until the file is whole, then 0; at the
     * end of each batch the data so far must match the offset and CRC (else 2); a file beyond the
     * watch's room is aborted (1).
     */
    private byte[] fileData(byte[] packet) {
        byte counter = packet[0];
        if (incoming == null) {
            return new byte[]{counter, 1};
        }
        inflater.setInput(packet, 8, packet.length - 8);
        byte[] buffer = new byte[4096];
        try {
            for (int n; (n = inflater.inflate(buffer)) > 0; ) {
                incoming.write(buffer, 0, n);
                for (int i = 0; i < n; i++) incomingCrc = Checksum.update(incomingCrc, buffer[i]);
            }
        } catch (DataFormatException e) {
            return new byte[]{counter, 3};
        }
        if (incoming.size() > FILE_CAPACITY) {
            incoming = null;
            return new byte[]{counter, 1};
        }
        ByteBuffer header = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
        if ((packet[1] & 2) != 0 && (header.getInt(2) != incoming.size() || (header.getShort(6) & 0xffff) != incomingCrc)) {
            return new byte[]{counter, 2};
        }
        if (!inflater.finished()) {
            int next = (counter & 0xff) + 1;
            return new byte[]{counter, 4, (byte) next, (byte) (next >> 8)};
        }
        files.add(incoming.toByteArray());
        incoming = null;
        return new byte[]{counter, 0};
    }

    /**
     * The watch asks the host for a sync: of the files it holds, activities and what it logged,
     * and of settings while it has none.
     */
    private void requestSync() {
        long types = 1L << FileType.ACTIVITY.code() | (loggedFiles.isEmpty() ? 0 : 1L << FileType.MONITORING.code())
                | 1L << FileType.SETTINGS.code();
        for (byte[] file : files) {
            if (file.length > 14 + 10 && file[14 + 10] == FileType.SETTINGS.code()) types &= ~(1L << FileType.SETTINGS.code());
        }
        byte[] request = new byte[9];
        ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN).putLong(1, types);
        send(RequestRouter.SYNC_REQUEST, request);
    }

    private void send(int messageType, byte[] payload) {
        BaseListener listener = messageListeners.get(messageType);
        if (listener != null && connected) {
            listener.onMessage(messageType, payload, (scope, status, answer) -> {
                if (messageType == 5112) outOfBandAnswer = answer;
            });
        }
    }

    // What the watch logs while it is paired.

    /** The logged-data files the watch holds, by index: its directory is file 0. */
    private final Map<Integer, byte[]> loggedFiles = new ConcurrentSkipListMap<>();
    private int nextFile = 1;
    private Runnable logging;
    /** The Unix second the watch's log has reached. */
    private long logTime;
    /** When the watch's heart last beat, in Unix ms. */
    private long lastBeat;

    private void startLogging() {
        if (logging == null) {
            logTime = System.currentTimeMillis() / 1000;
            lastBeat = logTime * 1000;
            logging = new Runnable() {
                @Override
                public void run() {
                    logMinute();
                    radio.postDelayed(this, 60_000);
                }
            };
            radio.postDelayed(logging, 60_000);
        }
    }

    /**
     * Logs the minute that passed as a FIT file. The watch's motion in its second t is (37 t mod
     * 300) mg: the epoch of each actigraphy configuration counts the seconds above its zero-crossing
     * threshold as zero crossings, the seconds above its time-above threshold, and the motion above
     * its energy threshold as energy. Its heart beats at 60 + (t mod 20) a minute in the second t
     * of the beat before; each beat's interval is logged.
     */
    private synchronized void logMinute() {
        FitFile file = new FitFile().add(0, new long[]{0, 1, FileType.MONITORING.code()});
        List<HSAProto.HSAActigraphyConfig> configs;
        try {
            configs = HSAProto.HSAActigraphyConfigs.parseFrom(configurations.get(6)).getConfigList();
        } catch (InvalidProtocolBufferException e) {
            throw new IllegalStateException(e);
        }
        for (int instance = 1; instance <= configs.size(); instance++) {
            HSAProto.HSAActigraphyConfig config = configs.get(instance - 1);
            long crossings = 0, above = 0, energy = 0;
            for (long t = logTime; t < logTime + 60; t++) {
                long motion = 37 * t % 300;
                crossings += motion > config.getZcrossThresholdMg() ? 1 : 0;
                above += motion > config.getTatThresholdMg() ? 1 : 0;
                energy += motion > config.getEnergyThresholdMg() ? motion : 0;
            }
            file.add(FitMessage2.MESG_NUM, new long[]{0, 1, instance}, new long[]{253, 4, logTime}, new long[]{1, 4, 60},
                    new long[]{2, 4, energy}, new long[]{3, 4, crossings}, new long[]{4, 4, above});
        }
        logTime += 60;
        long[] intervals = new long[2 + 80];
        int beats = 0;
        long first = 0;
        for (long beat; (beat = lastBeat + 60_000 / (60 + lastBeat / 1000 % 20)) <= logTime * 1000; lastBeat = beat) {
            first = beats == 0 ? beat : first;
            intervals[2 + beats++] = beat - lastBeat;
        }
        intervals[0] = FitMessage.BBI_VALUES_FIELD;
        intervals[1] = 2;
        loggedFiles.put(nextFile++, file.add(FitMessage.BBI_MESG_NUM, new long[]{253, 4, first / 1000},
                new long[]{FitMessage.BBI_TIMESTAMP_MS_FIELD, 2, first % 1000}, Arrays.copyOf(intervals, 2 + beats)).bytes());
    }

    /** The directory, file 0: [index u16][FIT file type u8][0] for each file the watch holds. */
    private byte[] directory() {
        ByteBuffer directory = ByteBuffer.allocate(4 * loggedFiles.size()).order(ByteOrder.LITTLE_ENDIAN);
        for (int index : loggedFiles.keySet()) {
            directory.putShort((short) index).put((byte) FileType.MONITORING.code()).put((byte) 0);
        }
        return directory.array();
    }

    /** A FIT file of the watch's: a definition and a data record for each message, the CRC left 0. */
    private static final class FitFile {
        private final ByteArrayOutputStream records = new ByteArrayOutputStream();

        /**
         * Adds a message whose fields are each {number, the size of a value (1, 2 or 4 bytes), the
         * values (unsigned)}.
         */
        FitFile add(int mesgNum, long[]... fields) {
            records.writeBytes(new byte[]{0x40, 0, 0, (byte) mesgNum, (byte) (mesgNum >> 8), (byte) fields.length});
            for (long[] field : fields) {
                records.writeBytes(new byte[]{(byte) field[0], (byte) (field[1] * (field.length - 2)),
                        (byte) (field[1] == 1 ? 2 : field[1] == 2 ? 132 : 134)});
            }
            records.write(0);
            for (long[] field : fields) {
                for (int v = 2; v < field.length; v++) {
                    for (int i = 0; i < field[1]; i++) records.write((int) (field[v] >> 8 * i));
                }
            }
            return this;
        }

        byte[] bytes() {
            byte[] data = records.toByteArray();
            return ByteBuffer.allocate(14 + data.length + 2).order(ByteOrder.LITTLE_ENDIAN).put((byte) 14).put((byte) 0x20)
                    .putShort((short) 2100).putInt(data.length).put(".FIT".getBytes()).putShort((short) 0).put(data).array();
        }
    }

    /**
     * The watch asks for the title (up to 64 bytes), the message (up to 256) and the actions (up to
     * 16 bytes, 2 of them, flags 1) of a notification it was told of.
     */
    public byte[] notificationAttributesRequest(long notificationId) {
        ByteBuffer request = ByteBuffer.allocate(15).order(ByteOrder.LITTLE_ENDIAN);
        request.put((byte) 0).putInt((int) notificationId);
        request.put((byte) 1).putShort((short) 64).put((byte) 3).putShort((short) 256);
        return request.put((byte) 7).put((byte) 16).put((byte) 2).put((byte) 1).array();
    }

    /** When false, the watch leaves the host's sync requests unanswered. */
    public void setAnswersSyncRequests(boolean answers) {
        answersSyncRequests = answers;
    }

    /** How often a host asked the watch for a sync. */
    public int getHostSyncRequests() {
        return hostSyncRequests;
    }

    public List<SystemEvent> getSystemEvents() {
        return systemEvents;
    }

    /** The settings the watch was given, by id. */
    public Map<Integer, Boolean> getSettings() {
        return settings;
    }

    /** The files sent to the watch, whole. */
    public List<byte[]> getFiles() {
        return files;
    }

    /** The host's answer to the out-of-band key: [0] taken, [1] not a dual connection. */
    public byte[] getOutOfBandAnswer() {
        return outOfBandAnswer;
    }
}
