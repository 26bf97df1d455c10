package com.garmin.device.realtime;

/**
 * One accelerometer reading, in milli-g on each axis.
 */
public class AccelerometerSample {
    private final int x;
    private final int y;
    private final int z;

    public AccelerometerSample(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getZ() { return z; }
}
