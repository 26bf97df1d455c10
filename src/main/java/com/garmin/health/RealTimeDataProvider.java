/*
 * Supplies the set of real-time data types for a device given by its MAC address.
 */
package com.garmin.health;

import com.garmin.device.realtime.RealTimeDataType;

import java.util.Set;

public interface RealTimeDataProvider {
    Set<RealTimeDataType> getDataTypes(String macAddress);
}
