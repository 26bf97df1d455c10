package com.garmin.health;

/**
 * FIT message 0 (file_id): what the file is, who made it and when.
 */
public class ActivityMessage extends FitMessage {
    public static final int TYPE_FIELD = 0;
    public static final int MANUFACTURER_FIELD = 1;
    public static final int PRODUCT_FIELD = 2;
    public static final int SERIAL_NUMBER_FIELD = 3;
    public static final int TIME_CREATED_FIELD = 4;

    public ActivityMessage() {
        super("file_id", 0);
    }

    public ActivityMessage(FitMessage message) {
        super(message);
    }

    public void setType(FileType type) {
        setFieldValue(TYPE_FIELD, 0, type.code(), MAIN_FIELD);
    }

    public Integer getManufacturer() {
        return getFieldIntegerValue(MANUFACTURER_FIELD, 0, MAIN_FIELD);
    }

    public void setManufacturer(int manufacturer) {
        setFieldValue(MANUFACTURER_FIELD, 0, manufacturer, MAIN_FIELD);
    }

    public void setProduct(int product) {
        setFieldValue(PRODUCT_FIELD, 0, product, MAIN_FIELD);
    }

    public void setSerialNumber(long serialNumber) {
        setFieldValue(SERIAL_NUMBER_FIELD, 0, serialNumber, MAIN_FIELD);
    }

    public Timestamp2 getTimeCreated() {
        return toTimestamp(getLongValue(TIME_CREATED_FIELD));
    }

    public void setTimeCreated(Timestamp2 timeCreated) {
        setFieldValue(TIME_CREATED_FIELD, 0, timeCreated.getValue(), MAIN_FIELD);
    }
}
