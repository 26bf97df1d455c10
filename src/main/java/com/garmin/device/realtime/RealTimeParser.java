package com.garmin.device.realtime;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns the payload of a real-time characteristic into a {@link RealTimeResult}. Payloads are
 * little-endian: one int32 reading for each scalar type, and for the accelerometer a run of
 * int16 x, y, z triples. The accelerometer stream is parsed only between {@link #reset()} and
 * {@link #deinit()}.
 */
public final class RealTimeParser {
    private static volatile boolean accelerometerActive;

    private RealTimeParser() {
    }

    /**
     * Starts a fresh accelerometer stream.
     */
    public static void reset() {
        accelerometerActive = true;
    }

    /**
     * Ends the accelerometer stream; packets that still arrive are dropped.
     */
    public static void deinit() {
        accelerometerActive = false;
    }

    /**
     * @return the parsed update, or null when the payload is short or the accelerometer stream is
     * not active
     */
    public static RealTimeResult parse(RealTimeDataType type, byte[] payload) {
        ByteBuffer buffer = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        if (type != RealTimeDataType.ACCELEROMETER) {
            return buffer.remaining() < 4 ? null : new RealTimeResult(type, buffer.getInt(), null);
        }
        if (!accelerometerActive || buffer.remaining() < 6) {
            return null;
        }
        List<AccelerometerSample> samples = new ArrayList<>();
        while (buffer.remaining() >= 6) {
            samples.add(new AccelerometerSample(buffer.getShort(), buffer.getShort(), buffer.getShort()));
        }
        return new RealTimeResult(type, 0, new RealTimeAccelerometer(samples));
    }
}
