package com.garmin.health;

/**
 * Told when devices are paired and unpaired.
 */
public interface DevicePairedStateListener {
    void onDevicePaired(Device device);

    void onDeviceUnpaired(String macAddress);

    /**
     * The paired device finished its first setup.
     */
    default void onDeviceSetupComplete(Device device) {
    }

    /**
     * The device shows a passkey, to be entered through the completion.
     *
     * @return true if the listener takes the request
     */
    default boolean onAuthRequested(Device device, AuthCompletion completion) {
        return false;
    }

    default void onServiceDisconnected() {
    }
}
