package com.garmin.health;

/**
 * A logged actigraphy message: one epoch of one actigraphy instance of the watch, starting at
 * its timestamp and lasting its duration, with the energy, zero crossings and time above the
 * threshold counted in it.
 */
public class FitMessage2 extends FitMessage {
    /**
     * The SDK's message number for logged actigraphy, in FIT's manufacturer-specific range.
     */
    public static final int MESG_NUM = 0xFF10;
    public static final int INSTANCE_FIELD = 0;
    public static final int DURATION_FIELD = 1;
    public static final int ENERGY_TOTAL_FIELD = 2;
    public static final int ZERO_CROSS_CNT_FIELD = 3;
    public static final int TIME_ABOVE_THRESHOLD_FIELD = 4;

    public FitMessage2(FitMessage message) {
        super(message);
    }

    /**
     * @return the actigraphy instance (1 to 3) that measured the epoch
     */
    public Short getActigraphyInstance() {
        return getFieldShortValue(INSTANCE_FIELD, 0, MAIN_FIELD);
    }

    /**
     * @return the length of the epoch in seconds
     */
    public Long getDuration() {
        return getFieldLongValue(DURATION_FIELD, 0, MAIN_FIELD);
    }

    public Long getEnergyTotal() {
        return getFieldLongValue(ENERGY_TOTAL_FIELD, 0, MAIN_FIELD);
    }

    public Long getZeroCrossCnt() {
        return getFieldLongValue(ZERO_CROSS_CNT_FIELD, 0, MAIN_FIELD);
    }

    /**
     * @return the seconds of the epoch spent above the threshold
     */
    public Float getTimeAboveThreshold() {
        return getFieldFloatValue(TIME_ABOVE_THRESHOLD_FIELD, 0, MAIN_FIELD);
    }
}
