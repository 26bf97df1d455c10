package com.garmin.device.realtime.listeners;

import com.garmin.device.realtime.RealTimeDataType;
import com.garmin.device.realtime.RealTimeResult;

/**
 * Receives real-time data from a device.
 */
public interface RealTimeDataListener {
    /**
     * Called with each update of a data type the listener was registered for.
     *
     * @param macAddress the device that sent the data
     * @param dataType the type of the data
     * @param result the data; only the part for dataType is set
     */
    void onDataUpdate(String macAddress, RealTimeDataType dataType, RealTimeResult result);

    /**
     * Called when the service that delivers the data has gone away.
     */
    default void onServiceDisconnected() {
    }
}
