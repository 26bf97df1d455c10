package com.garmin.health;

/**
 * The notification protocol's commands and attributes, and its little-endian fields.
 */
public final class AncsProtocol {
    private AncsProtocol() {
    }

    public enum CommandId {
        GET_NOTIFICATION_ATTRIBUTES(0);

        public final byte id;

        CommandId(int id) {
            this.id = (byte) id;
        }
    }

    public enum AttributeId {
        APP_IDENTIFIER(0), TITLE(1), SUBTITLE(2), MESSAGE(3), DATE(5), PHONE_NUMBER(6), ACTIONS(7);

        public final byte id;

        AttributeId(int id) {
            this.id = (byte) id;
        }

        /**
         * @throws IllegalArgumentException for an id the protocol does not have
         */
        public static AttributeId fromId(byte id) {
            for (AttributeId attribute : values()) {
                if (attribute.id == id) return attribute;
            }
            throw new IllegalArgumentException("Unknown attribute " + id);
        }
    }

    public static byte readByte(byte[] bytes, int pos) {
        return bytes[pos];
    }

    public static short readShort(byte[] bytes, int pos) {
        return (short) ByteArrayKtKt.readUInt16LE(bytes, pos);
    }

    /** @return the unsigned 32-bit value */
    public static long readInt(byte[] bytes, int pos) {
        return ByteArrayKtKt.readUInt32LE(bytes, pos);
    }

    public static void writeByte(byte[] bytes, int pos, byte value) {
        bytes[pos] = value;
    }

    public static void writeShort(byte[] bytes, int pos, short value) {
        ByteArrayKtKt.writeUInt16LE(bytes, pos, value);
    }

    public static void writeInt(byte[] bytes, int pos, int value) {
        ByteArrayKtKt.writeInt32LE(bytes, pos, value);
    }
}
