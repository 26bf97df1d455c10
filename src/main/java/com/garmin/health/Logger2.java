package com.garmin.health;

import android.content.Context;

import com.garmin.health.internal.InitArgs;

import java.util.Collections;

import ch.qos.logback.classic.Logger;

/**
 * The SDK's logger. Writes through {@link AppLogger}'s logger named after the simple name of the
 * class it was made for, so its lines reach the logs that AppLogger sets up; messages with
 * arguments are built with String.format.
 */
public final class Logger2 {
    private final String tag;
    private volatile Logger logger;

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

    /** AppLogger's logger for the name, found when the first line is written. */
    private Logger logger() {
        Logger found = logger;
        return found != null ? found : (logger = AppLogger.getLogger(tag));
    }

    public void debug(String format, Object... args) {
        logger().debug(format(format, args));
    }

    public void info(String format, Object... args) {
        logger().info(format(format, args));
    }

    public void warn(String format, Object... args) {
        logger().warn(format(format, args));
    }

    public void error(String message) {
        logger().error(message);
    }

    public void error(String message, Throwable error) {
        logger().error(message, error);
    }

    public void error(String format, Object... args) {
        logger().error(format(format, args));
    }

    public void exception(String format, Throwable error, Object... args) {
        logger().error(format(format, args), error);
    }

    public void d(String message) {
        logger().debug(message);
    }

    public void debugFormat(String format, Object... args) {
        debug(format, args);
    }

    public void errorFormat(String format, Throwable error, Object... args) {
        logger().error(format(format, args), error);
    }

    private static String format(String format, Object[] args) {
        return args == null || args.length == 0 ? format : String.format(format, args);
    }
}
