package com.garmin.health;

/**
 * Told of the steps of a pairing operation.
 */
public interface DeviceSetupListener {
    void onMilestone(SetupMilestone2 milestone);

    void onMilestone(SetupMilestone2 milestone, OperationError error, String detail);
}
