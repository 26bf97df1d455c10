package com.garmin.health;

/**
 * 166 - ant_timeout_log message.
 */
public class AntTimeoutLogMessage extends FitMessage {

    protected static final FitMessage TEMPLATE;

    /**
     * Field num 253 timestamp
     * <p>
     * Scale 1.0
     * <p>
     * Offset 0.0
     * <p>
     * Units s
     */
    public static final int TIMESTAMP_FIELD = 253;
    /**
     * Field num 0 fractional_timestamp
     * <p>
     * Scale 32768.0
     * <p>
     * Offset 0.0
     * <p>
     * Units s
     */
    public static final int FRACTIONAL_TIMESTAMP_FIELD = 0;
    /**
     * Field num 1 channel_number
     * <p>
     * Scale 1.0
     * <p>
     * Offset 0.0
     * <p>
     * Units
     */
    public static final int CHANNEL_NUMBER_FIELD = 1;
    /**
     * Field num 2 data
     * <p>
     * Scale 1.0
     * <p>
     * Offset 0.0
     * <p>
     * Units
     */
    public static final int DATA_FIELD = 2;
    /**
     * Field num 252 checksum
     * <p>
     * Scale 1.0
     * <p>
     * Offset 0.0
     * <p>
     * Units
     */
    public static final int CHECKSUM_FIELD = 252;
    /**
     * Field num 251 pad
     * <p>
     * Scale 1.0
     * <p>
     * Offset 0.0
     * <p>
     * Units
     */
    public static final int PAD_FIELD = 251;


    static {
        // The template is built once when the class loads, with one field definition per field
        // constant.
        TEMPLATE = new FitMessage("ant_timeout_log", 166);
        TEMPLATE.addField(new FieldDefinition("timestamp", TIMESTAMP_FIELD, 134, 1.0, 0.0, "s", false, FitTypes.FieldType.DATE_TIME));
        // The field is defined with scale 32768, so 0.5 s corresponds to raw 16384. The uint16
        // maximum of 65535 gives about 1.99997 s.
        TEMPLATE.addField(new FieldDefinition("fractional_timestamp", FRACTIONAL_TIMESTAMP_FIELD, 132, 32768.0, 0.0, "s", false, FitTypes.FieldType.UINT16));
        TEMPLATE.addField(new FieldDefinition("channel_number", CHANNEL_NUMBER_FIELD, 2, 1.0, 0.0, "", false, FitTypes.FieldType.UINT8));
        // data is a multi-value byte field. Use getDataLength for the element count and
        // getDataByte or setDataByte for single entries.
        TEMPLATE.addField(new FieldDefinition("data", DATA_FIELD, 13, 1.0, 0.0, "", false, FitTypes.FieldType.BYTE));
        TEMPLATE.addField(new FieldDefinition("checksum", CHECKSUM_FIELD, 2, 1.0, 0.0, "", false, FitTypes.FieldType.CHECKSUM));
        TEMPLATE.addField(new FieldDefinition("pad", PAD_FIELD, 13, 1.0, 0.0, "", false, FitTypes.FieldType.BYTE));

    }

    public AntTimeoutLogMessage() {
        // The no-argument constructor takes its definition from the registry by message number
        // 166.
        super(MessageDefinitions.createMessage(166));
    }

    /**
     * Set timestamp field
     * Units: s
     *
     * @param timestamp timestamp to set
     */
    public void setTimestamp(Timestamp2 timestamp) {
        setFieldValue(TIMESTAMP_FIELD, 0, timestamp.getValue(), MAIN_FIELD);
    }

    /**
     * Set channel_number field
     * Units:
     *
     * @param channel_number channel number to set
     */
    public void setChannelNumber(Short channel_number) {
        setFieldValue(CHANNEL_NUMBER_FIELD, 0, channel_number, MAIN_FIELD);
    }

    /**
     * Set checksum field
     * Units:
     *
     * @param checksum checksum to set
     */
    public void setChecksum(Short checksum) {
        setFieldValue(CHECKSUM_FIELD, 0, checksum, MAIN_FIELD);
    }

    /**
     * Get timestamp field
     * Units: s
     *
     * @return timestamp
     */
    public Timestamp2 getTimestamp() {
        // Every accessor passes the same trailing argument, MAIN_FIELD; keep new accessors consistent
        // with it.
        return toTimestamp(getFieldLongValue(TIMESTAMP_FIELD, 0, MAIN_FIELD));
    }

    /**
     * Get channel_number field
     * Units:
     *
     * @return channel_number
     */
    public Short getChannelNumber() {
        return getFieldShortValue(CHANNEL_NUMBER_FIELD, 0, MAIN_FIELD);
    }

    /**
     * Get checksum field
     * Units:
     *
     * @return checksum
     */
    public Short getChecksum() {
        return getFieldShortValue(CHECKSUM_FIELD, 0, MAIN_FIELD);
    }

    /**
     * Get data field
     * Units:
     *
     * @return data
     */
    public Byte[] getData() {
        // Returns all data elements at once. getDataByte reads a single index.
        return getFieldByteValues(DATA_FIELD, MAIN_FIELD);
    }

    /**
     * Get fractional_timestamp field
     * Units: s
     *
     * @return fractional_timestamp
     */
    public Float getFractionalTimestamp() {
        return getFieldFloatValue(FRACTIONAL_TIMESTAMP_FIELD, 0, MAIN_FIELD);
    }

    /**
     * Get the number of data for field
     *
     * @return number of data
     */
    public int getDataLength() {
        return getNumFieldValues(DATA_FIELD, MAIN_FIELD);
    }

    /**
     * Get pad field
     * Units:
     *
     * @return pad
     */
    public Byte getPad() {
        return getFieldByteValue(PAD_FIELD, 0, MAIN_FIELD);
    }

    /**
     * Get an individual data field
     *
     * @param idx index of field
     * @return specified data
     */
    public Byte getDataByte(int idx) {
        return getFieldByteValue(DATA_FIELD, idx, MAIN_FIELD);
    }

    /**
     * Construct an ant_timeout_log mesg from another FitMessage
     *
     * @param src source message
     */
    public AntTimeoutLogMessage(FitMessage src) {
        // Wraps an existing FitMessage, for example one decoded with message number 166.
        super(src);
    }

    /**
     * Set fractional_timestamp field
     * Units: s
     *
     * @param fractional_timestamp fractional timestamp to set
     */
    public void setFractionalTimestamp(Float fractional_timestamp) {
        // Takes the value in seconds. The field's 32768 scale applies to its stored form.
        setFieldValue(FRACTIONAL_TIMESTAMP_FIELD, 0, fractional_timestamp, MAIN_FIELD);
    }

    /**
     * Set an individual data field
     *
     * @param idx index to set
     * @param data to set
     */
    public void setDataByte(int idx, Byte data) {
        // idx selects an element of the multi-value data field.
        setFieldValue(DATA_FIELD, idx, data, MAIN_FIELD);
    }

    /**
     * Set pad field
     * Units:
     *
     * @param pad pad to set
     */
    public void setPad(Byte pad) {
        setFieldValue(PAD_FIELD, 0, pad, MAIN_FIELD);
    }


}
