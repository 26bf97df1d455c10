package com.garmin.device.realtime;

import java.util.List;

/**
 * A batch of accelerometer samples, in the order the device took them.
 */
public class RealTimeAccelerometer {
    private final List<AccelerometerSample> samples;

    public RealTimeAccelerometer(List<AccelerometerSample> samples) {
        this.samples = samples;
    }

    public List<AccelerometerSample> getAccelerometerSamples() {
        return samples;
    }
}
