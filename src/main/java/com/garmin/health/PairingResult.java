package com.garmin.health;

/**
 * What verifying a device's feature support found.
 */
public enum PairingResult {
    NEW_PAIR,
    SOFTWARE_UPDATE,
    ALREADY_PAIRED
}
