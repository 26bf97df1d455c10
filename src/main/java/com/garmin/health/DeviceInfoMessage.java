package com.garmin.health;

/**
 * FIT message 12 (sport): the sport the device was set to record.
 */
public class DeviceInfoMessage extends FitMessage {
    public static final int SPORT_FIELD = 0;
    public static final int SUB_SPORT_FIELD = 1;

    public DeviceInfoMessage(FitMessage message) {
        super(message);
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
