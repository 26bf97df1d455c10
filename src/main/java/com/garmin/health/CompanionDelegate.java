package com.garmin.health;

/**
 * Answers for a companion app about the devices it holds, so the SDK leaves those alone.
 */
public interface CompanionDelegate {
    boolean isAddressPaired(String macAddress);

    boolean isAddressConnected(String macAddress);

    boolean isAddressConnectable(String macAddress);
}
