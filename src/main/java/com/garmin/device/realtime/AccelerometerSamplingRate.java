package com.garmin.device.realtime;

/**
 * Rates at which a device samples its accelerometer for real-time streaming.
 */
public enum AccelerometerSamplingRate {
    TWENTY_FIVE_HERTZ(25);

    private final int value;

    AccelerometerSamplingRate(int value) {
        this.value = value;
    }

    /**
     * @return the rate in samples per second
     */
    public int getValue() {
        return value;
    }
}
