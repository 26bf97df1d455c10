package com.garmin.health;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A FIT message: its profile name and number, the profile's field definitions, and the values of
 * its fields by field number. Values are held in the field's units (scale and offset applied), a
 * field being a list of values; the typed message classes read and write them through the
 * accessors here.
 */
public class FitMessage {
    /**
     * Field number of the timestamp that most messages carry.
     */
    public static final int TIMESTAMP_FIELD = 253;
    /**
     * Sub-field index that selects a field's main form, the only one held here.
     */
    public static final int MAIN_FIELD = 65535;
    /**
     * The SDK's message number for logged beat-to-beat intervals (enhanced BBI), in FIT's
     * manufacturer-specific range. Its fields: the timestamp, the milliseconds past it, and the
     * BBI values, each with its type in bit 15 (1: a gap), a flag in bit 14 and the interval in
     * ms in bits 0 to 13.
     */
    public static final int BBI_MESG_NUM = 0xFF11;
    public static final int BBI_TIMESTAMP_MS_FIELD = 0;
    public static final int BBI_VALUES_FIELD = 1;
    private static final int BBI_INTERVAL_MASK = 0x3FFF;

    private final String name;
    private final int mesgNum;
    private final Map<Integer, FieldDefinition> fields;
    private final Map<Integer, List<Object>> values;

    public FitMessage(String name, int mesgNum) {
        this.name = name;
        this.mesgNum = mesgNum;
        fields = new HashMap<>();
        values = new HashMap<>();
    }

    /**
     * Wraps another message: both read and write the same fields.
     */
    public FitMessage(FitMessage other) {
        name = other.name;
        mesgNum = other.mesgNum;
        fields = other.fields;
        values = other.values;
    }

    /**
     * A new message with this one's name, number and field definitions, and no values.
     */
    FitMessage newMessage() {
        FitMessage message = new FitMessage(name, mesgNum);
        message.fields.putAll(fields);
        return message;
    }

    public void addField(FieldDefinition field) {
        fields.put(field.getNum(), field);
    }

    FieldDefinition getField(int num) {
        return fields.get(num);
    }

    public int getMesgNum() {
        return mesgNum;
    }

    /**
     * Completes the field definitions from the profile, for a message built without them.
     */
    public void prepare() {
        MessageDefinitions.createMessage(mesgNum).fields.forEach(fields::putIfAbsent);
    }

    /**
     * Sets value number index of a field, in the field's units. Gaps before index read as null.
     */
    public void setFieldValue(int num, int index, Object value, int subField) {
        List<Object> list = values.computeIfAbsent(num, n -> new ArrayList<>());
        while (list.size() <= index) {
            list.add(null);
        }
        list.set(index, value);
    }

    private Number number(int num, int index) {
        List<Object> list = values.get(num);
        Object value = list == null || index >= list.size() ? null : list.get(index);
        return value instanceof Number ? (Number) value : null;
    }

    public Long getFieldLongValue(int num, int index, int subField) {
        Number value = number(num, index);
        return value == null ? null : value.longValue();
    }

    public Integer getFieldIntegerValue(int num, int index, int subField) {
        Number value = number(num, index);
        return value == null ? null : value.intValue();
    }

    public Short getFieldShortValue(int num, int index, int subField) {
        Number value = number(num, index);
        return value == null ? null : value.shortValue();
    }

    public Byte getFieldByteValue(int num, int index, int subField) {
        Number value = number(num, index);
        return value == null ? null : value.byteValue();
    }

    public Float getFieldFloatValue(int num, int index, int subField) {
        Number value = number(num, index);
        return value == null ? null : value.floatValue();
    }

    public int getNumFieldValues(int num, int subField) {
        List<Object> list = values.get(num);
        return list == null ? 0 : list.size();
    }

    public Byte[] getFieldByteValues(int num, int subField) {
        Byte[] array = new Byte[getNumFieldValues(num, subField)];
        for (int i = 0; i < array.length; i++) {
            array[i] = getFieldByteValue(num, i, subField);
        }
        return array;
    }

    public Float[] getFieldFloatValues(int num, int subField) {
        Float[] array = new Float[getNumFieldValues(num, subField)];
        for (int i = 0; i < array.length; i++) {
            array[i] = getFieldFloatValue(num, i, subField);
        }
        return array;
    }

    public Long getLongValue(int num) {
        return getFieldLongValue(num, 0, MAIN_FIELD);
    }

    public Timestamp2 toTimestamp(Long value) {
        return value == null ? null : new Timestamp2(value);
    }

    public Timestamp2 getTimestamp() {
        return toTimestamp(getLongValue(TIMESTAMP_FIELD));
    }

    public void setTimestamp(Timestamp2 timestamp) {
        setFieldValue(TIMESTAMP_FIELD, 0, timestamp.getValue(), MAIN_FIELD);
    }

    /**
     * @return the milliseconds past the timestamp at which the first BBI value starts
     */
    public int getTimestampMs() {
        Integer value = getFieldIntegerValue(BBI_TIMESTAMP_MS_FIELD, 0, MAIN_FIELD);
        return value == null ? 0 : value;
    }

    public int getNumBbiValues() {
        return getNumFieldValues(BBI_VALUES_FIELD, MAIN_FIELD);
    }

    /**
     * @return BBI value number index, with its type and flag bits
     */
    public int getBbiValue(int index) {
        return getFieldIntegerValue(BBI_VALUES_FIELD, index, MAIN_FIELD);
    }

    /**
     * The BBI values seen as intervals alone.
     */
    public int getNumIntervals() {
        return getNumBbiValues();
    }

    /**
     * @return the interval in ms of each BBI value, without its type and flag bits
     */
    public int[] getIntervals() {
        int[] intervals = new int[getNumIntervals()];
        for (int i = 0; i < intervals.length; i++) {
            intervals[i] = getBbiValue(i) & BBI_INTERVAL_MASK;
        }
        return intervals;
    }
}
