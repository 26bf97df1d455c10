package com.garmin.health;

/**
 * FIT message 34 (activity): closes an activity file with its total time, its session count and
 * its local time.
 */
public class TimeInfoMessage extends FitMessage {
    public static final int TOTAL_TIMER_TIME_FIELD = 0;
    public static final int NUM_SESSIONS_FIELD = 1;
    public static final int LOCAL_TIMESTAMP_FIELD = 5;

    protected static final FitMessage DEFINITION = new FitMessage("activity", 34);

    static {
        DEFINITION.addField(new FieldDefinition("total_timer_time", TOTAL_TIMER_TIME_FIELD, 134, 1000.0, 0.0, "s", false, FitTypes.FieldType.UINT32));
    }

    public TimeInfoMessage() {
        super(MessageDefinitions.createMessage(34));
    }

    public void setTotalTimerTime(float totalTimerTime) {
        setFieldValue(TOTAL_TIMER_TIME_FIELD, 0, totalTimerTime, MAIN_FIELD);
    }

    public void setNumSessions(int numSessions) {
        setFieldValue(NUM_SESSIONS_FIELD, 0, numSessions, MAIN_FIELD);
    }

    public void setLocalTimestamp(long localTimestamp) {
        setFieldValue(LOCAL_TIMESTAMP_FIELD, 0, localTimestamp, MAIN_FIELD);
    }
}
