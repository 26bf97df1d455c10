package com.garmin.health;

/**
 * Handed to {@link PairingCallback#authRequested(AuthCompletion)}: the passkey the device shows
 * is entered here.
 */
public interface AuthCompletion {
    void setPasskey(int passkey);
}
