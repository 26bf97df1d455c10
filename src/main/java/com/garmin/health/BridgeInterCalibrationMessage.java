/*
 * Typed wrapper over message number 135, named bridge_inter_cal_bin. The static MESG_DEFINITION
 * lists its four fields by number. Each getter and setter passes one of the FIELD_* numbers, which
 * match those definitions, to the generic FitMessage accessors. Single-value fields always use
 * value index 0, while bridge is an array read by index or in full.
 */
package com.garmin.health;

public class BridgeInterCalibrationMessage extends FitMessage  {

    public static final int FIELD_MESSAGE_INDEX = 0;
    public static final int FIELD_BRIDGE = 1;
    public static final int FIELD_CHECKSUM = 252;
    public static final int FIELD_PAD = 251;

    /**
     * Built once when the class loads and filled by the static block below. Its number matches the
     * one the no-argument constructor passes to MessageDefinitions.createMessage.
     */
    protected static final FitMessage MESG_DEFINITION = new FitMessage("bridge_inter_cal_bin", 135);

    static {
        MESG_DEFINITION.addField(new FieldDefinition("message_index", 0, 132, 1.0, 0.0, "", false, FitTypes.FieldType.MESSAGE_INDEX));
        // bridge is the only field whose scale is 16 instead of 1, and its accessors read and
        // write Float values.
        MESG_DEFINITION.addField(new FieldDefinition("bridge", 1, 132, 16.0, 0.0, "", false, FitTypes.FieldType.UINT16));
        MESG_DEFINITION.addField(new FieldDefinition("checksum", 252, 2, 1.0, 0.0, "", false, FitTypes.FieldType.CHECKSUM));
        MESG_DEFINITION.addField(new FieldDefinition("pad", 251, 13, 1.0, 0.0, "", false, FitTypes.FieldType.BYTE));
    }

    public BridgeInterCalibrationMessage() {
        super(MessageDefinitions.createMessage(135));
    }

    /**
     * Wraps an existing FitMessage by handing it straight to the parent constructor.
     */
    public BridgeInterCalibrationMessage(FitMessage fitMessage) {
        super(fitMessage);
    }

    /**
     * @return messageIndex
     */
    public Integer getMessageIndex() {
        return getFieldIntegerValue(FIELD_MESSAGE_INDEX, 0, MAIN_FIELD);
    }

    /**
     * Set messageIndex
     *
     * @param messageIndex
     */
    public void setMessageIndex( Integer messageIndex) {
        setFieldValue(FIELD_MESSAGE_INDEX, 0, messageIndex, MAIN_FIELD);
    }

    /**
     * Scale: 16
     *
     * @return bridge
     */
    public Float[] getBridgeArray() {
        return getFieldFloatValues(FIELD_BRIDGE, MAIN_FIELD);
    }

    /**
     * Scale: 16
     *
     * @param index of bridge
     * @return bridge
     */
    public Float getBridge(int index) {
        return getFieldFloatValue(FIELD_BRIDGE, index, MAIN_FIELD);
    }
    
    /**
     * Scale: 16
     * 
     * Set bridge
     *
     * @param index of bridge
     * @param bridge
     */
    public void setBridge(int index, Float bridge) {
        setFieldValue(FIELD_BRIDGE, index, bridge, MAIN_FIELD);
    }

    /**
     * Returns how many bridge values the message holds; indexes 0 to that count minus 1 can be
     * read with getBridge.
     */
    public int getBridgeInt() {
        return getNumFieldValues(FIELD_BRIDGE, MAIN_FIELD);
    }

    /**
     * @return checksum
     */
    public Short getChecksum() {
        return getFieldShortValue(FIELD_CHECKSUM, 0, MAIN_FIELD);
    }

    /**
     * Set checksum
     *
     * @param checksum
     */
    public void setChecksum( Short checksum) {
        setFieldValue(FIELD_CHECKSUM, 0, checksum, MAIN_FIELD);
    }

    /**
     * @return pad
     */
    public Byte getPad() {
        return getFieldByteValue(FIELD_PAD, 0, MAIN_FIELD);
    }

    /**
     * Set pad
     *
     * @param pad
     */
    public void setPad( Byte pad) {
        setFieldValue(FIELD_PAD, 0, pad, MAIN_FIELD);
    }

}
