package com.garmin.health;

/**
 * How far a paired device has come through its first setup.
 */
public enum SetupState {
    WAITING_UNFINISHED,
    IN_PROGRESS,
    COMPLETE
}
