package com.garmin.health;

/**
 * A device that bonds with a passkey: the passkey can be handed to it, and its bond removed.
 */
public interface AuthenticatedDevice {
    /**
     * Hands the passkey the device shows to its pairing.
     */
    void submitPasskey(String passkey);

    /**
     * Removes the device's bond with the phone.
     */
    void removeBond();
}
