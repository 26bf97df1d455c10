package com.garmin.health;

import com.garmin.device.pairing.devices.DeviceInfoDTO;

/**
 * Relays device events from outside the SDK, such as a companion app's, to the SDK's device layer.
 */
public class DeviceEventRelay {
    /** The GFDI request for a device's description. */
    public static final int DEVICE_XML_REQUEST = 5024;

    /** The device was paired: the SDK connects to it. */
    public void pairDevice(String deviceAddress, long sessionReferenceId) {
        ServiceLocator.getInstance().getConnectionManager().reconnect(deviceAddress);
    }

    /** The device was unpaired: the SDK forgets it. */
    public void unpairDevice(String deviceAddress) {
        DeviceManager.getDeviceManager().forget(deviceAddress);
    }

    /** Asks the connected device for its description. */
    public void fetchDeviceXml(String macAddress, BleDataSink.Listener responseListener) {
        GfdiMessenger messenger = ServiceLocator.getInstance().getConnectionManager().getMessenger(macAddress);
        try {
            if (messenger == null) {
                throw new IllegalStateException(macAddress + " is not connected");
            }
            responseListener.onResponse(messenger.sendRequest(DEVICE_XML_REQUEST, new byte[0]), null);
        } catch (Exception e) {
            responseListener.onResponse(null, e);
        }
    }

    /** @return true for the products the SDK pairs */
    public boolean isSupported(DeviceInfoDTO device) {
        return DeviceNameMap.BY_PRODUCT_NUMBER.containsKey(Integer.toString(device.getProductNumber()));
    }
}
