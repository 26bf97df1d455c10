/*
 * Typed wrapper around message 288, which holds a timestamp, temperature, humidity and weather
 * report age, plus checksum and pad fields. The static block registers each field's definition
 * once on the shared DEFINITION. The getters and setters then read or write the first value of
 * each field by number. Temperature and humidity are signed bytes with units C and percent; the
 * report age is an unsigned 16-bit value in minutes.
 */
package com.garmin.health;

import com.garmin.health.FitTypes.FieldType;

public class FirstbeatMetadata extends FitMessage {

  /**
   * Field numbers; each must equal the number given to its FieldDefinition in the static block.
   */
  public static final int TIMESTAMP = 253;
  public static final int TEMPERATURE = 0;
  public static final int HUMIDITY = 1;
  public static final int WEATHER_REPORT_AGE = 2;
  public static final int CHECKSUM = 252;
  public static final int PAD = 251;
  /**
   * Shared definition, filled by the static block when the class initializes.
   */
  protected static final FitMessage DEFINITION = new FitMessage("firstbeat_metadata", 288);

  static {

    {
      FieldType timestampType = FieldType.DATE_TIME;
      DEFINITION.addField(
          new FieldDefinition("timestamp", 253, 134, 1.0, 0.0, "", false, timestampType));
    }

    {
      FieldType temperatureType = FieldType.SINT8;
      DEFINITION.addField(
          new FieldDefinition("temperature", 0, 1, 1.0, 0.0, "C", false, temperatureType));
    }

    {
      FieldType humidityType = FieldType.SINT8;
      DEFINITION.addField(
          new FieldDefinition("humidity", 1, 1, 1.0, 0.0, "percent", false, humidityType));
    }

    {
      FieldType weatherReportAgeType = FieldType.UINT16;
      DEFINITION.addField(
          new FieldDefinition("weather_report_age", 2, 132, 1.0, 0.0, "minutes", false,
              weatherReportAgeType));
    }

    {
      FieldType checksumType = FieldType.CHECKSUM;
      DEFINITION.addField(
          new FieldDefinition("checksum", 252, 2, 1.0, 0.0, "", false, checksumType));
    }

    {
      FieldType padType = FieldType.BYTE;
      DEFINITION.addField(
          new FieldDefinition("pad", 251, 13, 1.0, 0.0, "", false, padType));
    }
  }

  public FirstbeatMetadata() {
    // Builds an empty message from the registry by number 288, matching DEFINITION.
    super(MessageDefinitions.createMessage(288));
  }

  public void setTimestamp(Timestamp2 timestamp) {
    // Stores Timestamp2's raw value; a null timestamp throws.
    setFieldValue(TIMESTAMP, 0, timestamp.getValue(), MAIN_FIELD);
  }

  public void setChecksum(Short checksum) {
    setFieldValue(CHECKSUM, 0, checksum, MAIN_FIELD);
  }

  public void setTemperature(Byte temperature) {
    setFieldValue(TEMPERATURE, 0, temperature, MAIN_FIELD);
  }

  public Timestamp2 getTimestamp() {
    return toTimestamp(getFieldLongValue(TIMESTAMP, 0, MAIN_FIELD));
  }

  public Short getChecksum() {
    return getFieldShortValue(CHECKSUM, 0, MAIN_FIELD);
  }

  public Byte getHumidity() {
    return getFieldByteValue(HUMIDITY, 0, MAIN_FIELD);
  }

  public Byte getPad() {
    return getFieldByteValue(PAD, 0, MAIN_FIELD);
  }

  public Byte getTemperature() {
    return getFieldByteValue(TEMPERATURE, 0, MAIN_FIELD);
  }

  public Integer getWeatherReportAge() {
    return getFieldIntegerValue(WEATHER_REPORT_AGE, 0, MAIN_FIELD);
  }

  public FirstbeatMetadata(FitMessage fitMessage) {
    // Wraps an existing message so that its fields can be read and written through these typed
    // accessors.
    super(fitMessage);
  }

  public void setHumidity(Byte humidity) {
    setFieldValue(HUMIDITY, 0, humidity, MAIN_FIELD);
  }

  public void setPad(Byte pad) {
    setFieldValue(PAD, 0, pad, MAIN_FIELD);
  }

  public void setWeatherReportAge(Integer weatherReportAge) {
    setFieldValue(WEATHER_REPORT_AGE, 0, weatherReportAge, MAIN_FIELD);
  }
}
