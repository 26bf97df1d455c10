/*
 * Defines a License protobuf message and three feature enumerations on top of the protobuf-java
 * runtime (GeneratedMessageV3). A License carries three repeated lists of enum numbers (general,
 * real-time and logging features), a byte-string signature and a signed 64-bit expiration value.
 * Data enters through PARSER, which runs the stream-reading constructor, or through
 * License.Builder, whose buildPartial hands its values to a new License. Data leaves through
 * writeTo, which depends on packed lengths that getSerializedSize caches first. Every enum and
 * message descriptor lookup reads from the file descriptor that the outer static block builds from
 * the embedded serialized schema.
 */
package com.garmin.health.licensing;

/**
 * Outer holder class whose static state (file descriptor, License descriptor, accessor table) is
 * filled once by the static block and then read by every nested type's descriptor methods; the
 * private constructor keeps it from being instantiated.
 */
public final class LicenseProto {
  private LicenseProto() {}
  /**
   * Accepts the full registry and forwards it, widened to ExtensionRegistryLite, to the overload
   * further down, whose body is empty because nothing here declares extensions.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
    registerAllExtensions(
        (com.google.protobuf.ExtensionRegistryLite) registry);
  }
  /**
   * Protobuf enum {@code Feature}
   */
  public enum Feature
      implements com.google.protobuf.ProtocolMessageEnum {
    /**
     * <code>NONE = 0;</code>
     */
    NONE(0),
    /**
     * <code>RAW = 1;</code>
     */
    RAW(1),
    /**
     * <code>STEPS = 2;</code>
     */
    STEPS(2),
    /**
     * <code>CALORIES = 3;</code>
     */
    CALORIES(3),
    /**
     * <code>DISTANCE = 4;</code>
     */
    DISTANCE(4),
    /**
     * <code>HEART_RATE = 5;</code>
     */
    HEART_RATE(5),
    /**
     * <code>FLOORS_CLIMBED = 6;</code>
     */
    FLOORS_CLIMBED(6),
    /**
     * <code>INTENSITY_MINUTES = 7;</code>
     */
    INTENSITY_MINUTES(7),
    /**
     * <code>ACTIVITIES = 8;</code>
     */
    ACTIVITIES(8),
    /**
     * <code>MOVE_IQ = 9;</code>
     */
    MOVE_IQ(9),
    /**
     * <code>MOTION_INTENSITY = 10;</code>
     */
    MOTION_INTENSITY(10),
    /**
     * <code>STRESS = 11;</code>
     */
    STRESS(11),
    /**
     * <code>SLEEP = 12;</code>
     */
    SLEEP(12),
    /**
     * <code>ACCELEROMETER = 13;</code>
     */
    ACCELEROMETER(13),
    /**
     * <code>PULSE_OX = 14;</code>
     */
    PULSE_OX(14),
    /**
     * <code>RESPIRATION = 15;</code>
     */
    RESPIRATION(15),
    /**
     * <code>BIOMETRICS = 16;</code>
     */
    BIOMETRICS(16),
    /**
     * Catch-all constant for numbers this enum does not list; it carries -1 instead of a wire
     * number and comes only from the License list converters and from valueOf(descriptor) when the
     * descriptor index is -1. For example a parsed value 17 stays 17 in the raw list but reads
     * back as UNRECOGNIZED.
     */
    UNRECOGNIZED(-1),
    ;

    /**
     * <code>NONE = 0;</code>
     */
    public static final int NONE_VALUE = 0;
    /**
     * <code>RAW = 1;</code>
     */
    public static final int RAW_VALUE = 1;
    /**
     * <code>STEPS = 2;</code>
     */
    public static final int STEPS_VALUE = 2;
    /**
     * <code>CALORIES = 3;</code>
     */
    public static final int CALORIES_VALUE = 3;
    /**
     * <code>DISTANCE = 4;</code>
     */
    public static final int DISTANCE_VALUE = 4;
    /**
     * <code>HEART_RATE = 5;</code>
     */
    public static final int HEART_RATE_VALUE = 5;
    /**
     * <code>FLOORS_CLIMBED = 6;</code>
     */
    public static final int FLOORS_CLIMBED_VALUE = 6;
    /**
     * <code>INTENSITY_MINUTES = 7;</code>
     */
    public static final int INTENSITY_MINUTES_VALUE = 7;
    /**
     * <code>ACTIVITIES = 8;</code>
     */
    public static final int ACTIVITIES_VALUE = 8;
    /**
     * <code>MOVE_IQ = 9;</code>
     */
    public static final int MOVE_IQ_VALUE = 9;
    /**
     * <code>MOTION_INTENSITY = 10;</code>
     */
    public static final int MOTION_INTENSITY_VALUE = 10;
    /**
     * <code>STRESS = 11;</code>
     */
    public static final int STRESS_VALUE = 11;
    /**
     * <code>SLEEP = 12;</code>
     */
    public static final int SLEEP_VALUE = 12;
    /**
     * <code>ACCELEROMETER = 13;</code>
     */
    public static final int ACCELEROMETER_VALUE = 13;
    /**
     * <code>PULSE_OX = 14;</code>
     */
    public static final int PULSE_OX_VALUE = 14;
    /**
     * <code>RESPIRATION = 15;</code>
     */
    public static final int RESPIRATION_VALUE = 15;
    /**
     * <code>BIOMETRICS = 16;</code>
     */
    public static final int BIOMETRICS_VALUE = 16;


    /**
     * Returns the wire number given to the constant. UNRECOGNIZED has no real number, so the call
     * throws instead of handing out -1, which is also why the Builder's typed add and set methods
     * fail on UNRECOGNIZED.
     */
    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new java.lang.IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static Feature valueOf(int value) {
      // Kept for older callers; performs the same lookup as forNumber, including the null result
      // for unknown numbers.
      return forNumber(value);
    }

    /**
     * Maps a wire number to its constant through a switch over 0 to 16; any other number, negative
     * or larger, gives null rather than UNRECOGNIZED, so callers must handle null themselves, as
     * the License converters do.
     */
    public static Feature forNumber(int value) {
      switch (value) {
        case 0: return NONE;
        case 1: return RAW;
        case 2: return STEPS;
        case 3: return CALORIES;
        case 4: return DISTANCE;
        case 5: return HEART_RATE;
        case 6: return FLOORS_CLIMBED;
        case 7: return INTENSITY_MINUTES;
        case 8: return ACTIVITIES;
        case 9: return MOVE_IQ;
        case 10: return MOTION_INTENSITY;
        case 11: return STRESS;
        case 12: return SLEEP;
        case 13: return ACCELEROMETER;
        case 14: return PULSE_OX;
        case 15: return RESPIRATION;
        case 16: return BIOMETRICS;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<Feature>
        internalGetValueMap() {
      return internalValueMap;
    }
    /**
     * Shared lookup object the protobuf runtime uses to resolve numbers for this enum; it
     * delegates to forNumber, so unknown numbers come back as null.
     */
    private static final com.google.protobuf.Internal.EnumLiteMap<
        Feature> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Feature>() {
            public Feature findValueByNumber(int number) {
              return Feature.forNumber(number);
            }
          };

    /**
     * Finds this constant's descriptor by ordinal(), which works only because the constants are
     * declared in the same order as the values in the schema descriptor; reordering or inserting
     * constants would return the wrong descriptor. UNRECOGNIZED has no descriptor entry and
     * throws.
     */
    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      if (this == UNRECOGNIZED) {
        throw new java.lang.IllegalStateException(
            "Can't get the descriptor of an unrecognized enum value.");
      }
      return getDescriptor().getValues().get(ordinal());
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // Feature is enum type index 0 of the file descriptor; the index must agree with the enum
      // order in the embedded schema, and calling into the outer class guarantees its static block
      // has run.
      return com.garmin.health.licensing.LicenseProto.getDescriptor().getEnumTypes().get(0);
    }

    /**
     * Cached copy of values(), because values() allocates a new array on every call;
     * valueOf(descriptor) indexes into it.
     */
    private static final Feature[] VALUES = values();

    /**
     * Reverse of getValueDescriptor: rejects descriptors belonging to another enum type, maps
     * index -1 to UNRECOGNIZED, and otherwise uses the descriptor index as a position in VALUES,
     * again relying on declaration order matching schema order. For example the descriptor at
     * index 2 returns STEPS.
     */
    public static Feature valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      if (desc.getIndex() == -1) {
        return UNRECOGNIZED;
      }
      return VALUES[desc.getIndex()];
    }

    /**
     * Wire number passed to the constructor; -1 only for UNRECOGNIZED.
     */
    private final int value;

    private Feature(int value) {
      this.value = value;
    }
  }

  /**
   * Protobuf enum {@code RealTimeFeature}
   */
  public enum RealTimeFeature
      implements com.google.protobuf.ProtocolMessageEnum {
    /**
     * <code>REAL_TIME_NONE = 0;</code>
     */
    REAL_TIME_NONE(0),
    /**
     * <code>REAL_TIME_HEART_RATE_VARIABILITY = 1;</code>
     */
    REAL_TIME_HEART_RATE_VARIABILITY(1),
    /**
     * <code>REAL_TIME_STEPS = 2;</code>
     */
    REAL_TIME_STEPS(2),
    /**
     * <code>REAL_TIME_CALORIES = 3;</code>
     */
    REAL_TIME_CALORIES(3),
    /**
     * <code>REAL_TIME_FLOORS_CLIMBED = 4;</code>
     */
    REAL_TIME_FLOORS_CLIMBED(4),
    /**
     * <code>REAL_TIME_INTENSITY_MINUTES = 5;</code>
     */
    REAL_TIME_INTENSITY_MINUTES(5),
    /**
     * <code>REAL_TIME_HEART_RATE = 6;</code>
     */
    REAL_TIME_HEART_RATE(6),
    /**
     * <code>REAL_TIME_STRESS = 7;</code>
     */
    REAL_TIME_STRESS(7),
    /**
     * <code>REAL_TIME_ACCELEROMETER = 8;</code>
     */
    REAL_TIME_ACCELEROMETER(8),
    /**
     * <code>REAL_TIME_PULSE_OX = 9;</code>
     */
    REAL_TIME_PULSE_OX(9),
    /**
     * <code>REAL_TIME_RESPIRATION = 10;</code>
     */
    REAL_TIME_RESPIRATION(10),
    /**
     * <code>REAL_TIME_BODY_BATTERY = 11;</code>
     */
    REAL_TIME_BODY_BATTERY(11),
    /**
     * Numbers in this enum form their own space: 5 means REAL_TIME_INTENSITY_MINUTES here but
     * HEART_RATE in Feature, so a raw number only has meaning together with the list it came from.
     * UNRECOGNIZED plays the same catch-all role as in Feature.
     */
    UNRECOGNIZED(-1),
    ;

    /**
     * <code>REAL_TIME_NONE = 0;</code>
     */
    public static final int REAL_TIME_NONE_VALUE = 0;
    /**
     * <code>REAL_TIME_HEART_RATE_VARIABILITY = 1;</code>
     */
    public static final int REAL_TIME_HEART_RATE_VARIABILITY_VALUE = 1;
    /**
     * <code>REAL_TIME_STEPS = 2;</code>
     */
    public static final int REAL_TIME_STEPS_VALUE = 2;
    /**
     * <code>REAL_TIME_CALORIES = 3;</code>
     */
    public static final int REAL_TIME_CALORIES_VALUE = 3;
    /**
     * <code>REAL_TIME_FLOORS_CLIMBED = 4;</code>
     */
    public static final int REAL_TIME_FLOORS_CLIMBED_VALUE = 4;
    /**
     * <code>REAL_TIME_INTENSITY_MINUTES = 5;</code>
     */
    public static final int REAL_TIME_INTENSITY_MINUTES_VALUE = 5;
    /**
     * <code>REAL_TIME_HEART_RATE = 6;</code>
     */
    public static final int REAL_TIME_HEART_RATE_VALUE = 6;
    /**
     * <code>REAL_TIME_STRESS = 7;</code>
     */
    public static final int REAL_TIME_STRESS_VALUE = 7;
    /**
     * <code>REAL_TIME_ACCELEROMETER = 8;</code>
     */
    public static final int REAL_TIME_ACCELEROMETER_VALUE = 8;
    /**
     * <code>REAL_TIME_PULSE_OX = 9;</code>
     */
    public static final int REAL_TIME_PULSE_OX_VALUE = 9;
    /**
     * <code>REAL_TIME_RESPIRATION = 10;</code>
     */
    public static final int REAL_TIME_RESPIRATION_VALUE = 10;
    /**
     * <code>REAL_TIME_BODY_BATTERY = 11;</code>
     */
    public static final int REAL_TIME_BODY_BATTERY_VALUE = 11;


    /**
     * Same contract as Feature.getNumber: returns the wire number and throws
     * IllegalArgumentException for UNRECOGNIZED.
     */
    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new java.lang.IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static RealTimeFeature valueOf(int value) {
      return forNumber(value);
    }

    /**
     * Valid numbers are 0 through 11; anything else returns null, which the real-time list
     * converter in License replaces with UNRECOGNIZED.
     */
    public static RealTimeFeature forNumber(int value) {
      switch (value) {
        case 0: return REAL_TIME_NONE;
        case 1: return REAL_TIME_HEART_RATE_VARIABILITY;
        case 2: return REAL_TIME_STEPS;
        case 3: return REAL_TIME_CALORIES;
        case 4: return REAL_TIME_FLOORS_CLIMBED;
        case 5: return REAL_TIME_INTENSITY_MINUTES;
        case 6: return REAL_TIME_HEART_RATE;
        case 7: return REAL_TIME_STRESS;
        case 8: return REAL_TIME_ACCELEROMETER;
        case 9: return REAL_TIME_PULSE_OX;
        case 10: return REAL_TIME_RESPIRATION;
        case 11: return REAL_TIME_BODY_BATTERY;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<RealTimeFeature>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        RealTimeFeature> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<RealTimeFeature>() {
            public RealTimeFeature findValueByNumber(int number) {
              return RealTimeFeature.forNumber(number);
            }
          };

    /**
     * Looks the descriptor up by ordinal, so declaration order must stay identical to the schema
     * order; UNRECOGNIZED throws IllegalStateException.
     */
    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      if (this == UNRECOGNIZED) {
        throw new java.lang.IllegalStateException(
            "Can't get the descriptor of an unrecognized enum value.");
      }
      return getDescriptor().getValues().get(ordinal());
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // RealTimeFeature is enum type index 1 in the file descriptor; the index has to agree with
      // the enum order in the embedded schema.
      return com.garmin.health.licensing.LicenseProto.getDescriptor().getEnumTypes().get(1);
    }

    private static final RealTimeFeature[] VALUES = values();

    /**
     * Same checks as Feature.valueOf(descriptor); a matching descriptor at index 11 returns
     * REAL_TIME_BODY_BATTERY and index -1 returns UNRECOGNIZED.
     */
    public static RealTimeFeature valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      if (desc.getIndex() == -1) {
        return UNRECOGNIZED;
      }
      return VALUES[desc.getIndex()];
    }

    private final int value;

    private RealTimeFeature(int value) {
      this.value = value;
    }
  }

  /**
   * Protobuf enum {@code LoggingFeature}
   */
  public enum LoggingFeature
      implements com.google.protobuf.ProtocolMessageEnum {
    /**
     * <code>LOGGING_NONE = 0;</code>
     */
    LOGGING_NONE(0),
    /**
     * <code>LOGGING_HEART_RATE_VARIABILITY = 1;</code>
     */
    LOGGING_HEART_RATE_VARIABILITY(1),
    /**
     * <code>LOGGING_ZERO_CROSSING = 2;</code>
     */
    LOGGING_ZERO_CROSSING(2),
    /**
     * <code>LOGGING_HEART_RATE = 3;</code>
     */
    LOGGING_HEART_RATE(3),
    /**
     * <code>LOGGING_STEPS = 4;</code>
     */
    LOGGING_STEPS(4),
    /**
     * <code>LOGGING_PULSE_OX = 5;</code>
     */
    LOGGING_PULSE_OX(5),
    /**
     * <code>LOGGING_PPG = 6;</code>
     */
    LOGGING_PPG(6),
    /**
     * <code>LOGGING_RESPIRATION = 7;</code>
     */
    LOGGING_RESPIRATION(7),
    /**
     * <code>LOGGING_STRESS = 8;</code>
     */
    LOGGING_STRESS(8),
    /**
     * <code>LOGGING_ACCELEROMETER = 9;</code>
     */
    LOGGING_ACCELEROMETER(9),
    /**
     * <code>LOGGING_GYROSCOPE = 10;</code>
     */
    LOGGING_GYROSCOPE(10),
    /**
     * <code>LOGGING_ACTIGRAPHY = 11;</code>
     */
    LOGGING_ACTIGRAPHY(11),
    /**
     * <code>LOGGING_ENHANCED_BBI = 12;</code>
     */
    LOGGING_ENHANCED_BBI(12),
    /**
     * LoggingFeature covers numbers 0 through 12, and as in the other two enums its UNRECOGNIZED
     * constant stands for any number outside that range.
     */
    UNRECOGNIZED(-1),
    ;

    /**
     * <code>LOGGING_NONE = 0;</code>
     */
    public static final int LOGGING_NONE_VALUE = 0;
    /**
     * <code>LOGGING_HEART_RATE_VARIABILITY = 1;</code>
     */
    public static final int LOGGING_HEART_RATE_VARIABILITY_VALUE = 1;
    /**
     * <code>LOGGING_ZERO_CROSSING = 2;</code>
     */
    public static final int LOGGING_ZERO_CROSSING_VALUE = 2;
    /**
     * <code>LOGGING_HEART_RATE = 3;</code>
     */
    public static final int LOGGING_HEART_RATE_VALUE = 3;
    /**
     * <code>LOGGING_STEPS = 4;</code>
     */
    public static final int LOGGING_STEPS_VALUE = 4;
    /**
     * <code>LOGGING_PULSE_OX = 5;</code>
     */
    public static final int LOGGING_PULSE_OX_VALUE = 5;
    /**
     * <code>LOGGING_PPG = 6;</code>
     */
    public static final int LOGGING_PPG_VALUE = 6;
    /**
     * <code>LOGGING_RESPIRATION = 7;</code>
     */
    public static final int LOGGING_RESPIRATION_VALUE = 7;
    /**
     * <code>LOGGING_STRESS = 8;</code>
     */
    public static final int LOGGING_STRESS_VALUE = 8;
    /**
     * <code>LOGGING_ACCELEROMETER = 9;</code>
     */
    public static final int LOGGING_ACCELEROMETER_VALUE = 9;
    /**
     * <code>LOGGING_GYROSCOPE = 10;</code>
     */
    public static final int LOGGING_GYROSCOPE_VALUE = 10;
    /**
     * <code>LOGGING_ACTIGRAPHY = 11;</code>
     */
    public static final int LOGGING_ACTIGRAPHY_VALUE = 11;
    /**
     * <code>LOGGING_ENHANCED_BBI = 12;</code>
     */
    public static final int LOGGING_ENHANCED_BBI_VALUE = 12;


    /**
     * Returns the wire number; UNRECOGNIZED throws because -1 is not a real wire value.
     */
    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new java.lang.IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static LoggingFeature valueOf(int value) {
      return forNumber(value);
    }

    /**
     * Switch over 0 to 12; numbers beyond, such as 13, yield null and are left for the caller or
     * the License converter to handle.
     */
    public static LoggingFeature forNumber(int value) {
      switch (value) {
        case 0: return LOGGING_NONE;
        case 1: return LOGGING_HEART_RATE_VARIABILITY;
        case 2: return LOGGING_ZERO_CROSSING;
        case 3: return LOGGING_HEART_RATE;
        case 4: return LOGGING_STEPS;
        case 5: return LOGGING_PULSE_OX;
        case 6: return LOGGING_PPG;
        case 7: return LOGGING_RESPIRATION;
        case 8: return LOGGING_STRESS;
        case 9: return LOGGING_ACCELEROMETER;
        case 10: return LOGGING_GYROSCOPE;
        case 11: return LOGGING_ACTIGRAPHY;
        case 12: return LOGGING_ENHANCED_BBI;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<LoggingFeature>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        LoggingFeature> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<LoggingFeature>() {
            public LoggingFeature findValueByNumber(int number) {
              return LoggingFeature.forNumber(number);
            }
          };

    /**
     * Indexes the schema values by ordinal, so constants must keep the schema's order;
     * UNRECOGNIZED throws IllegalStateException.
     */
    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      if (this == UNRECOGNIZED) {
        throw new java.lang.IllegalStateException(
            "Can't get the descriptor of an unrecognized enum value.");
      }
      return getDescriptor().getValues().get(ordinal());
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // LoggingFeature is enum type index 2 of the file descriptor, and that index must follow the
      // enum order in the embedded schema.
      return com.garmin.health.licensing.LicenseProto.getDescriptor().getEnumTypes().get(2);
    }

    private static final LoggingFeature[] VALUES = values();

    /**
     * Index 12 returns LOGGING_ENHANCED_BBI and index -1 returns UNRECOGNIZED; a descriptor from
     * Feature or RealTimeFeature is rejected even when its index is in range.
     */
    public static LoggingFeature valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      if (desc.getIndex() == -1) {
        return UNRECOGNIZED;
      }
      return VALUES[desc.getIndex()];
    }

    private final int value;

    private LoggingFeature(int value) {
      this.value = value;
    }
  }

  /**
   * Read-side contract shared by License and License.Builder, so code that only reads fields can
   * accept either. Each repeated enum field is exposed twice: as typed constants, where unknown
   * numbers appear as UNRECOGNIZED, and as raw Integer values, where unknown numbers are kept as
   * they are.
   */
  public interface LicenseOrBuilder extends
      com.google.protobuf.MessageOrBuilder {

    /**
     * <code>repeated .Feature enabled_features = 1;</code>
     */
    java.util.List<com.garmin.health.licensing.LicenseProto.Feature> getEnabledFeaturesList();
    /**
     * <code>repeated .Feature enabled_features = 1;</code>
     */
    int getEnabledFeaturesCount();
    /**
     * <code>repeated .Feature enabled_features = 1;</code>
     */
    com.garmin.health.licensing.LicenseProto.Feature getEnabledFeatures(int index);
    /**
     * <code>repeated .Feature enabled_features = 1;</code>
     */
    java.util.List<java.lang.Integer>
    getEnabledFeaturesValueList();
    /**
     * <code>repeated .Feature enabled_features = 1;</code>
     */
    int getEnabledFeaturesValue(int index);

    /**
     * <code>bytes signature = 2;</code>
     */
    com.google.protobuf.ByteString getSignature();

    /**
     * <code>int64 expiration = 3;</code>
     */
    long getExpiration();

    /**
     * <code>repeated .RealTimeFeature enabled_real_time_features = 4;</code>
     */
    java.util.List<com.garmin.health.licensing.LicenseProto.RealTimeFeature> getEnabledRealTimeFeaturesList();
    /**
     * <code>repeated .RealTimeFeature enabled_real_time_features = 4;</code>
     */
    int getEnabledRealTimeFeaturesCount();
    /**
     * <code>repeated .RealTimeFeature enabled_real_time_features = 4;</code>
     */
    com.garmin.health.licensing.LicenseProto.RealTimeFeature getEnabledRealTimeFeatures(int index);
    /**
     * <code>repeated .RealTimeFeature enabled_real_time_features = 4;</code>
     */
    java.util.List<java.lang.Integer>
    getEnabledRealTimeFeaturesValueList();
    /**
     * <code>repeated .RealTimeFeature enabled_real_time_features = 4;</code>
     */
    int getEnabledRealTimeFeaturesValue(int index);

    /**
     * <code>repeated .LoggingFeature enabled_logging_features = 5;</code>
     */
    java.util.List<com.garmin.health.licensing.LicenseProto.LoggingFeature> getEnabledLoggingFeaturesList();
    /**
     * <code>repeated .LoggingFeature enabled_logging_features = 5;</code>
     */
    int getEnabledLoggingFeaturesCount();
    /**
     * <code>repeated .LoggingFeature enabled_logging_features = 5;</code>
     */
    com.garmin.health.licensing.LicenseProto.LoggingFeature getEnabledLoggingFeatures(int index);
    /**
     * <code>repeated .LoggingFeature enabled_logging_features = 5;</code>
     */
    java.util.List<java.lang.Integer>
    getEnabledLoggingFeaturesValueList();
    /**
     * <code>repeated .LoggingFeature enabled_logging_features = 5;</code>
     */
    int getEnabledLoggingFeaturesValue(int index);
  }

  /**
   * Assigned once in the static block below and afterwards only read through getDescriptor; every
   * descriptor in this class is taken from it.
   */
  private static  com.google.protobuf.Descriptors.FileDescriptor
      fileDescriptor;
  /**
   * Descriptor of the License message, message type 0 of the file descriptor, returned by both
   * License.getDescriptor and Builder.getDescriptorForType.
   */
  private static final com.google.protobuf.Descriptors.Descriptor
    licenseDescriptor;
  /**
   * Reflection table pairing each License field with its accessor methods by name; it is bound to
   * the concrete classes lazily on first use through ensureFieldAccessorsInitialized.
   */
  private static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      fieldAccessorTable;
  static {
    // Serialized schema in escaped string form, passed to the runtime as an array of chunks; the
    // enum indices, the message index and the accessor-name list used elsewhere in this class are
    // resolved against it, so it must only change together with them.
    java.lang.String[] descriptorData = {
      "\n\030api/protos/License.proto\"\275\001\n\007License\022\"" +
      "\n\020enabled_features\030\001 \003(\0162\010.Feature\022\021\n\tsi" +
      "gnature\030\002 \001(\014\022\022\n\nexpiration\030\003 \001(\003\0224\n\032ena" +
      "bled_real_time_features\030\004 \003(\0162\020.RealTime" +
      "Feature\0221\n\030enabled_logging_features\030\005 \003(" +
      "\0162\017.LoggingFeature*\212\002\n\007Feature\022\010\n\004NONE\020\000" +
      "\022\007\n\003RAW\020\001\022\t\n\005STEPS\020\002\022\014\n\010CALORIES\020\003\022\014\n\010D" +
      "ISTANCE\020\004\022\016\n\nHEART_RATE\020\005\022\022\n\016FLOORS_CLIM" +
      "BED\020\006\022\025\n\021INTENSITY_MINUTES\020\007\022\016\n\nACTIVITI" +
      "ES\020\010\022\013\n\007MOVE_IQ\020\t\022\024\n\020MOTION_INTENSITY\020\n\022" +
      "\n\n\006STRESS\020\013\022\t\n\005SLEEP\020\014\022\021\n\rACCELEROMETER\020" +
      "\r\022\014\n\010PULSE_OX\020\016\022\017\n\013RESPIRATION\020\017\022\016\n\nBIOME" +
      "TRICS\020\020*\323\002\n\017RealTimeFeature\022\022\n\016REAL_TIME_" +
      "NONE\020\000\022$\n REAL_TIME_HEART_RATE_VARIABILIT" +
      "Y\020\001\022\023\n\017REAL_TIME_STEPS\020\002\022\026\n\022REAL_TIME_CAL" +
      "ORIES\020\003\022\034\n\030REAL_TIME_FLOORS_CLIMBED\020\004\022\037\n" +
      "\033REAL_TIME_INTENSITY_MINUTES\020\005\022\030\n\024REAL_TI" +
      "ME_HEART_RATE\020\006\022\024\n\020REAL_TIME_STRESS\020\007\022\033\n\027", "REAL_TIME_ACCELEROMETER\020\010\022\026\n\022REAL_TIME_P" +
      "ULSE_OX\020\t\022\031\n\025REAL_TIME_RESPIRATION\020\n\022\032\n\026R" +
      "EAL_TIME_BODY_BATTERY\020\013*\304\002\n\016LoggingFeatu" +
      "re\022\020\n\014LOGGING_NONE\020\000\022\"\n\036LOGGING_HEART_RA" +
      "TE_VARIABILITY\020\001\022\031\n\025LOGGING_ZERO_CROSSIN" +
      "G\020\002\022\026\n\022LOGGING_HEART_RATE\020\003\022\021\n\rLOGGING_S" +
      "TEPS\020\004\022\024\n\020LOGGING_PULSE_OX\020\005\022\017\n\013LOGGING_P" +
      "PG\020\006\022\027\n\023LOGGING_RESPIRATION\020\007\022\022\n\016LOGGING" +
      "_STRESS\020\010\022\031\n\025LOGGING_ACCELEROMETER\020\t\022\025\n\021" +
      "LOGGING_GYROSCOPE\020\n\022\026\n\022LOGGING_ACTIGRAPH" +
      "Y\020\013\022\030\n\024LOGGING_ENHANCED_BBI\020\014BE\n\033com.gar",
      "min.health.licensingB\014LicenseProto\252\002\027Gar" +
      "min.Health.Licensingb\006proto3"
    };
    // Parses the schema into a FileDescriptor; the empty dependency array means it imports no
    // other schema files.
    fileDescriptor = com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
        });
    // Takes message type 0 as the License descriptor; this has to follow the previous statement,
    // since getDescriptor() reads fileDescriptor and would return null before it is assigned.
    licenseDescriptor = getDescriptor().getMessageTypes().get(0);
    // The camel-case names must follow the field order of the License descriptor and match the
    // accessor names on License and Builder, because the runtime finds those methods reflectively
    // from them; for example "Expiration" binds to getExpiration and setExpiration.
    fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        licenseDescriptor,
        new java.lang.String[] { "EnabledFeatures", "Signature", "Expiration", "EnabledRealTimeFeatures", "EnabledLoggingFeatures", });
  }

  /**
   * Empty because the schema declares no extensions, so there is nothing to register.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  /**
   * Protobuf type {@code License}
   */
  public  static final class License extends
      com.google.protobuf.GeneratedMessageV3 implements
      LicenseOrBuilder {
    private static final long serialVersionUID = 0L;
    // Use License.newBuilder() to construct.
    private License(com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
      // Used by Builder.buildPartial, which assigns every field right after construction; the base
      // class takes over the builder's unknown fields.
      super(builder);
    }
    /**
     * Sets the proto3 defaults: empty lists and an empty signature, with expiration_ left at
     * Java's default 0. It builds DEFAULT_INSTANCE and is the first step of the parsing
     * constructor.
     */
    private License() {
      enabledFeatures_ = java.util.Collections.emptyList();
      signature_ = com.google.protobuf.ByteString.EMPTY;
      enabledRealTimeFeatures_ = java.util.Collections.emptyList();
      enabledLoggingFeatures_ = java.util.Collections.emptyList();
    }

    /**
     * Runtime hook for creating a fresh empty instance; the unused parameter only distinguishes
     * this overload.
     */
    @java.lang.Override
    protected java.lang.Object newInstance(
        com.google.protobuf.GeneratedMessageV3.UnusedPrivateParameter unused) {
      return new License();
    }

    /**
     * Unknown fields kept from parsing or from a builder; writeTo emits them again and equals and
     * hashCode include them.
     */
    @java.lang.Override
    public final com.google.protobuf.UnknownFieldSet
    getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Reads one License from the stream tag by tag until end of input or an end-group tag.
     * Repeated enum values are stored as raw ints without checking them against the enum, so
     * numbers unknown to this code survive a parse and write round trip.
     */
    private License(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      this();
      // A null registry is refused up front even though no extensions exist to look up.
      if (extensionRegistry == null) {
        throw new java.lang.NullPointerException();
      }
      // One bit per repeated field (0x1 enabled_features, 0x2 real-time, 0x4 logging) recording
      // that the field has been switched from the shared immutable empty list to a private
      // ArrayList, so the switch happens once per field.
      int mutable_bitField0_ = 0;
      com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.google.protobuf.UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          // Each tag is field_number << 3 | wire_type; a tag of 0 means the input is exhausted.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // Tag 8 is 1 << 3 | 0: field 1 as a single unpacked enum value.
            case 8: {
              int rawValue = input.readEnum();
              if (!((mutable_bitField0_ & 0x00000001) != 0)) {
                enabledFeatures_ = new java.util.ArrayList<java.lang.Integer>();
                mutable_bitField0_ |= 0x00000001;
              }
              enabledFeatures_.add(rawValue);
              break;
            }
            // Tag 10 is 1 << 3 | 2: field 1 as a packed run. The length prefix limits reading to
            // those bytes and every varint inside is appended; packed and unpacked forms may both
            // appear in one message and feed the same list in arrival order.
            case 10: {
              int length = input.readRawVarint32();
              int oldLimit = input.pushLimit(length);
              while(input.getBytesUntilLimit() > 0) {
                int rawValue = input.readEnum();
                if (!((mutable_bitField0_ & 0x00000001) != 0)) {
                  enabledFeatures_ = new java.util.ArrayList<java.lang.Integer>();
                  mutable_bitField0_ |= 0x00000001;
                }
                enabledFeatures_.add(rawValue);
              }
              // Restores the outer limit so reading continues after the packed run; without it
              // readTag would report end of input at the end of the run.
              input.popLimit(oldLimit);
              break;
            }
            // Tag 18 is field 2 as length-delimited bytes; if the field occurs more than once, the
            // last occurrence wins.
            case 18: {

              signature_ = input.readBytes();
              break;
            }
            // Tag 24 is field 3 as a varint; readInt64 accepts negative values, which arrive as
            // ten-byte varints.
            case 24: {

              expiration_ = input.readInt64();
              break;
            }
            // Tags 32 and 34 are field 4 unpacked and packed; both fill enabledRealTimeFeatures_
            // under bit 0x2.
            case 32: {
              int rawValue = input.readEnum();
              if (!((mutable_bitField0_ & 0x00000002) != 0)) {
                enabledRealTimeFeatures_ = new java.util.ArrayList<java.lang.Integer>();
                mutable_bitField0_ |= 0x00000002;
              }
              enabledRealTimeFeatures_.add(rawValue);
              break;
            }
            case 34: {
              int length = input.readRawVarint32();
              int oldLimit = input.pushLimit(length);
              while(input.getBytesUntilLimit() > 0) {
                int rawValue = input.readEnum();
                if (!((mutable_bitField0_ & 0x00000002) != 0)) {
                  enabledRealTimeFeatures_ = new java.util.ArrayList<java.lang.Integer>();
                  mutable_bitField0_ |= 0x00000002;
                }
                enabledRealTimeFeatures_.add(rawValue);
              }
              input.popLimit(oldLimit);
              break;
            }
            // Tags 40 and 42 are field 5 unpacked and packed, tracked by bit 0x4.
            case 40: {
              int rawValue = input.readEnum();
              if (!((mutable_bitField0_ & 0x00000004) != 0)) {
                enabledLoggingFeatures_ = new java.util.ArrayList<java.lang.Integer>();
                mutable_bitField0_ |= 0x00000004;
              }
              enabledLoggingFeatures_.add(rawValue);
              break;
            }
            case 42: {
              int length = input.readRawVarint32();
              int oldLimit = input.pushLimit(length);
              while(input.getBytesUntilLimit() > 0) {
                int rawValue = input.readEnum();
                if (!((mutable_bitField0_ & 0x00000004) != 0)) {
                  enabledLoggingFeatures_ = new java.util.ArrayList<java.lang.Integer>();
                  mutable_bitField0_ |= 0x00000004;
                }
                enabledLoggingFeatures_.add(rawValue);
              }
              input.popLimit(oldLimit);
              break;
            }
            // Any other tag, including a known field number with an unexpected wire type, is kept
            // in unknownFields; parseUnknownField returns false on an end-group tag, which ends
            // this message.
            default: {
              if (!parseUnknownField(
                  input, unknownFields, extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
          }
        }
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // Attaches the fields read so far to the exception so callers such as Builder.mergeFrom
        // can recover the partial message.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        // Plain I/O failures are wrapped the same way, so every failure leaves this constructor as
        // InvalidProtocolBufferException.
        throw new com.google.protobuf.InvalidProtocolBufferException(
            e).setUnfinishedMessage(this);
      } finally {
        // Runs even on failure: lists that were populated are frozen as unmodifiable so neither a
        // complete nor a partial message can be changed through its getters; untouched lists
        // remain the immutable empty list.
        if (((mutable_bitField0_ & 0x00000001) != 0)) {
          enabledFeatures_ = java.util.Collections.unmodifiableList(enabledFeatures_);
        }
        if (((mutable_bitField0_ & 0x00000002) != 0)) {
          enabledRealTimeFeatures_ = java.util.Collections.unmodifiableList(enabledRealTimeFeatures_);
        }
        if (((mutable_bitField0_ & 0x00000004) != 0)) {
          enabledLoggingFeatures_ = java.util.Collections.unmodifiableList(enabledLoggingFeatures_);
        }
        // Fixes the collected unknown fields onto the message before it is handed out.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return com.garmin.health.licensing.LicenseProto.licenseDescriptor;
    }

    /**
     * Binds the shared accessor table to License and Builder on first reflective use and returns
     * it.
     */
    protected com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return com.garmin.health.licensing.LicenseProto.fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              com.garmin.health.licensing.LicenseProto.License.class, com.garmin.health.licensing.LicenseProto.License.Builder.class);
    }

    /**
     * Wire field number of enabled_features, also mixed into hashCode.
     */
    public static final int ENABLED_FEATURES_FIELD_NUMBER = 1;
    /**
     * Raw enum numbers for field 1 in wire order, duplicates kept; on every message instance the
     * stored list is an unmodifiable or empty immutable list.
     */
    private java.util.List<java.lang.Integer> enabledFeatures_;
    /**
     * Turns one raw number into a Feature for the typed getters; numbers for which valueOf returns
     * null become UNRECOGNIZED, so raw 42 reads as UNRECOGNIZED while getEnabledFeaturesValue
     * still returns 42.
     */
    private static final com.google.protobuf.Internal.ListAdapter.Converter<
        java.lang.Integer, com.garmin.health.licensing.LicenseProto.Feature> enabledFeatures_converter_ =
            new com.google.protobuf.Internal.ListAdapter.Converter<
                java.lang.Integer, com.garmin.health.licensing.LicenseProto.Feature>() {
              public com.garmin.health.licensing.LicenseProto.Feature convert(java.lang.Integer from) {
                @SuppressWarnings("deprecation")
                com.garmin.health.licensing.LicenseProto.Feature result = com.garmin.health.licensing.LicenseProto.Feature.valueOf(from);
                return result == null ? com.garmin.health.licensing.LicenseProto.Feature.UNRECOGNIZED : result;
              }
            };
    /**
     * <code>repeated .Feature enabled_features = 1;</code>
     */
    public java.util.List<com.garmin.health.licensing.LicenseProto.Feature> getEnabledFeaturesList() {
      // Returns a fresh adapter view that converts elements on access rather than copying the
      // list.
      return new com.google.protobuf.Internal.ListAdapter<
          java.lang.Integer, com.garmin.health.licensing.LicenseProto.Feature>(enabledFeatures_, enabledFeatures_converter_);
    }
    /**
     * <code>repeated .Feature enabled_features = 1;</code>
     */
    public int getEnabledFeaturesCount() {
      return enabledFeatures_.size();
    }
    /**
     * <code>repeated .Feature enabled_features = 1;</code>
     */
    public com.garmin.health.licensing.LicenseProto.Feature getEnabledFeatures(int index) {
      // The index is checked by the underlying list, so an out-of-range index throws
      // IndexOutOfBoundsException.
      return enabledFeatures_converter_.convert(enabledFeatures_.get(index));
    }
    /**
     * <code>repeated .Feature enabled_features = 1;</code>
     */
    public java.util.List<java.lang.Integer>
    getEnabledFeaturesValueList() {
      // Hands out the stored raw list itself without copying; it is unmodifiable on a message.
      return enabledFeatures_;
    }
    /**
     * <code>repeated .Feature enabled_features = 1;</code>
     */
    public int getEnabledFeaturesValue(int index) {
      return enabledFeatures_.get(index);
    }
    /**
     * Byte length of the packed field-1 payload, saved by getSerializedSize so writeTo can emit
     * the length prefix without recomputing it.
     */
    private int enabledFeaturesMemoizedSerializedSize;

    public static final int SIGNATURE_FIELD_NUMBER = 2;
    /**
     * Signature bytes; empty by default and left off the wire when empty.
     */
    private com.google.protobuf.ByteString signature_;
    /**
     * <code>bytes signature = 2;</code>
     */
    public com.google.protobuf.ByteString getSignature() {
      return signature_;
    }

    public static final int EXPIRATION_FIELD_NUMBER = 3;
    /**
     * Signed 64-bit expiration value; 0 is the default and is not written.
     */
    private long expiration_;
    /**
     * <code>int64 expiration = 3;</code>
     */
    public long getExpiration() {
      return expiration_;
    }

    public static final int ENABLED_REAL_TIME_FEATURES_FIELD_NUMBER = 4;
    private java.util.List<java.lang.Integer> enabledRealTimeFeatures_;
    /**
     * Same conversion as for field 1 but against RealTimeFeature, so raw 6 reads as
     * REAL_TIME_HEART_RATE here.
     */
    private static final com.google.protobuf.Internal.ListAdapter.Converter<
        java.lang.Integer, com.garmin.health.licensing.LicenseProto.RealTimeFeature> enabledRealTimeFeatures_converter_ =
            new com.google.protobuf.Internal.ListAdapter.Converter<
                java.lang.Integer, com.garmin.health.licensing.LicenseProto.RealTimeFeature>() {
              public com.garmin.health.licensing.LicenseProto.RealTimeFeature convert(java.lang.Integer from) {
                @SuppressWarnings("deprecation")
                com.garmin.health.licensing.LicenseProto.RealTimeFeature result = com.garmin.health.licensing.LicenseProto.RealTimeFeature.valueOf(from);
                return result == null ? com.garmin.health.licensing.LicenseProto.RealTimeFeature.UNRECOGNIZED : result;
              }
            };
    /**
     * <code>repeated .RealTimeFeature enabled_real_time_features = 4;</code>
     */
    public java.util.List<com.garmin.health.licensing.LicenseProto.RealTimeFeature> getEnabledRealTimeFeaturesList() {
      return new com.google.protobuf.Internal.ListAdapter<
          java.lang.Integer, com.garmin.health.licensing.LicenseProto.RealTimeFeature>(enabledRealTimeFeatures_, enabledRealTimeFeatures_converter_);
    }
    /**
     * <code>repeated .RealTimeFeature enabled_real_time_features = 4;</code>
     */
    public int getEnabledRealTimeFeaturesCount() {
      return enabledRealTimeFeatures_.size();
    }
    /**
     * <code>repeated .RealTimeFeature enabled_real_time_features = 4;</code>
     */
    public com.garmin.health.licensing.LicenseProto.RealTimeFeature getEnabledRealTimeFeatures(int index) {
      return enabledRealTimeFeatures_converter_.convert(enabledRealTimeFeatures_.get(index));
    }
    /**
     * <code>repeated .RealTimeFeature enabled_real_time_features = 4;</code>
     */
    public java.util.List<java.lang.Integer>
    getEnabledRealTimeFeaturesValueList() {
      // Returned without copying, like the raw list of field 1.
      return enabledRealTimeFeatures_;
    }
    /**
     * <code>repeated .RealTimeFeature enabled_real_time_features = 4;</code>
     */
    public int getEnabledRealTimeFeaturesValue(int index) {
      return enabledRealTimeFeatures_.get(index);
    }
    /**
     * Packed payload length for field 4, written by getSerializedSize and read by writeTo.
     */
    private int enabledRealTimeFeaturesMemoizedSerializedSize;

    public static final int ENABLED_LOGGING_FEATURES_FIELD_NUMBER = 5;
    private java.util.List<java.lang.Integer> enabledLoggingFeatures_;
    /**
     * Converter for field 5; raw 3 reads as LOGGING_HEART_RATE, while 13 or any other unlisted
     * number reads as UNRECOGNIZED.
     */
    private static final com.google.protobuf.Internal.ListAdapter.Converter<
        java.lang.Integer, com.garmin.health.licensing.LicenseProto.LoggingFeature> enabledLoggingFeatures_converter_ =
            new com.google.protobuf.Internal.ListAdapter.Converter<
                java.lang.Integer, com.garmin.health.licensing.LicenseProto.LoggingFeature>() {
              public com.garmin.health.licensing.LicenseProto.LoggingFeature convert(java.lang.Integer from) {
                @SuppressWarnings("deprecation")
                com.garmin.health.licensing.LicenseProto.LoggingFeature result = com.garmin.health.licensing.LicenseProto.LoggingFeature.valueOf(from);
                return result == null ? com.garmin.health.licensing.LicenseProto.LoggingFeature.UNRECOGNIZED : result;
              }
            };
    /**
     * <code>repeated .LoggingFeature enabled_logging_features = 5;</code>
     */
    public java.util.List<com.garmin.health.licensing.LicenseProto.LoggingFeature> getEnabledLoggingFeaturesList() {
      return new com.google.protobuf.Internal.ListAdapter<
          java.lang.Integer, com.garmin.health.licensing.LicenseProto.LoggingFeature>(enabledLoggingFeatures_, enabledLoggingFeatures_converter_);
    }
    /**
     * <code>repeated .LoggingFeature enabled_logging_features = 5;</code>
     */
    public int getEnabledLoggingFeaturesCount() {
      return enabledLoggingFeatures_.size();
    }
    /**
     * <code>repeated .LoggingFeature enabled_logging_features = 5;</code>
     */
    public com.garmin.health.licensing.LicenseProto.LoggingFeature getEnabledLoggingFeatures(int index) {
      return enabledLoggingFeatures_converter_.convert(enabledLoggingFeatures_.get(index));
    }
    /**
     * <code>repeated .LoggingFeature enabled_logging_features = 5;</code>
     */
    public java.util.List<java.lang.Integer>
    getEnabledLoggingFeaturesValueList() {
      return enabledLoggingFeatures_;
    }
    /**
     * <code>repeated .LoggingFeature enabled_logging_features = 5;</code>
     */
    public int getEnabledLoggingFeaturesValue(int index) {
      return enabledLoggingFeatures_.get(index);
    }
    /**
     * Packed payload length for field 5, filled by getSerializedSize for writeTo.
     */
    private int enabledLoggingFeaturesMemoizedSerializedSize;

    /**
     * Tri-state cache: -1 unknown, 1 initialized, 0 not; License has no required fields, so the
     * first call stores 1 and every call returns true.
     */
    private byte memoizedIsInitialized = -1;
    @java.lang.Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Emits fields in field-number order: packed lists as tag, length and values, scalars only
     * when non-default, then unknown fields.
     */
    @java.lang.Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Must run first: it fills the three memoized packed lengths written as length prefixes
      // below; without it a fresh message would write a length of 0 ahead of non-empty data.
      getSerializedSize();
      if (getEnabledFeaturesList().size() > 0) {
        // 10 is the field-1 tag with wire type 2 (1 << 3 | 2), written raw because the whole list
        // goes out as one packed record.
        output.writeUInt32NoTag(10);
        output.writeUInt32NoTag(enabledFeaturesMemoizedSerializedSize);
      }
      // Values go out without individual tags; an empty list writes nothing, neither tag nor
      // length.
      for (int i = 0; i < enabledFeatures_.size(); i++) {
        output.writeEnumNoTag(enabledFeatures_.get(i));
      }
      // Tag 18, length and bytes, written only when a signature is present.
      if (!signature_.isEmpty()) {
        output.writeBytes(2, signature_);
      }
      // Zero is the proto3 default, so a zero expiration is absent from the output and reads back
      // as 0.
      if (expiration_ != 0L) {
        output.writeInt64(3, expiration_);
      }
      if (getEnabledRealTimeFeaturesList().size() > 0) {
        // 34 is 4 << 3 | 2, the packed tag for field 4.
        output.writeUInt32NoTag(34);
        output.writeUInt32NoTag(enabledRealTimeFeaturesMemoizedSerializedSize);
      }
      for (int i = 0; i < enabledRealTimeFeatures_.size(); i++) {
        output.writeEnumNoTag(enabledRealTimeFeatures_.get(i));
      }
      if (getEnabledLoggingFeaturesList().size() > 0) {
        // 42 is 5 << 3 | 2, the packed tag for field 5.
        output.writeUInt32NoTag(42);
        output.writeUInt32NoTag(enabledLoggingFeaturesMemoizedSerializedSize);
      }
      for (int i = 0; i < enabledLoggingFeatures_.size(); i++) {
        output.writeEnumNoTag(enabledLoggingFeatures_.get(i));
      }
      // Unknown fields read during parsing are written back after the known ones, preserving data
      // this code does not interpret.
      unknownFields.writeTo(output);
    }

    /**
     * Computes the encoded size once and caches it in memoizedSize, which holds because a message
     * is not changed after construction; as a side effect it records each packed payload length
     * for writeTo.
     */
    @java.lang.Override
    public int getSerializedSize() {
      int size = memoizedSize;
      if (size != -1) return size;

      size = 0;
      {
        int dataSize = 0;
        // Each raw number costs its varint length: 1 byte for 0 to 127, 2 bytes for 128 to 16383,
        // and 10 bytes for any negative number.
        for (int i = 0; i < enabledFeatures_.size(); i++) {
          dataSize += com.google.protobuf.CodedOutputStream
            .computeEnumSizeNoTag(enabledFeatures_.get(i));
        }
        size += dataSize;
        // For a non-empty list add the one-byte tag (10 fits in one byte) and the varint length
        // prefix. Example: values [2, 5] give dataSize 2, plus 1 tag byte, plus 1 length byte, 4
        // bytes in all.
        if (!getEnabledFeaturesList().isEmpty()) {
          size += 1;
          size += com.google.protobuf.CodedOutputStream
              .computeUInt32SizeNoTag(dataSize);
        }
        // Remembered for writeTo, which writes exactly this number as the length prefix.
        enabledFeaturesMemoizedSerializedSize = dataSize;
      }
      // computeBytesSize counts tag, length prefix and payload: a 64-byte signature adds 1 + 1 +
      // 64 = 66 bytes.
      if (!signature_.isEmpty()) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(2, signature_);
      }
      // Tag byte plus varint: an expiration of 300 adds 1 + 2 = 3 bytes, while any negative value
      // adds 1 + 10.
      if (expiration_ != 0L) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(3, expiration_);
      }
      {
        // Same packed-size calculation for field 4; its tag 34 also fits in one byte.
        int dataSize = 0;
        for (int i = 0; i < enabledRealTimeFeatures_.size(); i++) {
          dataSize += com.google.protobuf.CodedOutputStream
            .computeEnumSizeNoTag(enabledRealTimeFeatures_.get(i));
        }
        size += dataSize;
        if (!getEnabledRealTimeFeaturesList().isEmpty()) {
          size += 1;
          size += com.google.protobuf.CodedOutputStream
              .computeUInt32SizeNoTag(dataSize);
        }
        enabledRealTimeFeaturesMemoizedSerializedSize = dataSize;
      }
      {
        // Field 5 with tag 42, computed the same way.
        int dataSize = 0;
        for (int i = 0; i < enabledLoggingFeatures_.size(); i++) {
          dataSize += com.google.protobuf.CodedOutputStream
            .computeEnumSizeNoTag(enabledLoggingFeatures_.get(i));
        }
        size += dataSize;
        if (!getEnabledLoggingFeaturesList().isEmpty()) {
          size += 1;
          size += com.google.protobuf.CodedOutputStream
              .computeUInt32SizeNoTag(dataSize);
        }
        enabledLoggingFeaturesMemoizedSerializedSize = dataSize;
      }
      // Unknown fields count at their own encoded size, matching what writeTo emits.
      size += unknownFields.getSerializedSize();
      // Caching here is what lets writeTo call getSerializedSize cheaply on every write.
      memoizedSize = size;
      return size;
    }

    /**
     * Value equality over the five fields and the unknown fields; the repeated fields compare raw
     * numbers, so two messages holding different unknown enum numbers differ even though both read
     * as UNRECOGNIZED.
     */
    @java.lang.Override
    public boolean equals(final java.lang.Object obj) {
      if (obj == this) {
       return true;
      }
      if (!(obj instanceof com.garmin.health.licensing.LicenseProto.License)) {
        // Objects that are not a License go to the superclass comparison.
        return super.equals(obj);
      }
      com.garmin.health.licensing.LicenseProto.License other = (com.garmin.health.licensing.LicenseProto.License) obj;

      // List equality is order-sensitive: [2, 5] and [5, 2] are not equal.
      if (!enabledFeatures_.equals(other.enabledFeatures_)) return false;
      if (!getSignature()
          .equals(other.getSignature())) return false;
      if (getExpiration()
          != other.getExpiration()) return false;
      if (!enabledRealTimeFeatures_.equals(other.enabledRealTimeFeatures_)) return false;
      if (!enabledLoggingFeatures_.equals(other.enabledLoggingFeatures_)) return false;
      // Unknown fields take part, so messages that differ only in unrecognized wire data are
      // unequal.
      if (!unknownFields.equals(other.unknownFields)) return false;
      return true;
    }

    /**
     * Cached in memoizedHashCode, where 0 means not yet computed; a hash that comes out as 0 is
     * simply recomputed on each call with the same result.
     */
    @java.lang.Override
    public int hashCode() {
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      int hash = 41;
      // Starts from the descriptor hash so messages of different types with equal field values
      // tend to hash differently.
      hash = (19 * hash) + getDescriptor().hashCode();
      // Repeated fields are mixed in only when non-empty, while signature and expiration are mixed
      // in even at their defaults; equal messages take the same branches, so this stays consistent
      // with equals.
      if (getEnabledFeaturesCount() > 0) {
        hash = (37 * hash) + ENABLED_FEATURES_FIELD_NUMBER;
        hash = (53 * hash) + enabledFeatures_.hashCode();
      }
      hash = (37 * hash) + SIGNATURE_FIELD_NUMBER;
      hash = (53 * hash) + getSignature().hashCode();
      hash = (37 * hash) + EXPIRATION_FIELD_NUMBER;
      hash = (53 * hash) + com.google.protobuf.Internal.hashLong(
          getExpiration());
      if (getEnabledRealTimeFeaturesCount() > 0) {
        hash = (37 * hash) + ENABLED_REAL_TIME_FEATURES_FIELD_NUMBER;
        hash = (53 * hash) + enabledRealTimeFeatures_.hashCode();
      }
      if (getEnabledLoggingFeaturesCount() > 0) {
        hash = (37 * hash) + ENABLED_LOGGING_FEATURES_FIELD_NUMBER;
        hash = (53 * hash) + enabledLoggingFeatures_.hashCode();
      }
      hash = (29 * hash) + unknownFields.hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    /**
     * The parseFrom overloads delegate to PARSER, which runs the stream constructor; malformed
     * input throws InvalidProtocolBufferException, and any partial message travels only inside
     * that exception.
     */
    public static com.garmin.health.licensing.LicenseProto.License parseFrom(
        java.nio.ByteBuffer data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static com.garmin.health.licensing.LicenseProto.License parseFrom(
        java.nio.ByteBuffer data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static com.garmin.health.licensing.LicenseProto.License parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static com.garmin.health.licensing.LicenseProto.License parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * Byte-array form; the registry overloads keep the common API shape even though there are no
     * extensions here.
     */
    public static com.garmin.health.licensing.LicenseProto.License parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static com.garmin.health.licensing.LicenseProto.License parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * InputStream forms go through parseWithIOException so stream failures surface as IOException.
     */
    public static com.garmin.health.licensing.LicenseProto.License parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static com.garmin.health.licensing.LicenseProto.License parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * The delimited form first reads a varint length and then exactly that many bytes, so several
     * messages can be read back to back from one stream.
     */
    public static com.garmin.health.licensing.LicenseProto.License parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input);
    }
    public static com.garmin.health.licensing.LicenseProto.License parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * CodedInputStream forms read from a stream the caller already wraps and positions.
     */
    public static com.garmin.health.licensing.LicenseProto.License parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static com.garmin.health.licensing.LicenseProto.License parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Both newBuilder paths start from DEFAULT_INSTANCE.toBuilder(), which for the default
     * instance is just an empty Builder.
     */
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    /**
     * Copies the prototype by merging it into an empty builder; its repeated lists are shared
     * until the builder first changes them.
     */
    public static Builder newBuilder(com.garmin.health.licensing.LicenseProto.License prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    /**
     * Skips the merge for the default instance, since merging defaults would change nothing.
     */
    public Builder toBuilder() {
      return this == DEFAULT_INSTANCE
          ? new Builder() : new Builder().mergeFrom(this);
    }

    /**
     * Creates a builder tied to a parent builder so its changes are reported upward through
     * onChanged.
     */
    @java.lang.Override
    protected Builder newBuilderForType(
        com.google.protobuf.GeneratedMessageV3.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code License}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageV3.Builder<Builder> implements
        com.garmin.health.licensing.LicenseProto.LicenseOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return com.garmin.health.licensing.LicenseProto.licenseDescriptor;
      }

      protected com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return com.garmin.health.licensing.LicenseProto.fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                com.garmin.health.licensing.LicenseProto.License.class, com.garmin.health.licensing.LicenseProto.License.Builder.class);
      }

      // Construct using com.garmin.health.licensing.LicenseProto.License.newBuilder()
      private Builder() {
        // Plain constructor used by newBuilder and toBuilder; the builder starts with every field
        // at its default.
        maybeForceBuilderInitialization();
      }

      private Builder(
          com.google.protobuf.GeneratedMessageV3.BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessageV3
                .alwaysUseFieldBuilders) {
        }
      }
      /**
       * Resets every field to its default; lists go back to the shared empty list with their
       * ownership bits cleared, so the next add allocates a new ArrayList instead of touching a
       * list a built message may hold.
       */
      public Builder clear() {
        super.clear();
        enabledFeatures_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000001);
        signature_ = com.google.protobuf.ByteString.EMPTY;

        expiration_ = 0L;

        enabledRealTimeFeatures_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000002);
        enabledLoggingFeatures_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000004);
        return this;
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return com.garmin.health.licensing.LicenseProto.licenseDescriptor;
      }

      public com.garmin.health.licensing.LicenseProto.License getDefaultInstanceForType() {
        return com.garmin.health.licensing.LicenseProto.License.getDefaultInstance();
      }

      /**
       * License has no required fields, so the isInitialized check always passes and build behaves
       * like buildPartial.
       */
      public com.garmin.health.licensing.LicenseProto.License build() {
        com.garmin.health.licensing.LicenseProto.License result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Transfers the builder's current values into a new License. A list the builder owns (bit
       * set) is wrapped as unmodifiable and the bit cleared, so message and builder then share it
       * read-only and the builder copies it before any further change.
       */
      public com.garmin.health.licensing.LicenseProto.License buildPartial() {
        com.garmin.health.licensing.LicenseProto.License result = new com.garmin.health.licensing.LicenseProto.License(this);
        if (((bitField0_ & 0x00000001) != 0)) {
          enabledFeatures_ = java.util.Collections.unmodifiableList(enabledFeatures_);
          bitField0_ = (bitField0_ & ~0x00000001);
        }
        // Assigned by reference, not copied; the freeze above and the cleared bit keep later
        // builder edits out of the message.
        result.enabledFeatures_ = enabledFeatures_;
        result.signature_ = signature_;
        result.expiration_ = expiration_;
        if (((bitField0_ & 0x00000002) != 0)) {
          enabledRealTimeFeatures_ = java.util.Collections.unmodifiableList(enabledRealTimeFeatures_);
          bitField0_ = (bitField0_ & ~0x00000002);
        }
        result.enabledRealTimeFeatures_ = enabledRealTimeFeatures_;
        if (((bitField0_ & 0x00000004) != 0)) {
          enabledLoggingFeatures_ = java.util.Collections.unmodifiableList(enabledLoggingFeatures_);
          bitField0_ = (bitField0_ & ~0x00000004);
        }
        result.enabledLoggingFeatures_ = enabledLoggingFeatures_;
        // Records with the base builder that a message has been built from it.
        onBuilt();
        return result;
      }

      public Builder clone() {
        return super.clone();
      }
      /**
       * The reflective setField, clearField, clearOneof, setRepeatedField and addRepeatedField
       * overrides only narrow the return type to Builder; the base class routes them through the
       * field accessor table.
       */
      public Builder setField(
          com.google.protobuf.Descriptors.FieldDescriptor field,
          java.lang.Object value) {
        return super.setField(field, value);
      }
      public Builder clearField(
          com.google.protobuf.Descriptors.FieldDescriptor field) {
        return super.clearField(field);
      }
      public Builder clearOneof(
          com.google.protobuf.Descriptors.OneofDescriptor oneof) {
        return super.clearOneof(oneof);
      }
      public Builder setRepeatedField(
          com.google.protobuf.Descriptors.FieldDescriptor field,
          int index, java.lang.Object value) {
        return super.setRepeatedField(field, index, value);
      }
      public Builder addRepeatedField(
          com.google.protobuf.Descriptors.FieldDescriptor field,
          java.lang.Object value) {
        return super.addRepeatedField(field, value);
      }
      /**
       * Uses the typed merge when given a License; any other Message goes to the reflective merge
       * in the base class.
       */
      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof com.garmin.health.licensing.LicenseProto.License) {
          return mergeFrom((com.garmin.health.licensing.LicenseProto.License)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Merges another License into this builder: repeated lists are appended, scalars are
       * overwritten only by non-default values, and merging the default instance changes nothing.
       */
      public Builder mergeFrom(com.garmin.health.licensing.LicenseProto.License other) {
        if (other == com.garmin.health.licensing.LicenseProto.License.getDefaultInstance()) return this;
        // If this builder's list is empty it adopts the other message's immutable list without
        // copying and clears its ownership bit; otherwise it makes its own list mutable and
        // appends. Example: builder [1, 2] merged with [2, 3] gives [1, 2, 2, 3], duplicates kept.
        if (!other.enabledFeatures_.isEmpty()) {
          if (enabledFeatures_.isEmpty()) {
            enabledFeatures_ = other.enabledFeatures_;
            bitField0_ = (bitField0_ & ~0x00000001);
          } else {
            ensureEnabledFeaturesIsMutable();
            enabledFeatures_.addAll(other.enabledFeatures_);
          }
          onChanged();
        }
        // A signature other than the EMPTY instance replaces this builder's signature; the EMPTY
        // default leaves it untouched.
        if (other.getSignature() != com.google.protobuf.ByteString.EMPTY) {
          setSignature(other.getSignature());
        }
        // An expiration of 0 cannot be told apart from an absent one, so it never overwrites; a
        // builder holding 500 merged with 0 keeps 500.
        if (other.getExpiration() != 0L) {
          setExpiration(other.getExpiration());
        }
        if (!other.enabledRealTimeFeatures_.isEmpty()) {
          if (enabledRealTimeFeatures_.isEmpty()) {
            enabledRealTimeFeatures_ = other.enabledRealTimeFeatures_;
            bitField0_ = (bitField0_ & ~0x00000002);
          } else {
            ensureEnabledRealTimeFeaturesIsMutable();
            enabledRealTimeFeatures_.addAll(other.enabledRealTimeFeatures_);
          }
          onChanged();
        }
        if (!other.enabledLoggingFeatures_.isEmpty()) {
          if (enabledLoggingFeatures_.isEmpty()) {
            enabledLoggingFeatures_ = other.enabledLoggingFeatures_;
            bitField0_ = (bitField0_ & ~0x00000004);
          } else {
            ensureEnabledLoggingFeaturesIsMutable();
            enabledLoggingFeatures_.addAll(other.enabledLoggingFeatures_);
          }
          onChanged();
        }
        // Unknown fields are merged as well, and a change is reported even when nothing else
        // differed.
        this.mergeUnknownFields(other.unknownFields);
        onChanged();
        return this;
      }

      /**
       * Always true, because the message has no required fields to check.
       */
      public final boolean isInitialized() {
        return true;
      }

      /**
       * Parses a message from the stream and merges it. On a parse failure the partial message
       * recovered from the exception is still merged in the finally block, so fields read before
       * the error stay in this builder, and the underlying IOException, if any, is rethrown
       * unwrapped.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        com.garmin.health.licensing.LicenseProto.License parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          parsedMessage = (com.garmin.health.licensing.LicenseProto.License) e.getUnfinishedMessage();
          throw e.unwrapIOException();
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Ownership bits for the three lists (0x1 field 1, 0x2 field 4, 0x4 field 5). A set bit
       * means the list is a private ArrayList this builder may mutate; a clear bit means it may be
       * shared, as the empty list or a list held by a message, and must be copied before writing.
       */
      private int bitField0_;

      private java.util.List<java.lang.Integer> enabledFeatures_ = java.util.Collections.emptyList();
      /**
       * Copy-on-write step each mutator runs first: copies the current contents into a new
       * ArrayList once, then sets the bit so later mutations reuse that list.
       */
      private void ensureEnabledFeaturesIsMutable() {
        if (!((bitField0_ & 0x00000001) != 0)) {
          enabledFeatures_ = new java.util.ArrayList<java.lang.Integer>(enabledFeatures_);
          bitField0_ |= 0x00000001;
         }
      }
      /**
       * <code>repeated .Feature enabled_features = 1;</code>
       */
      public java.util.List<com.garmin.health.licensing.LicenseProto.Feature> getEnabledFeaturesList() {
        return new com.google.protobuf.Internal.ListAdapter<
            java.lang.Integer, com.garmin.health.licensing.LicenseProto.Feature>(enabledFeatures_, enabledFeatures_converter_);
      }
      /**
       * <code>repeated .Feature enabled_features = 1;</code>
       */
      public int getEnabledFeaturesCount() {
        return enabledFeatures_.size();
      }
      /**
       * <code>repeated .Feature enabled_features = 1;</code>
       */
      public com.garmin.health.licensing.LicenseProto.Feature getEnabledFeatures(int index) {
        return enabledFeatures_converter_.convert(enabledFeatures_.get(index));
      }
      /**
       * <code>repeated .Feature enabled_features = 1;</code>
       */
      public Builder setEnabledFeatures(
          int index, com.garmin.health.licensing.LicenseProto.Feature value) {
        // Null is refused at once, and UNRECOGNIZED fails in getNumber before set runs, so a
        // failed call leaves the list contents unchanged.
        if (value == null) {
          throw new NullPointerException();
        }
        ensureEnabledFeaturesIsMutable();
        // Stores the number, not the constant; an index outside 0 to size-1 throws
        // IndexOutOfBoundsException.
        enabledFeatures_.set(index, value.getNumber());
        onChanged();
        return this;
      }
      /**
       * <code>repeated .Feature enabled_features = 1;</code>
       */
      public Builder addEnabledFeatures(com.garmin.health.licensing.LicenseProto.Feature value) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureEnabledFeaturesIsMutable();
        // Appends the constant's wire number; UNRECOGNIZED throws from getNumber before anything
        // is added.
        enabledFeatures_.add(value.getNumber());
        onChanged();
        return this;
      }
      /**
       * <code>repeated .Feature enabled_features = 1;</code>
       */
      public Builder addAllEnabledFeatures(
          java.lang.Iterable<? extends com.garmin.health.licensing.LicenseProto.Feature> values) {
        // Adds in iteration order; a null element or UNRECOGNIZED stops the loop with an exception
        // after earlier elements were already added, and onChanged is then not called.
        ensureEnabledFeaturesIsMutable();
        for (com.garmin.health.licensing.LicenseProto.Feature value : values) {
          enabledFeatures_.add(value.getNumber());
        }
        onChanged();
        return this;
      }
      /**
       * <code>repeated .Feature enabled_features = 1;</code>
       */
      public Builder clearEnabledFeatures() {
        // Drops the list by swapping in the shared empty list instead of clearing it in place,
        // leaving any list a built message holds intact.
        enabledFeatures_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000001);
        onChanged();
        return this;
      }
      /**
       * <code>repeated .Feature enabled_features = 1;</code>
       */
      public java.util.List<java.lang.Integer>
      getEnabledFeaturesValueList() {
        // Returns an unmodifiable wrapper over the builder's current list, whereas License returns
        // its stored list directly.
        return java.util.Collections.unmodifiableList(enabledFeatures_);
      }
      /**
       * <code>repeated .Feature enabled_features = 1;</code>
       */
      public int getEnabledFeaturesValue(int index) {
        return enabledFeatures_.get(index);
      }
      /**
       * <code>repeated .Feature enabled_features = 1;</code>
       */
      public Builder setEnabledFeaturesValue(
          int index, int value) {
        // Raw setters take any int without checking it against Feature, so numbers unknown here
        // can be stored, are written as they are, and read back as UNRECOGNIZED through the typed
        // getters.
        ensureEnabledFeaturesIsMutable();
        enabledFeatures_.set(index, value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated .Feature enabled_features = 1;</code>
       */
      public Builder addEnabledFeaturesValue(int value) {
        ensureEnabledFeaturesIsMutable();
        // Appends the raw number unchecked; for example 99 is kept and later reads as
        // UNRECOGNIZED.
        enabledFeatures_.add(value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated .Feature enabled_features = 1;</code>
       */
      public Builder addAllEnabledFeaturesValue(
          java.lang.Iterable<java.lang.Integer> values) {
        // Unboxes each element, so a null Integer throws NullPointerException after earlier values
        // were added.
        ensureEnabledFeaturesIsMutable();
        for (int value : values) {
          enabledFeatures_.add(value);
        }
        onChanged();
        return this;
      }

      /**
       * Starts as the EMPTY ByteString, matching the message default.
       */
      private com.google.protobuf.ByteString signature_ = com.google.protobuf.ByteString.EMPTY;
      /**
       * <code>bytes signature = 2;</code>
       */
      public com.google.protobuf.ByteString getSignature() {
        return signature_;
      }
      /**
       * <code>bytes signature = 2;</code>
       */
      public Builder setSignature(com.google.protobuf.ByteString value) {
        // Null is rejected; clearSignature is the way back to the default.
        if (value == null) {
    throw new NullPointerException();
  }
  
        signature_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>bytes signature = 2;</code>
       */
      public Builder clearSignature() {
        
        // Takes the default from the default instance, which is the EMPTY ByteString.
        signature_ = getDefaultInstance().getSignature();
        onChanged();
        return this;
      }

      /**
       * Defaults to 0, the value writeTo omits.
       */
      private long expiration_ ;
      /**
       * <code>int64 expiration = 3;</code>
       */
      public long getExpiration() {
        return expiration_;
      }
      /**
       * <code>int64 expiration = 3;</code>
       */
      public Builder setExpiration(long value) {
        
        // Any long is accepted, including negatives and 0; a value of 0 is treated as unset when
        // serialized.
        expiration_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>int64 expiration = 3;</code>
       */
      public Builder clearExpiration() {
        
        // Back to 0, which is indistinguishable on the wire from never having been set.
        expiration_ = 0L;
        onChanged();
        return this;
      }

      /**
       * Field-4 list, owned under bit 0x2 with the same copy-on-write rules as field 1.
       */
      private java.util.List<java.lang.Integer> enabledRealTimeFeatures_ = java.util.Collections.emptyList();
      private void ensureEnabledRealTimeFeaturesIsMutable() {
        if (!((bitField0_ & 0x00000002) != 0)) {
          enabledRealTimeFeatures_ = new java.util.ArrayList<java.lang.Integer>(enabledRealTimeFeatures_);
          bitField0_ |= 0x00000002;
         }
      }
      /**
       * <code>repeated .RealTimeFeature enabled_real_time_features = 4;</code>
       */
      public java.util.List<com.garmin.health.licensing.LicenseProto.RealTimeFeature> getEnabledRealTimeFeaturesList() {
        return new com.google.protobuf.Internal.ListAdapter<
            java.lang.Integer, com.garmin.health.licensing.LicenseProto.RealTimeFeature>(enabledRealTimeFeatures_, enabledRealTimeFeatures_converter_);
      }
      /**
       * <code>repeated .RealTimeFeature enabled_real_time_features = 4;</code>
       */
      public int getEnabledRealTimeFeaturesCount() {
        return enabledRealTimeFeatures_.size();
      }
      /**
       * <code>repeated .RealTimeFeature enabled_real_time_features = 4;</code>
       */
      public com.garmin.health.licensing.LicenseProto.RealTimeFeature getEnabledRealTimeFeatures(int index) {
        return enabledRealTimeFeatures_converter_.convert(enabledRealTimeFeatures_.get(index));
      }
      /**
       * <code>repeated .RealTimeFeature enabled_real_time_features = 4;</code>
       */
      public Builder setEnabledRealTimeFeatures(
          int index, com.garmin.health.licensing.LicenseProto.RealTimeFeature value) {
        // Same checks as setEnabledFeatures, with numbers taken from RealTimeFeature.
        if (value == null) {
          throw new NullPointerException();
        }
        ensureEnabledRealTimeFeaturesIsMutable();
        enabledRealTimeFeatures_.set(index, value.getNumber());
        onChanged();
        return this;
      }
      /**
       * <code>repeated .RealTimeFeature enabled_real_time_features = 4;</code>
       */
      public Builder addEnabledRealTimeFeatures(com.garmin.health.licensing.LicenseProto.RealTimeFeature value) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureEnabledRealTimeFeaturesIsMutable();
        // Stores the real-time constant's wire number; UNRECOGNIZED throws before any change.
        enabledRealTimeFeatures_.add(value.getNumber());
        onChanged();
        return this;
      }
      /**
       * <code>repeated .RealTimeFeature enabled_real_time_features = 4;</code>
       */
      public Builder addAllEnabledRealTimeFeatures(
          java.lang.Iterable<? extends com.garmin.health.licensing.LicenseProto.RealTimeFeature> values) {
        // As with addAllEnabledFeatures, elements before a null or UNRECOGNIZED entry stay added.
        ensureEnabledRealTimeFeaturesIsMutable();
        for (com.garmin.health.licensing.LicenseProto.RealTimeFeature value : values) {
          enabledRealTimeFeatures_.add(value.getNumber());
        }
        onChanged();
        return this;
      }
      /**
       * <code>repeated .RealTimeFeature enabled_real_time_features = 4;</code>
       */
      public Builder clearEnabledRealTimeFeatures() {
        // Swaps in the shared empty list and clears bit 0x2 so the next add copies.
        enabledRealTimeFeatures_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000002);
        onChanged();
        return this;
      }
      /**
       * <code>repeated .RealTimeFeature enabled_real_time_features = 4;</code>
       */
      public java.util.List<java.lang.Integer>
      getEnabledRealTimeFeaturesValueList() {
        // Unmodifiable wrapper over the builder's field-4 list.
        return java.util.Collections.unmodifiableList(enabledRealTimeFeatures_);
      }
      /**
       * <code>repeated .RealTimeFeature enabled_real_time_features = 4;</code>
       */
      public int getEnabledRealTimeFeaturesValue(int index) {
        return enabledRealTimeFeatures_.get(index);
      }
      /**
       * <code>repeated .RealTimeFeature enabled_real_time_features = 4;</code>
       */
      public Builder setEnabledRealTimeFeaturesValue(
          int index, int value) {
        // Unchecked raw number; 12 is stored and later reads as UNRECOGNIZED because
        // RealTimeFeature stops at 11.
        ensureEnabledRealTimeFeaturesIsMutable();
        enabledRealTimeFeatures_.set(index, value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated .RealTimeFeature enabled_real_time_features = 4;</code>
       */
      public Builder addEnabledRealTimeFeaturesValue(int value) {
        ensureEnabledRealTimeFeaturesIsMutable();
        enabledRealTimeFeatures_.add(value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated .RealTimeFeature enabled_real_time_features = 4;</code>
       */
      public Builder addAllEnabledRealTimeFeaturesValue(
          java.lang.Iterable<java.lang.Integer> values) {
        // Appends each unboxed value in order; a null element throws after earlier ones were
        // added.
        ensureEnabledRealTimeFeaturesIsMutable();
        for (int value : values) {
          enabledRealTimeFeatures_.add(value);
        }
        onChanged();
        return this;
      }

      /**
       * Field-5 list, owned under bit 0x4 with the same copy-on-write rules.
       */
      private java.util.List<java.lang.Integer> enabledLoggingFeatures_ = java.util.Collections.emptyList();
      private void ensureEnabledLoggingFeaturesIsMutable() {
        if (!((bitField0_ & 0x00000004) != 0)) {
          enabledLoggingFeatures_ = new java.util.ArrayList<java.lang.Integer>(enabledLoggingFeatures_);
          bitField0_ |= 0x00000004;
         }
      }
      /**
       * <code>repeated .LoggingFeature enabled_logging_features = 5;</code>
       */
      public java.util.List<com.garmin.health.licensing.LicenseProto.LoggingFeature> getEnabledLoggingFeaturesList() {
        return new com.google.protobuf.Internal.ListAdapter<
            java.lang.Integer, com.garmin.health.licensing.LicenseProto.LoggingFeature>(enabledLoggingFeatures_, enabledLoggingFeatures_converter_);
      }
      /**
       * <code>repeated .LoggingFeature enabled_logging_features = 5;</code>
       */
      public int getEnabledLoggingFeaturesCount() {
        return enabledLoggingFeatures_.size();
      }
      /**
       * <code>repeated .LoggingFeature enabled_logging_features = 5;</code>
       */
      public com.garmin.health.licensing.LicenseProto.LoggingFeature getEnabledLoggingFeatures(int index) {
        return enabledLoggingFeatures_converter_.convert(enabledLoggingFeatures_.get(index));
      }
      /**
       * <code>repeated .LoggingFeature enabled_logging_features = 5;</code>
       */
      public Builder setEnabledLoggingFeatures(
          int index, com.garmin.health.licensing.LicenseProto.LoggingFeature value) {
        // Rejects null and UNRECOGNIZED before the contents change.
        if (value == null) {
          throw new NullPointerException();
        }
        ensureEnabledLoggingFeaturesIsMutable();
        enabledLoggingFeatures_.set(index, value.getNumber());
        onChanged();
        return this;
      }
      /**
       * <code>repeated .LoggingFeature enabled_logging_features = 5;</code>
       */
      public Builder addEnabledLoggingFeatures(com.garmin.health.licensing.LicenseProto.LoggingFeature value) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureEnabledLoggingFeaturesIsMutable();
        // Stores the logging constant's wire number after the ownership copy.
        enabledLoggingFeatures_.add(value.getNumber());
        onChanged();
        return this;
      }
      /**
       * <code>repeated .LoggingFeature enabled_logging_features = 5;</code>
       */
      public Builder addAllEnabledLoggingFeatures(
          java.lang.Iterable<? extends com.garmin.health.licensing.LicenseProto.LoggingFeature> values) {
        // Elements before a null or UNRECOGNIZED entry remain added when the loop throws.
        ensureEnabledLoggingFeaturesIsMutable();
        for (com.garmin.health.licensing.LicenseProto.LoggingFeature value : values) {
          enabledLoggingFeatures_.add(value.getNumber());
        }
        onChanged();
        return this;
      }
      /**
       * <code>repeated .LoggingFeature enabled_logging_features = 5;</code>
       */
      public Builder clearEnabledLoggingFeatures() {
        // Swaps in the shared empty list and clears bit 0x4 so the next add copies.
        enabledLoggingFeatures_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000004);
        onChanged();
        return this;
      }
      /**
       * <code>repeated .LoggingFeature enabled_logging_features = 5;</code>
       */
      public java.util.List<java.lang.Integer>
      getEnabledLoggingFeaturesValueList() {
        // Unmodifiable wrapper over the builder's field-5 list.
        return java.util.Collections.unmodifiableList(enabledLoggingFeatures_);
      }
      /**
       * <code>repeated .LoggingFeature enabled_logging_features = 5;</code>
       */
      public int getEnabledLoggingFeaturesValue(int index) {
        return enabledLoggingFeatures_.get(index);
      }
      /**
       * <code>repeated .LoggingFeature enabled_logging_features = 5;</code>
       */
      public Builder setEnabledLoggingFeaturesValue(
          int index, int value) {
        // Unchecked; 13 is stored and reads back as UNRECOGNIZED, since LoggingFeature ends at 12.
        ensureEnabledLoggingFeaturesIsMutable();
        enabledLoggingFeatures_.set(index, value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated .LoggingFeature enabled_logging_features = 5;</code>
       */
      public Builder addEnabledLoggingFeaturesValue(int value) {
        ensureEnabledLoggingFeaturesIsMutable();
        enabledLoggingFeatures_.add(value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated .LoggingFeature enabled_logging_features = 5;</code>
       */
      public Builder addAllEnabledLoggingFeaturesValue(
          java.lang.Iterable<java.lang.Integer> values) {
        // Appends each unboxed value in order.
        ensureEnabledLoggingFeaturesIsMutable();
        for (int value : values) {
          enabledLoggingFeatures_.add(value);
        }
        onChanged();
        return this;
      }
      /**
       * setUnknownFields replaces the unknown fields and mergeUnknownFields combines them; both
       * only narrow the base return type.
       */
      public final Builder setUnknownFields(
          final com.google.protobuf.UnknownFieldSet unknownFields) {
        return super.setUnknownFields(unknownFields);
      }

      public final Builder mergeUnknownFields(
          final com.google.protobuf.UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }
    }

    /**
     * Shared empty License returned by getDefaultInstance; newBuilder starts from it and mergeFrom
     * treats it as a source with nothing to merge.
     */
    private static final com.garmin.health.licensing.LicenseProto.License DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new com.garmin.health.licensing.LicenseProto.License();
    }

    public static com.garmin.health.licensing.LicenseProto.License getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Single shared parser; its parsePartialFrom runs the reading constructor, and the parseFrom
     * helpers on License all go through it.
     */
    private static final com.google.protobuf.Parser<License>
        PARSER = new com.google.protobuf.AbstractParser<License>() {
      public License parsePartialFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        // Construction is the parse: the constructor reads the stream into the new instance and
        // attaches itself to any exception it throws.
        return new License(input, extensionRegistry);
      }
    };

    /**
     * Public access to the same parser for the runtime's generic parsing APIs.
     */
    public static com.google.protobuf.Parser<License> parser() {
      return PARSER;
    }

    @java.lang.Override
    public com.google.protobuf.Parser<License> getParserForType() {
      return PARSER;
    }

    public com.garmin.health.licensing.LicenseProto.License getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }

  /**
   * Returns the file descriptor assigned by the static block; each enum's getDescriptor and the
   * License descriptor are taken from it.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return fileDescriptor;
  }
}
