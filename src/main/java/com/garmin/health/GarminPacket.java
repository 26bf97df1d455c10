package com.garmin.health;

/**
 * A packet of a unit's own ("Garmin mode") USB protocol: an instruction id and its data.
 */
public class GarminPacket {
    public final short instId;
    public final byte[] data;

    public GarminPacket(short instId, byte[] data) {
        this.instId = instId;
        this.data = data;
    }

    public GarminPacket(short instId) {
        this(instId, new byte[0]);
    }

    /**
     * An instruction with one 16-bit value, little-endian.
     */
    public GarminPacket(short instId, short data) {
        this(instId, new byte[]{(byte) data, (byte) (data >> 8)});
    }
}
