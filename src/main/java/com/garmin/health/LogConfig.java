package com.garmin.health;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import ch.qos.logback.classic.Level;

/**
 * How {@link AppLogger} sets up logging: where the SDK's log goes (logcat, a rolling file, or
 * both), the file loggers of their own, and how the files roll.
 */
public class LogConfig {
    public enum LogType {
        LOG_TYPE_LOGCAT_AND_FILE,
        LOG_TYPE_LOGCAT,
        LOG_TYPE_FILE
    }

    private final LogType logType;
    private final String logDirectory;
    private final Collection<LogTarget> fileLoggers;

    /**
     * @param logDirectory the folder of the log files, or null for "logs" in the app's files
     *                     folder
     * @param fileLoggers  the loggers with files of their own
     */
    public LogConfig(LogType logType, String logDirectory, Collection<LogTarget> fileLoggers) {
        this.logType = logType;
        this.logDirectory = logDirectory;
        this.fileLoggers = Collections.synchronizedList(new ArrayList<>(fileLoggers));
    }

    public LogType logType() {
        return logType;
    }

    public String logDirectory() {
        return logDirectory;
    }

    /**
     * The loggers with files of their own; changes to it are made while holding it.
     */
    public Collection<LogTarget> fileLoggers() {
        return fileLoggers;
    }

    public Level logLevel() {
        return Level.DEBUG;
    }

    public String logcatPattern() {
        return "%msg";
    }

    public String filePattern() {
        return "%d{yyyy-MM-dd HH:mm:ss.SSS} [%thread] %-5level %logger - %msg%n";
    }

    /**
     * @return the size past which a log file is archived, such as "5MB"
     */
    public String maxFileSize() {
        return "5MB";
    }

    /**
     * @return the number of archives kept of each log file
     */
    public int maxFileIndex() {
        return 3;
    }

    public boolean compressLogs() {
        return true;
    }

    public boolean lazyInit() {
        return true;
    }

    public boolean clearLogsOnInit() {
        return false;
    }

    /**
     * @return how many times, 100 ms apart, set-up waits for the logging framework to be ready
     */
    public int initRetries() {
        return 10;
    }
}
