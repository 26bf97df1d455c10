package com.garmin.health;

/**
 * Tells a device how its setup went.
 */
public interface SyncStatusReporter {
    void reportMilestone(SetupMilestone milestone);
}
