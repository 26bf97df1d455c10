package com.garmin.health;

/**
 * FIT message 20 (record): one sample of an activity, with its time and distance.
 */
public class ActivityRecord extends FitMessage {
    public static final int DISTANCE_FIELD = 5;

    protected static final FitMessage DEFINITION = new FitMessage("record", 20);

    static {
        DEFINITION.addField(new FieldDefinition("distance", DISTANCE_FIELD, 134, 100.0, 0.0, "m", false, FitTypes.FieldType.UINT32));
    }

    public ActivityRecord(FitMessage message) {
        super(message);
    }

    public Float getDistance() {
        return getFieldFloatValue(DISTANCE_FIELD, 0, MAIN_FIELD);
    }
}
