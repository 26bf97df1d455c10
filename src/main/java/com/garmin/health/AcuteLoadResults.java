/*
 * Typed wrapper around message 378, acute_load_results. The static block registers each field's
 * definition once on the shared DEFINITION; the getters and setters then read or write the first
 * value of a field by its field number. The status and status-feedback fields are stored as shorts
 * and converted through AcwrStatus and FeedbackLevel, and the timestamp is converted through
 * Timestamp2. An instance is either built empty from MessageDefinitions for number 378 or wraps an
 * existing FitMessage.
 */
package com.garmin.health;

import com.garmin.health.FitTypes.FieldType;

public class AcuteLoadResults extends FitMessage {

  /**
   * Field numbers. Each constant must equal the number given to the matching FieldDefinition in
   * the static block, or the accessors will address the wrong field.
   */
  public static final int TIMESTAMP = 253;
  public static final int ACWR_PERCENT = 0;
  public static final int STATUS = 1;
  public static final int STATUS_FEEDBACK = 2;
  public static final int DAILY_TRAINING_LOAD_ACUTE = 3;
  public static final int DAILY_TRAINING_LOAD_CHRONIC = 4;
  public static final int DAILY_ACUTE_CHRONIC_RATIO = 5;
  public static final int CHECKSUM = 252;
  public static final int PAD = 251;
  /**
   * Shared definition, filled by the static block when the class initializes.
   */
  protected static final FitMessage DEFINITION = new FitMessage("acute_load_results", 378);

  static {

    {
      FieldType timestampType = FieldType.DATE_TIME;
      DEFINITION.addField(
          new FieldDefinition("timestamp", 253, 134, 1.0, 0.0, "", false, timestampType));
    }

    {
      FieldType acwrPercentType = FieldType.UINT8;
      DEFINITION.addField(
          new FieldDefinition("acwr_percent", 0, 2, 1.0, 0.0, "", false, acwrPercentType));
    }

    {
      FieldType statusType = FieldType.ACWR_STATUS;
      DEFINITION.addField(
          new FieldDefinition("status", 1, 0, 1.0, 0.0, "", false, statusType));
    }

    {
      FieldType statusFeedbackType = FieldType.ACWR_STATUS_FEEDBACK;
      DEFINITION.addField(
          new FieldDefinition("status_feedback", 2, 0, 1.0, 0.0, "", false, statusFeedbackType));
    }

    {
      FieldType dailyTrainingLoadAcuteType = FieldType.UINT16;
      DEFINITION.addField(
          new FieldDefinition("daily_training_load_acute", 3, 132, 1.0, 0.0, "", false,
              dailyTrainingLoadAcuteType));
    }

    {
      FieldType dailyTrainingLoadChronicType = FieldType.UINT16;
      DEFINITION.addField(
          new FieldDefinition("daily_training_load_chronic", 4, 132, 1.0, 0.0, "", false,
              dailyTrainingLoadChronicType));
    }

    {
      // The ratio field is the only one here with a scale of 10.0 instead of 1.0; getRatio and
      // setRatio work in Float.
      FieldType ratioType = FieldType.UINT8;
      DEFINITION.addField(
          new FieldDefinition("daily_acute_chronic_workload_ratio", 5, 2, 10.0, 0.0, "", false,
              ratioType));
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

  public AcuteLoadResults() {
    // Builds an empty message from the registry by number 378, the same number given to
    // DEFINITION.
    super(MessageDefinitions.createMessage(378));
  }

  public void setTimestamp(Timestamp2 timestamp) {
    // Stores Timestamp2's raw value, and dereferences the argument, so a null timestamp throws.
    setFieldValue(TIMESTAMP, 0, timestamp.getValue(), MAIN_FIELD);
  }

  public void setAcwrPercent(Short acwrPercent) {
    setFieldValue(ACWR_PERCENT, 0, acwrPercent, MAIN_FIELD);
  }

  public void setChecksum(Short checksum) {
    setFieldValue(CHECKSUM, 0, checksum, MAIN_FIELD);
  }

  public Timestamp2 getTimestamp() {
    return toTimestamp(getFieldLongValue(TIMESTAMP, 0, MAIN_FIELD));
  }

  public Short getAcwrPercent() {
    return getFieldShortValue(ACWR_PERCENT, 0, MAIN_FIELD);
  }

  public Short getChecksum() {
    return getFieldShortValue(CHECKSUM, 0, MAIN_FIELD);
  }

  public Float getRatio() {
    return getFieldFloatValue(DAILY_ACUTE_CHRONIC_RATIO, 0, MAIN_FIELD);
  }

  public Integer getDailyTrainingLoadAcute() {
    return getFieldIntegerValue(DAILY_TRAINING_LOAD_ACUTE, 0, MAIN_FIELD);
  }

  public Integer getDailyTrainingLoadChronic() {
    return getFieldIntegerValue(DAILY_TRAINING_LOAD_CHRONIC, 0, MAIN_FIELD);
  }

  public Byte getPad() {
    return getFieldByteValue(PAD, 0, MAIN_FIELD);
  }

  public AcwrStatus getStatus() {
    Short val = getFieldShortValue(STATUS, 0, MAIN_FIELD);
    // A missing status gives null rather than an enum constant; a stored code is converted through
    // AcwrStatus.fromValue.
    return val == null ? null : AcwrStatus.fromValue(val);
  }

  public FeedbackLevel getStatusFeedback() {
    Short val = getFieldShortValue(STATUS_FEEDBACK, 0, MAIN_FIELD);
    // Same null handling as getStatus, with conversion through FeedbackLevel.fromCode.
    return val == null ? null : FeedbackLevel.fromCode(val);
  }

  /**
   * Wraps an existing message so that its fields can be read and written through these typed
   * accessors.
   */
  public AcuteLoadResults(FitMessage fitMessage) {
    super(fitMessage);
  }

  public void setStatus(AcwrStatus status) {
    // Writes the enum's raw code; a null status throws.
    setFieldValue(STATUS, 0, status.value, MAIN_FIELD);
  }

  public void setDailyTrainingLoadChronic(Integer dailyTrainingLoadChronic) {
    setFieldValue(DAILY_TRAINING_LOAD_CHRONIC, 0, dailyTrainingLoadChronic, MAIN_FIELD);
  }

  public void setStatusFeedback(FeedbackLevel statusFeedback) {
    // Writes the level's code; a null argument throws.
    setFieldValue(STATUS_FEEDBACK, 0, statusFeedback.code, MAIN_FIELD);
  }

  public void setDailyTrainingLoadAcute(Integer dailyTrainingLoadAcute) {
    setFieldValue(DAILY_TRAINING_LOAD_ACUTE, 0, dailyTrainingLoadAcute, MAIN_FIELD);
  }

  public void setRatio(Float ratio) {
    setFieldValue(DAILY_ACUTE_CHRONIC_RATIO, 0, ratio, MAIN_FIELD);
  }

  public void setPad(Byte pad) {
    setFieldValue(PAD, 0, pad, MAIN_FIELD);
  }
}
