package com.garmin.health;

/**
 * FIT message 26 (workout). Its time is the timestamp field, which a workout message may lack:
 * the time then holds no value.
 */
public class WorkoutMessage extends FitMessage {
    public WorkoutMessage(FitMessage message) {
        super(message);
    }

    public Timestamp2 getTime() {
        return new Timestamp2(getLongValue(TIMESTAMP_FIELD));
    }
}
