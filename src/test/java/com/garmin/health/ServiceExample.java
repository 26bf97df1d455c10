package com.garmin.health;

import android.content.Context;

import com.garmin.device.realtime.RealTimeDataType;
import com.garmin.device.realtime.listeners.RealTimeDataListener;
import com.garmin.health.internal.InitArgs;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Example: the SDK in its own service. A client starts the service with its licence key and binds
 * it; the DeviceManager it then gets calls the service, which finds the watch, pairs it and
 * streams its heart rate.
 */
public final class ServiceExample {
    private ServiceExample() {
    }

    /**
     * Starts the SDK's service in the foreground and binds it. It blocks until the service
     * answers, so it never runs on the main thread.
     */
    public static ControlCenter start(Context context, String licenseKey) throws GarminHealthInitializationException {
        InitArgs args = new InitArgs.Builder().setKey(licenseKey)
                .setForegroundNotification("Health", "Following your watch", 0, "Health SDK", "While the SDK follows your watch")
                .build();
        return AbstractGarminHealthService.initialize(new ServiceConnector(), context, args);
    }

    /**
     * Pairs the first device a scan finds; the callback hears how the pairing goes.
     */
    public static void pairFirstFound(DeviceManager manager, PairingCallback callback) {
        manager.registerGarminDeviceScanner(new GarminDeviceScanner() {
            @Override public void onScannedDevice(ScannedDevice device) {
                if (manager.unregisterGarminDeviceScanner(this)) {
                    manager.pair(device, callback);
                }
            }

            @Override public void onBatchScannedDevices(List<ScannedDevice> devices) {
            }

            @Override public void onScanFailed(Integer errorCode) {
            }
        });
    }

    /**
     * Streams the device's heart rate to the listener.
     */
    public static void streamHeartRate(DeviceManager manager, String address, RealTimeDataListener listener) {
        Set<RealTimeDataType> types = EnumSet.of(RealTimeDataType.HEART_RATE);
        manager.addRealTimeDataListener(listener, types);
        manager.enableRealTimeData(address, types);
    }

    /**
     * Stops the SDK's service.
     *
     * @return true once a running service was asked to stop
     */
    public static ListenableFuture<Boolean> stop(Context context) {
        return AbstractGarminHealthService.stop2(context);
    }
}
