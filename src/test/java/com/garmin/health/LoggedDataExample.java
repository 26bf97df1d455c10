package com.garmin.health;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.health.bluetooth.StandInWatch;
import com.garmin.health.customlog.LegacyLoggingResult;
import com.garmin.health.customlog.LoggedAccelerometerData;
import com.garmin.health.customlog.LoggedActigraphyData;
import com.garmin.health.database.dtos.RawAccelerometerSample;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Example of the SDK's logged data and log set-up, as an app would use them: what a paired watch
 * logged, downloaded and read back as rows, the app's rows and their resampling, the watch's
 * logging configurations across processes and JSON, and the SDK's logs. The tests run each part
 * and read its results back.
 */
public class LoggedDataExample {
    public static final String MAC = StandInWatch.ADDRESS;

    /**
     * Job: logged data. Downloads what the paired watch logged, then reads the rows the SDK keeps
     * for it.
     */
    public static ListenableFuture<LegacyLoggingResult> download(DeviceManager manager, Device watch) {
        return Futures.transformAsync(watch.downloadLoggedData(), done -> {
            SettableFuture<LegacyLoggingResult> rows = SettableFuture.create();
            manager.getLoggedDataForDevice(watch.address(), 0, Long.MAX_VALUE, rows::set);
            return rows;
        }, MoreExecutors.directExecutor());
    }

    /**
     * The result's actigraphy as the app shows it.
     */
    public static List<LoggedActigraphyData> actigraphyRows(LegacyLoggingResult result) {
        return result.getActigraphyList().stream().map(LoggedActigraphyData::new).collect(Collectors.toList());
    }

    /**
     * Job: logged accelerometer. Makes the app's rows of the samples and resamples them every
     * intervalMs, leaving gaps longer than maxGapMs empty.
     */
    @SuppressWarnings("unchecked")
    public static List<LoggedAccelerometerData> accelerometerRows(List<RawAccelerometerSample> samples, int intervalMs,
                                                                  double maxGapMs) throws Exception {
        List<LoggedAccelerometerData> rows = new ArrayList<>();
        for (RawAccelerometerSample sample : samples) {
            rows.add(new LoggedAccelerometerData(MAC, sample));
        }
        return (List<LoggedAccelerometerData>) LoggedAccelerometerData.CREATOR.interpolateList(rows, intervalMs, maxGapMs);
    }

    /**
     * Job: configurations. A configuration as another process receives it.
     */
    public static <T extends Parcelable> T acrossProcesses(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /**
     * A configuration as the app saves it and reads it back.
     */
    public static <T> T throughJson(T value, Class<T> type) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(value), type);
    }

    /**
     * Job: log set-up. Sets up the SDK's logs with a file logger of the app's own, "sync", in the
     * log folder, and writes a line to it and to its per-watch logger "sync#&lt;unit id&gt;".
     */
    public static void logSync(Context context, String line) {
        AppLogger.Companion.init(context, new LogConfig(LogConfig.LogType.LOG_TYPE_LOGCAT_AND_FILE, null,
                List.of(new LogTarget("sync", ""))));
        AppLogger.getLogger("sync").info(line);
        AppLogger.getLogger("sync#3000000001").info(line);
    }
}
