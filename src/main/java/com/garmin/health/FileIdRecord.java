package com.garmin.health;

/**
 * FIT message 23 (device_info): one device that took part in recording the file. Device index 0
 * is the device that made the file.
 */
public class FileIdRecord extends FitMessage {
    public static final int DEVICE_INDEX_FIELD = 0;
    public static final int MANUFACTURER_FIELD = 2;
    public static final int SERIAL_NUMBER_FIELD = 3;
    public static final int PRODUCT_FIELD = 4;
    public static final int SOFTWARE_VERSION_FIELD = 5;
    public static final int PRODUCT_NAME_FIELD = 27;

    protected static final FitMessage DEFINITION = new FitMessage("device_info", 23);

    static {
        DEFINITION.addField(new FieldDefinition("software_version", SOFTWARE_VERSION_FIELD, 132, 100.0, 0.0, "", false, FitTypes.FieldType.UINT16));
    }

    public FileIdRecord() {
        super(MessageDefinitions.createMessage(23));
    }

    public FileIdRecord(FitMessage message) {
        super(message);
    }

    public Short getDeviceIndex() {
        return getFieldShortValue(DEVICE_INDEX_FIELD, 0, MAIN_FIELD);
    }

    public void setDeviceIndex(short deviceIndex) {
        setFieldValue(DEVICE_INDEX_FIELD, 0, deviceIndex, MAIN_FIELD);
    }

    public void setManufacturer(int manufacturer) {
        setFieldValue(MANUFACTURER_FIELD, 0, manufacturer, MAIN_FIELD);
    }

    public void setSerialNumber(long serialNumber) {
        setFieldValue(SERIAL_NUMBER_FIELD, 0, serialNumber, MAIN_FIELD);
    }

    public void setProduct(int product) {
        setFieldValue(PRODUCT_FIELD, 0, product, MAIN_FIELD);
    }

    public void setSoftwareVersion(float softwareVersion) {
        setFieldValue(SOFTWARE_VERSION_FIELD, 0, softwareVersion, MAIN_FIELD);
    }

    public void setProductName(String productName) {
        setFieldValue(PRODUCT_NAME_FIELD, 0, productName, MAIN_FIELD);
    }
}
