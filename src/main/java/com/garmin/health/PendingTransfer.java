package com.garmin.health;

/**
 * A file transfer to a device that waits for the next sync.
 */
public interface PendingTransfer {
}
