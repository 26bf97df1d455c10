package com.garmin.health;

import java.util.Set;

/**
 * What connected devices announced about themselves.
 */
public interface ConfigurationProvider {
    /**
     * @return the ids of the device's capabilities, or null while they are not known
     */
    Set<Integer> getCapabilities(String macAddress);

    /**
     * @return the device's sleep configuration, or null
     */
    byte[] getSleepConfig(String macAddress);
}
