package com.garmin.health;

import com.garmin.device.realtime.RealTimeDataType;
import com.garmin.device.realtime.listeners.RealTimeDataListener;

import java.util.UUID;

/**
 * A connected device's real-time data: each enabled type streams to its listener until disabled.
 */
public interface RealTimeService {
    void enable(RealTimeDataListener listener, RealTimeDataType type);

    /**
     * @param samplingRate samples per second
     */
    void enableWithSamplingRate(RealTimeDataListener listener, RealTimeDataType type, int samplingRate);

    void disable(RealTimeDataListener listener, RealTimeDataType type);

    /**
     * @return whether the device has the characteristic
     */
    boolean isSupported(UUID characteristic);
}
