package com.garmin.health;

/**
 * FIT message 19 (lap): a span of an activity with its totals.
 */
public class LapMessage extends FitMessage {
    public static final int MESSAGE_INDEX_FIELD = 254;
    public static final int START_TIME_FIELD = 2;
    public static final int TOTAL_ELAPSED_TIME_FIELD = 7;
    public static final int TOTAL_TIMER_TIME_FIELD = 8;
    public static final int TOTAL_DISTANCE_FIELD = 9;
    public static final int SPORT_FIELD = 25;
    public static final int SUB_SPORT_FIELD = 39;

    protected static final FitMessage DEFINITION = new FitMessage("lap", 19);

    static {
        DEFINITION.addField(new FieldDefinition("total_elapsed_time", TOTAL_ELAPSED_TIME_FIELD, 134, 1000.0, 0.0, "s", false, FitTypes.FieldType.UINT32));
        DEFINITION.addField(new FieldDefinition("total_timer_time", TOTAL_TIMER_TIME_FIELD, 134, 1000.0, 0.0, "s", false, FitTypes.FieldType.UINT32));
        DEFINITION.addField(new FieldDefinition("total_distance", TOTAL_DISTANCE_FIELD, 134, 100.0, 0.0, "m", false, FitTypes.FieldType.UINT32));
    }

    public LapMessage() {
        super(MessageDefinitions.createMessage(19));
    }

    public LapMessage(FitMessage message) {
        super(message);
    }

    public void setMessageIndex(int messageIndex) {
        setFieldValue(MESSAGE_INDEX_FIELD, 0, messageIndex, MAIN_FIELD);
    }

    public void setStartTime(Timestamp2 startTime) {
        setFieldValue(START_TIME_FIELD, 0, startTime.getValue(), MAIN_FIELD);
    }

    public void setTotalElapsedTime(float totalElapsedTime) {
        setFieldValue(TOTAL_ELAPSED_TIME_FIELD, 0, totalElapsedTime, MAIN_FIELD);
    }

    public void setTotalTimerTime(float totalTimerTime) {
        setFieldValue(TOTAL_TIMER_TIME_FIELD, 0, totalTimerTime, MAIN_FIELD);
    }

    public void setTotalDistance(Float totalDistance) {
        setFieldValue(TOTAL_DISTANCE_FIELD, 0, totalDistance, MAIN_FIELD);
    }

    public Sport getSport() {
        Short code = getFieldShortValue(SPORT_FIELD, 0, MAIN_FIELD);
        return code == null ? null : new Sport(code);
    }

    public SubSport getSubSport() {
        Short code = getFieldShortValue(SUB_SPORT_FIELD, 0, MAIN_FIELD);
        return code == null ? null : new SubSport(code);
    }
}
