package com.garmin.health;

/**
 * Why a device could not be connected.
 */
public enum ConnectionFailureCode {
    /** The device refused the bond, or no passkey was entered. */
    BOND_REFUSED,
    /** The device did not answer. */
    NO_RESPONSE
}
