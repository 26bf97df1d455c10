package com.garmin.health;

/**
 * FIT message 18 (session): the summary of an activity session, its laps and its sport.
 */
public class ProgressEvent extends FitMessage {
    public static final int MESSAGE_INDEX_FIELD = 254;
    public static final int START_TIME_FIELD = 2;
    public static final int SPORT_FIELD = 5;
    public static final int SUB_SPORT_FIELD = 6;
    public static final int TOTAL_ELAPSED_TIME_FIELD = 7;
    public static final int TOTAL_TIMER_TIME_FIELD = 8;
    public static final int FIRST_LAP_INDEX_FIELD = 25;
    public static final int NUM_LAPS_FIELD = 26;

    protected static final FitMessage DEFINITION = new FitMessage("session", 18);

    static {
        DEFINITION.addField(new FieldDefinition("total_elapsed_time", TOTAL_ELAPSED_TIME_FIELD, 134, 1000.0, 0.0, "s", false, FitTypes.FieldType.UINT32));
        DEFINITION.addField(new FieldDefinition("total_timer_time", TOTAL_TIMER_TIME_FIELD, 134, 1000.0, 0.0, "s", false, FitTypes.FieldType.UINT32));
    }

    public ProgressEvent() {
        super(MessageDefinitions.createMessage(18));
    }

    public void setMessageIndex(int messageIndex) {
        setFieldValue(MESSAGE_INDEX_FIELD, 0, messageIndex, MAIN_FIELD);
    }

    public void setStartTime(Timestamp2 startTime) {
        setFieldValue(START_TIME_FIELD, 0, startTime.getValue(), MAIN_FIELD);
    }

    public void setSport(Sport sport) {
        setFieldValue(SPORT_FIELD, 0, sport.code, MAIN_FIELD);
    }

    public void setSubSport(SubSport subSport) {
        setFieldValue(SUB_SPORT_FIELD, 0, subSport.code, MAIN_FIELD);
    }

    public void setTotalElapsedTime(float totalElapsedTime) {
        setFieldValue(TOTAL_ELAPSED_TIME_FIELD, 0, totalElapsedTime, MAIN_FIELD);
    }

    public void setTotalTimerTime(float totalTimerTime) {
        setFieldValue(TOTAL_TIMER_TIME_FIELD, 0, totalTimerTime, MAIN_FIELD);
    }

    public void setFirstLapIndex(int firstLapIndex) {
        setFieldValue(FIRST_LAP_INDEX_FIELD, 0, firstLapIndex, MAIN_FIELD);
    }

    public void setNumLaps(int numLaps) {
        setFieldValue(NUM_LAPS_FIELD, 0, numLaps, MAIN_FIELD);
    }
}
