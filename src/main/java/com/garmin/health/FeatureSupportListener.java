package com.garmin.health;

/**
 * Told when a device's feature support is known. Listeners are ordered by priority.
 */
public interface FeatureSupportListener extends Comparable<FeatureSupportListener> {
    /**
     * SECOND_BLOCKING_OP listeners are told one at a time; the others in the background.
     */
    enum Priority {
        FIRST,
        SECOND_BLOCKING_OP,
        LAST
    }

    Priority getPriority();

    void onSetupComplete(String macAddress);

    @Override
    default int compareTo(FeatureSupportListener other) {
        return getPriority().compareTo(other.getPriority());
    }
}
