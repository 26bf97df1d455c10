/*
 * Defines a FIT message type numbered 421 with five fields: timestamp, wave height, dominant
 * frequency, checksum and pad. The static block registers these once on the shared MESSAGE_TYPE.
 * An instance is either a fresh message from MessageDefinitions.createMessage(421) or a wrapper
 * around an existing FitMessage. Each getter and setter addresses its field through the matching
 * number constant, always with the trailing arguments 0 and MAIN_FIELD.
 */
package com.garmin.health;

public class SeaStateMessage extends FitMessage {

    public static final int TIMESTAMP_FIELD = 253;
    public static final int WAVE_HEIGHT_FIELD = 0;
    public static final int DOMINANT_FREQ_FIELD = 1;
    public static final int CHECKSUM_FIELD = 252;
    public static final int PAD_FIELD = 251;

    protected static final FitMessage MESSAGE_TYPE = new FitMessage("sea_state_data",421);

    static {
        // Runs once when the class initialises, before any instance exists, so MESSAGE_TYPE holds
        // all five definitions by the time a constructor runs.
        MESSAGE_TYPE.addField(new FieldDefinition("timestamp", TIMESTAMP_FIELD, 134,
                1.0, 0.0, "", false, FitTypes.FieldType.DATE_TIME));
        MESSAGE_TYPE.addField(new FieldDefinition("wave_height_ft", WAVE_HEIGHT_FIELD, 134,
                1000000.0, 0.0, "ft", false, FitTypes.FieldType.UINT32));
        MESSAGE_TYPE.addField(new FieldDefinition("dominant_freq_hz", DOMINANT_FREQ_FIELD, 134,
                1000000.0, 0.0, "hz", false, FitTypes.FieldType.UINT32));
        MESSAGE_TYPE.addField(new FieldDefinition("checksum", CHECKSUM_FIELD, 2,
                1.0, 0.0, "", false, FitTypes.FieldType.CHECKSUM));
        MESSAGE_TYPE.addField(new FieldDefinition("pad", PAD_FIELD, 13,
                1.0, 0.0, "", false, FitTypes.FieldType.BYTE));
    }

    public SeaStateMessage() {
        super(MessageDefinitions.createMessage(421));
    }

    /**
     * No check is made that mesg has type 421; whatever it holds is passed on to FitMessage's
     * constructor.
     */
    public SeaStateMessage(FitMessage mesg) {
        super(mesg);
    }

    public Timestamp2 getTimestamp() {
        return toTimestamp(getFieldLongValue(TIMESTAMP_FIELD, 0, MAIN_FIELD));
    }

    /**
     * timestamp2 must be non-null because its getValue is read first; the field stores that raw
     * value.
     */
    public void setTimestamp(Timestamp2 timestamp2) {
        setFieldValue(TIMESTAMP_FIELD, 0, timestamp2.getValue(), MAIN_FIELD);
    }

    public Float getWaveHeight() {
        return getFieldFloatValue(WAVE_HEIGHT_FIELD, 0, MAIN_FIELD);
    }

    public void setWaveHeight(Float waveHeight) {
        setFieldValue(WAVE_HEIGHT_FIELD, 0, waveHeight, MAIN_FIELD);
    }

    public Float getDominantFreq() {
        return getFieldFloatValue(DOMINANT_FREQ_FIELD, 0, MAIN_FIELD);
    }

    public void setDominantFreq(Float dominantFreq) {
        setFieldValue(DOMINANT_FREQ_FIELD, 0, dominantFreq, MAIN_FIELD);
    }

    public Short getChecksum() {
        return getFieldShortValue(CHECKSUM_FIELD, 0, MAIN_FIELD);
    }

    public void setChecksum(Short checksum) {
        setFieldValue(CHECKSUM_FIELD, 0, checksum, MAIN_FIELD);
    }

    public Byte getPad() {
        return getFieldByteValue(PAD_FIELD, 0, MAIN_FIELD);
    }

    public void setPad(Byte pad) {
        setFieldValue(PAD_FIELD, 0, pad, MAIN_FIELD);
    }
}
