/*
 * Pairing and unpairing run asynchronously on the supplied executor, where the DeviceProvider
 * lookup and the DeviceFilter decide whether the request reaches DeviceEventRelay. fetchDeviceXml
 * instead checks CompanionUtils on the caller's thread and, in companion mode, answers at once.
 * isSupported is overridden to report no device as supported.
 */
package com.garmin.health;

import android.content.Context;

import com.garmin.device.pairing.devices.DeviceInfoDTO;
import com.google.common.util.concurrent.ListeningExecutorService;

/**
 * A DeviceManager that can permit or prevent the operations of {@link DeviceEventRelay#pairDevice(String, long)}
 * and {@link DeviceEventRelay#unpairDevice(String)}, and that answers {@link DeviceEventRelay#fetchDeviceXml(String, BleDataSink.Listener)}
 * with a placeholder in companion mode.
 *
 * Other methods are passed-through.
 */
public class GatedDeviceManager extends DeviceEventRelay {

    private final DeviceFilter deviceFilter;
    private final Context context;
    private final DeviceProvider deviceProvider;
    private final ListeningExecutorService executor;

    public GatedDeviceManager(DeviceFilter deviceFilter, Context context, DeviceProvider deviceProvider, ListeningExecutorService executor) {
        this.deviceFilter = deviceFilter;
        this.context = context;
        this.deviceProvider = deviceProvider;
        this.executor = executor;
    }

    @Override
    public void pairDevice(String deviceAddress, long sessionReferenceId) {
        // Returns immediately; the check and the relay call both happen on the executor, so the
        // caller gets no signal when a request is dropped.
        executor.execute(() -> {
            // Only devices the provider already knows are gated: an address with no Device passes
            // through to super even if the filter would reject it.
            if (deviceProvider.getDevice(deviceAddress) != null && !deviceFilter.isPermitted(deviceAddress)) {
                return;
            }
            super.pairDevice(deviceAddress, sessionReferenceId);
        });
    }

    @Override
    public void unpairDevice(String deviceAddress) {
        executor.execute(() -> {
            if (deviceProvider.getDevice(deviceAddress) != null && !deviceFilter.isPermitted(deviceAddress)) {
                return;
            }
            super.unpairDevice(deviceAddress);
        });
    }

    @Override
    public void fetchDeviceXml(String macAddress, BleDataSink.Listener responseListener) {
        if (CompanionUtils.isCompanion(context)) {
            // Return a placeholder device XML
            String fakeXml = "<root>" +
                    "<message>NO_DEVICE_XML_COMPANION_HEALTH_SDK</message>" +
                    "<SoftwareVersion>9999</SoftwareVersion>" +
                    "</root>";
            // Responds synchronously with the placeholder encoded in the platform default charset
            // and null as the second argument, without calling super.
            responseListener.onResponse(fakeXml.getBytes(), null);
        }
        else {
            super.fetchDeviceXml(macAddress, responseListener);
        }
    }

    @Override
    public boolean isSupported(DeviceInfoDTO  d) {
        return false;
    }
}
