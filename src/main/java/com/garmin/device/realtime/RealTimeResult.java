package com.garmin.device.realtime;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One real-time update from a device. Only the part that matches the update's
 * {@link RealTimeDataType} is set; the others are null.
 */
public class RealTimeResult implements Parcelable {
    private HeartRate heartRate;
    private Stress stress;
    private Spo2 spo2;
    private HeartRateVariability heartRateVariability;
    private IntensityMinutes intensityMinutes;
    private Ascent ascent;
    private Steps steps;
    private Calories calories;
    private RealTimeAccelerometer accelerometer;
    private final RealTimeDataType type;
    private final int value;

    /**
     * Builds the result of one update; value is the reading for every type but the accelerometer.
     */
    RealTimeResult(RealTimeDataType type, int value, RealTimeAccelerometer accelerometer) {
        this.type = type;
        this.value = value;
        switch (type) {
            case HEART_RATE: heartRate = new HeartRate(value); break;
            case STRESS: stress = new Stress(value); break;
            case SPO2: spo2 = new Spo2(value); break;
            case HEART_RATE_VARIABILITY: heartRateVariability = new HeartRateVariability(value); break;
            case INTENSITY_MINUTES: intensityMinutes = new IntensityMinutes(value); break;
            case ASCENT: ascent = new Ascent(value); break;
            case STEPS: steps = new Steps(value); break;
            case CALORIES: calories = new Calories(value); break;
            case ACCELEROMETER: this.accelerometer = accelerometer; break;
            default: break;
        }
    }

    public HeartRate getHeartRate() { return heartRate; }

    public Stress getStress() { return stress; }

    public Spo2 getSpo2() { return spo2; }

    public HeartRateVariability getHeartRateVariability() { return heartRateVariability; }

    public IntensityMinutes getIntensityMinutes() { return intensityMinutes; }

    public Ascent getAscent() { return ascent; }

    public Steps getSteps() { return steps; }

    public Calories getCalories() { return calories; }

    public RealTimeAccelerometer getAccelerometer() { return accelerometer; }

    @Override public int describeContents() { return 0; }

    /**
     * Crosses the binder as its type and value, or its accelerometer samples.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type.name());
        dest.writeInt(value);
        List<AccelerometerSample> samples = accelerometer == null ? new ArrayList<>() : accelerometer.getAccelerometerSamples();
        dest.writeInt(samples.size());
        for (AccelerometerSample sample : samples) {
            dest.writeInt(sample.getX());
            dest.writeInt(sample.getY());
            dest.writeInt(sample.getZ());
        }
    }

    public static final Creator<RealTimeResult> CREATOR = new Creator<RealTimeResult>() {
        @Override public RealTimeResult createFromParcel(Parcel in) {
            RealTimeDataType type = RealTimeDataType.valueOf(in.readString());
            int value = in.readInt();
            List<AccelerometerSample> samples = new ArrayList<>();
            for (int i = in.readInt(); i > 0; i--) samples.add(new AccelerometerSample(in.readInt(), in.readInt(), in.readInt()));
            return new RealTimeResult(type, value, new RealTimeAccelerometer(samples));
        }

        @Override public RealTimeResult[] newArray(int size) { return new RealTimeResult[size]; }
    };

    /** Heart rate in beats per minute. */
    public static class HeartRate {
        private final int currentHeartRate;
        HeartRate(int currentHeartRate) { this.currentHeartRate = currentHeartRate; }
        public int getCurrentHeartRate() { return currentHeartRate; }
    }

    /** Stress score, 0 to 100. */
    public static class Stress {
        private final int stressScore;
        Stress(int stressScore) { this.stressScore = stressScore; }
        public int getStressScore() { return stressScore; }
    }

    /** Blood oxygen saturation in percent. */
    public static class Spo2 {
        private final int spo2Reading;
        Spo2(int spo2Reading) { this.spo2Reading = spo2Reading; }
        public int getSpo2Reading() { return spo2Reading; }
    }

    /** Beat-to-beat interval in milliseconds. */
    public static class HeartRateVariability {
        private final int heartRateVariability;
        HeartRateVariability(int heartRateVariability) { this.heartRateVariability = heartRateVariability; }
        public int getHeartRateVariability() { return heartRateVariability; }
    }

    /** Intensity minutes this week. */
    public static class IntensityMinutes {
        private final int totalWeeklyMinutes;
        IntensityMinutes(int totalWeeklyMinutes) { this.totalWeeklyMinutes = totalWeeklyMinutes; }
        public int getTotalWeeklyMinutes() { return totalWeeklyMinutes; }
    }

    /** Meters climbed today. */
    public static class Ascent {
        private final int currentMetersClimbed;
        Ascent(int currentMetersClimbed) { this.currentMetersClimbed = currentMetersClimbed; }
        public int getCurrentMetersClimbed() { return currentMetersClimbed; }
    }

    /** Steps today. */
    public static class Steps {
        private final int currentStepCount;
        Steps(int currentStepCount) { this.currentStepCount = currentStepCount; }
        public int getCurrentStepCount() { return currentStepCount; }
    }

    /** Calories burned today. */
    public static class Calories {
        private final int currentTotalCalories;
        Calories(int currentTotalCalories) { this.currentTotalCalories = currentTotalCalories; }
        public int getCurrentTotalCalories() { return currentTotalCalories; }
    }
}
