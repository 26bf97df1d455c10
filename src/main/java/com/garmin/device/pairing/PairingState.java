package com.garmin.device.pairing;

import com.garmin.device.pairing.devices.DeviceInfoDTO;
import com.garmin.health.ScannedDevice;

import java.util.function.Supplier;

/**
 * The device being paired, as the pairing steps see it: what the scan found, what it reported
 * once connected, and how far it has come.
 */
public class PairingState {
    private final String macAddress;
    private final ScannedDevice deviceDetails;
    private final Supplier<String> passkeyEntry;
    private volatile DeviceInfoDTO deviceInfo;
    private volatile boolean connecting;
    private volatile boolean pendingHandshake = true;
    private volatile boolean authenticated;

    /**
     * @param passkeyEntry gives the passkey the user entered, or null when none came in time
     */
    public PairingState(String macAddress, ScannedDevice deviceDetails, Supplier<String> passkeyEntry) {
        this.macAddress = macAddress;
        this.deviceDetails = deviceDetails;
        this.passkeyEntry = passkeyEntry;
    }

    public String getMacAddress() { return macAddress; }

    /** @return the device as the scan found it, or null when it was not scanned */
    public ScannedDevice getDeviceDetails() { return deviceDetails; }

    public Supplier<String> getPasskeyEntry() { return passkeyEntry; }

    public DeviceInfoDTO getDeviceInfo() { return deviceInfo; }

    public void setDeviceInfo(DeviceInfoDTO deviceInfo) { this.deviceInfo = deviceInfo; }

    public void setConnecting(boolean connecting) { this.connecting = connecting; }

    public void setPendingHandshake(boolean pendingHandshake) { this.pendingHandshake = pendingHandshake; }

    public boolean isAuthenticated() { return authenticated; }

    public void setAuthenticated(boolean authenticated) { this.authenticated = authenticated; }

    public String getModelName() { return deviceInfo == null ? null : deviceInfo.getModel().name(); }

    public int getFirmwareVersion() { return deviceInfo == null ? 0 : deviceInfo.getSoftwareVersion(); }

    /** The unit id is the serial number printed on the device. */
    public String getSerialNumber() { return deviceInfo == null ? null : Long.toString(deviceInfo.getUnitId()); }

    public long getUnitId() { return deviceInfo == null ? 0 : deviceInfo.getUnitId(); }
}
