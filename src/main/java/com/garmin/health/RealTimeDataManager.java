package com.garmin.health;

import com.garmin.device.realtime.RealTimeDataType;
import com.garmin.device.realtime.listeners.RealTimeDataListener;

import java.util.Set;

/**
 * Real-time listeners, and the real-time types enabled on each device.
 */
public interface RealTimeDataManager {
    void addListeners(RealTimeDataListener listener, Set<RealTimeDataType> types);

    void removeListeners(RealTimeDataListener listener, Set<RealTimeDataType> types);

    void enableRealTimeData2(String macAddress, Set<RealTimeDataType> types);

    void disableRealTimeData(String macAddress, Set<RealTimeDataType> types);
}
