package com.garmin.health;

import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Makes FIT messages out of FIT files, following the FIT file format: a 12- or 14-byte header
 * (size, protocol, profile, data size, ".FIT"), definition and data records, then a 2-byte CRC.
 * Several files may follow one another in a stream. Fields take the scale and offset of the
 * profile's definition of their message; invalid values are left out, and developer fields are
 * skipped.
 */
public class FitMesgFactory {
    /**
     * Sizes of the FIT base types by base type number (the low five bits of the type byte).
     */
    private static final int[] BASE_TYPE_SIZES = {1, 1, 1, 2, 2, 4, 4, 1, 4, 8, 1, 2, 4, 1, 8, 8, 8};
    private static final int SINT8 = 1, SINT16 = 3, SINT32 = 5, STRING = 7, FLOAT32 = 8, FLOAT64 = 9,
            UINT8Z = 10, UINT16Z = 11, UINT32Z = 12, BYTE = 13, SINT64 = 14, UINT64Z = 16;

    /**
     * A definition record: the global message and the fields of a local message type.
     */
    private static class Definition {
        int mesgNum;
        ByteOrder order;
        int[] nums, sizes, types;
        int developerBytes;
    }

    private final Definition[] definitions = new Definition[16];
    private long timestamp;

    /**
     * Decodes every FIT file in the stream, handing each message to messages as it is read and
     * telling fileEnd the number of messages at the end of each file. Messages before an error
     * have been handed on when the exception is thrown.
     */
    public void decode(InputStream in, Consumer<FitMessage> messages, Consumer<Integer> fileEnd)
            throws FitParseException {
        try {
            int headerSize;
            while ((headerSize = in.read()) != -1) {
                byte[] header = new byte[Math.max(headerSize, 12)];
                header[0] = (byte) headerSize;
                if (headerSize < 12 || in.readNBytes(header, 1, headerSize - 1) != headerSize - 1
                        || !".FIT".equals(new String(header, 8, 4, StandardCharsets.US_ASCII))) {
                    throw new FitParseException("Not a FIT file header");
                }
                int dataSize = ByteBuffer.wrap(header, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                byte[] data = in.readNBytes(dataSize);
                ByteBuffer records = ByteBuffer.wrap(data);
                int count = 0;
                while (records.hasRemaining()) {
                    FitMessage message = readRecord(records);
                    if (message != null) {
                        messages.accept(message);
                        count++;
                    }
                }
                if (data.length < dataSize || in.readNBytes(2).length < 2) {
                    throw new FitParseException("FIT file ends early");
                }
                fileEnd.accept(count);
            }
        } catch (IOException | BufferUnderflowException e) {
            throw new FitParseException("FIT data could not be read", e);
        }
    }

    /**
     * Reads one record; returns its message, or null for a definition record.
     */
    private FitMessage readRecord(ByteBuffer in) throws FitParseException {
        int header = in.get() & 0xFF;
        if ((header & 0x80) != 0) {
            // Compressed timestamp header: a 5-bit offset from the last full timestamp
            int offset = header & 0x1F;
            timestamp = (timestamp & ~0x1FL) + offset + (offset < (timestamp & 0x1F) ? 0x20 : 0);
            FitMessage message = readData(in, (header >> 5) & 0x03);
            message.setFieldValue(FitMessage.TIMESTAMP_FIELD, 0, timestamp, FitMessage.MAIN_FIELD);
            return message;
        }
        if ((header & 0x40) == 0) {
            return readData(in, header & 0x0F);
        }
        Definition definition = new Definition();
        in.get();
        definition.order = in.get() == 0 ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
        definition.mesgNum = in.order(definition.order).getShort() & 0xFFFF;
        int count = in.get() & 0xFF;
        definition.nums = new int[count];
        definition.sizes = new int[count];
        definition.types = new int[count];
        for (int i = 0; i < count; i++) {
            definition.nums[i] = in.get() & 0xFF;
            definition.sizes[i] = in.get() & 0xFF;
            definition.types[i] = in.get() & 0x1F;
        }
        if ((header & 0x20) != 0) {
            for (int i = in.get() & 0xFF; i > 0; i--) {
                in.get();
                definition.developerBytes += in.get() & 0xFF;
                in.get();
            }
        }
        definitions[header & 0x0F] = definition;
        return null;
    }

    private FitMessage readData(ByteBuffer in, int localType) throws FitParseException {
        Definition definition = definitions[localType];
        if (definition == null) {
            throw new FitParseException("Data record for undefined local message " + localType);
        }
        in.order(definition.order);
        FitMessage message = MessageDefinitions.createMessage(definition.mesgNum);
        for (int i = 0; i < definition.nums.length; i++) {
            byte[] bytes = new byte[definition.sizes[i]];
            in.get(bytes);
            readField(message, definition.nums[i], definition.types[i], ByteBuffer.wrap(bytes).order(definition.order));
        }
        in.get(new byte[definition.developerBytes]);
        Long fieldTimestamp = message.getLongValue(FitMessage.TIMESTAMP_FIELD);
        if (fieldTimestamp != null) {
            timestamp = fieldTimestamp;
        }
        return message;
    }

    /**
     * Stores a field's values in the field's units. A field whose values are all invalid is left
     * out; single invalid values of an array read as null.
     */
    private static void readField(FitMessage message, int num, int type, ByteBuffer bytes) {
        if (type == STRING) {
            int end = 0;
            while (end < bytes.limit() && bytes.get(end) != 0) {
                end++;
            }
            if (end > 0) {
                message.setFieldValue(num, 0, new String(bytes.array(), 0, end, StandardCharsets.UTF_8), FitMessage.MAIN_FIELD);
            }
            return;
        }
        int size = type < BASE_TYPE_SIZES.length ? BASE_TYPE_SIZES[type] : 1;
        if (bytes.limit() % size != 0) {
            type = BYTE;
            size = 1;
        }
        FieldDefinition field = message.getField(num);
        List<Object> values = new ArrayList<>();
        boolean valid = false;
        while (bytes.hasRemaining()) {
            long raw = size == 1 ? bytes.get() & 0xFFL : size == 2 ? bytes.getShort() & 0xFFFFL
                    : size == 4 ? bytes.getInt() & 0xFFFFFFFFL : bytes.getLong();
            long mask = size == 8 ? -1L : (1L << (size * 8)) - 1;
            boolean signed = type == SINT8 || type == SINT16 || type == SINT32 || type == SINT64;
            long invalid = type == UINT8Z || type == UINT16Z || type == UINT32Z || type == UINT64Z ? 0
                    : signed ? mask >>> 1 : mask;
            if (raw == invalid && type != BYTE) {
                values.add(null);
                continue;
            }
            valid = true;
            Number value;
            if (type == FLOAT32) {
                value = Float.intBitsToFloat((int) raw);
            } else if (type == FLOAT64) {
                value = Double.longBitsToDouble(raw);
            } else {
                value = signed && size < 8 ? raw << (64 - size * 8) >> (64 - size * 8) : raw;
            }
            if (field != null && (field.getScale() != 1.0 || field.getOffset() != 0.0)) {
                value = value.doubleValue() / field.getScale() - field.getOffset();
            }
            values.add(value);
        }
        // A byte array is invalid only when every byte is 0xFF
        if (type == BYTE && values.stream().allMatch(v -> ((Long) v) == 0xFF)) {
            valid = false;
        }
        for (int i = 0; valid && i < values.size(); i++) {
            message.setFieldValue(num, i, values.get(i), FitMessage.MAIN_FIELD);
        }
    }
}
