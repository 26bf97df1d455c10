package com.garmin.health;

import android.content.Context;
import android.util.Log;

import com.garmin.health.internal.InitArgs;

import java.util.Collections;

/**
 * The SDK's logger. Writes to Android's log under the simple name of the class it was made for;
 * messages with arguments are built with String.format.
 */
public final class Logger2 {
    private final String tag;

    private Logger2(String tag) {
        this.tag = tag;
    }

    /**
     * Sets up the SDK's logging ({@link AppLogger}): logcat, and a rolling file under "logs" in
     * the app's files folder.
     */
    public static void configure(Context context, InitArgs initArgs) {
        AppLogger.Companion.init(context, new LogConfig(LogConfig.LogType.LOG_TYPE_LOGCAT_AND_FILE, null,
                Collections.emptyList()));
    }

    public static Logger2 getLogger(Class<?> type) {
        return new Logger2(type.getSimpleName());
    }

    public void debug(String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public void info(String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public void warn(String format, Object... args) {
        Log.w(tag, format(format, args));
    }

    public void error(String message) {
        Log.e(tag, message);
    }

    public void error(String message, Throwable error) {
        Log.e(tag, message, error);
    }

    public void error(String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    public void exception(String format, Throwable error, Object... args) {
        Log.e(tag, format(format, args), error);
    }

    public void d(String message) {
        Log.d(tag, message);
    }

    public void debugFormat(String format, Object... args) {
        debug(format, args);
    }

    public void errorFormat(String format, Throwable error, Object... args) {
        Log.e(tag, format(format, args), error);
    }

    private static String format(String format, Object[] args) {
        return args == null || args.length == 0 ? format : String.format(format, args);
    }
}
