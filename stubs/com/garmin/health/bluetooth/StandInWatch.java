// Stand-in for the wearable and the Bluetooth link to it: a device, so not rebuilt. One plain
// watch that answers from its own state: a scan finds it, it bonds (asking for a passkey when the
// system property standin.watch.passkey gives one), reports its battery, answers the SDK's
// protobuf requests (its logging configurations among them), and streams the real-time types
// enabled on it, once a second. It advertises and streams on the main looper's clock, which a
// start or a test moves on.
package com.garmin.health.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.garmin.device.realtime.RealTimeDataType;
import com.garmin.device.realtime.RealTimeParser;
import com.garmin.device.realtime.RealTimeResult;
import com.garmin.device.realtime.listeners.RealTimeDataListener;
import com.garmin.health.ConnectionManager;
import com.garmin.health.ConnectionState;
import com.garmin.health.DeviceInfoRecord;
import com.garmin.health.DeviceModel;
import com.garmin.health.GarminDeviceScanner;
import com.garmin.health.ProtobufManager;
import com.garmin.health.RealTimeService;
import com.garmin.health.ScannedBleDevice;
import com.garmin.health.proto.HSAProto;
import com.garmin.proto.generated.GDIDeviceStatus;
import com.garmin.proto.generated.GDIHSAData;
import com.google.common.util.concurrent.SettableFuture;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

public class StandInWatch implements ConnectionManager, ProtobufManager, RealTimeService {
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
        if (request instanceof GDIDeviceStatus.RemoteDeviceBatteryStatusRequest.Builder) {
            response.set((R) GDIDeviceStatus.RemoteDeviceBatteryStatusResponse.newBuilder()
                    .setCurrentBatteryLevel(battery()).build());
        } else if (request instanceof GDIHSAData.HSAGenericRequest.Builder
                && configurations.containsKey(((GDIHSAData.HSAGenericRequest.Builder) request).getId())) {
            response.set((R) configuration(((GDIHSAData.HSAGenericRequest.Builder) request).build()));
        } else {
            response.set(null);
        }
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
}
