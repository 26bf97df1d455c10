/*
 * Configures Logback on Android from a LogConfig: init resets the LoggerContext, attaches a Logcat
 * appender and/or a rolling "app" file appender to the root logger, then rebuilds every file
 * logger recorded in config.fileLoggers(). setupLogger gives a named logger its own
 * RollingFileAppender, named "file:<logger name>" and writing "<dir><normalized name>.log", and
 * records the LogTarget so a later init can recreate it. Names containing "#" are derived loggers:
 * normalizeFileName maps them to the base name's file, and getLogger lets them reuse the base
 * logger's appender. Methods that touch the factory wait briefly on a latch that init releases, so
 * init should run first; removeLogger undoes setupLogger and can delete the file with its rotated
 * copies.
 */
package com.garmin.health

import android.content.Context
import android.util.Log
import ch.qos.logback.classic.Logger
import ch.qos.logback.classic.LoggerContext
import ch.qos.logback.classic.android.LogcatAppender
import ch.qos.logback.classic.encoder.PatternLayoutEncoder
import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.Appender
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy
import ch.qos.logback.core.rolling.RollingFileAppender
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy
import ch.qos.logback.core.util.FileSize
import org.slf4j.LoggerFactory
import java.io.File
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class AppLogger {
    companion object {
        private const val LOGCAT_TAG = "logcat"
        /**
         * Set by init and used by resolveLogDir as the default parent of the logs folder; reading
         * it before init throws UninitializedPropertyAccessException.
         */
        private lateinit var filesDirPath: String

        /**
         * Log appender configuration.
         */
        private lateinit var config: LogConfig

        /**
         * Serves only as a monitor object guarding the additions to and removals from
         * config.fileLoggers() in setupLogger.
         */
        private val LOCK = byteArrayOf(0)

        /**
         * Starts at count 1 and is released once at the end of init; awaitInit waits on it.
         */
        private val initLatch = CountDownLatch(1)

        const val LOGS_DIR = "logs"

        /**
         * Initializes logging framework, call this method only once. Must be called before any logging framework call.
         */
        @Synchronized
        fun init(appContext: Context, loggerConfig: LogConfig) {
            // These are stored before anything else because configureAppenders, createFileAppender
            // and resolveLogDir all read them.
            filesDirPath = appContext.filesDir.absolutePath
            config = loggerConfig

            // Only filesDir/logs is wiped, even when config.logDirectory() points elsewhere; this
            // runs before the appenders are created, so the new files start fresh.
            if (config.clearLogsOnInit()) {
                // delete all existing logs on disk
                val logsDir = File(appContext.filesDir, LOGS_DIR)
                if (logsDir.exists() && logsDir.isDirectory) {
                    logsDir.deleteRecursively()
                }
            }

            // The lock is held on the LoggerFactory::class object for the whole
            // poll-and-reconfigure step.
            synchronized(LoggerFactory::class) {
                // Wait for LoggerContext to be injected before configuring logging
                var retries = config.initRetries()
                // The factory is checked before the counter, so no sleep happens when the context
                // is already there; with initRetries() = 3 the loop sleeps at most three times,
                // about 300 ms.
                while (LoggerFactory.getILoggerFactory() !is LoggerContext && retries-- > 0) {
                    Thread.sleep(100)
                }
                
                try {
                    // If the factory still is not a LoggerContext after the retries, this cast
                    // throws the ClassCastException caught below; reset() clears the existing
                    // appenders before configureAppenders rebuilds them.
                    val lc = LoggerFactory.getILoggerFactory() as LoggerContext
                    lc.reset()
                    configureAppenders(lc)
                } catch (e: IllegalStateException) {
                    // LoggerContext is not available
                    Log.e("Glogger", "Failed to initialize logging framework")
                } catch (e: ClassCastException) {
                    // Log context is not available
                    Log.e("Glogger", "Failed to get LoggerContext during initialization")
                }
            }
            // The latch is released on success and after either caught failure, so awaitInit stops
            // blocking once this line has run.
            initLatch.countDown()
        }

        /**
         * Get the current logger configuration.
         */
        @Synchronized
        fun getConfig(): LogConfig {
            return config
        }

        /**
         * LoggerContext.exists returns the logger or null without creating one, unlike
         * LoggerFactory.getLogger, so a probe here leaves no new logger behind.
         */
        fun loggerExists(name: String): Boolean {
            awaitInit()
            val lc = LoggerFactory.getILoggerFactory() as LoggerContext
            return lc.exists(name) != null
        }

        /**
         * Each call builds a new appender with its own encoders: the message layout comes from
         * config.logcatPattern(), and the Logcat tag is the logger name shortened by
         * "%logger{32}". Naming it LOGCAT_TAG lets setupLogger find the root's instance.
         */
        private fun createLogcatAppender(lc: LoggerContext): LogcatAppender {
            val encoder = PatternLayoutEncoder().apply {
                context = lc
                pattern = config.logcatPattern()
                start()
            }

            val encoderTag = PatternLayoutEncoder().apply {
                context = lc
                pattern = "%logger{32}"
                start()
            }

            return LogcatAppender().apply {
                context = lc
                setEncoder(encoder)
                setTagEncoder(encoderTag)
                name = LOGCAT_TAG
                start()
            }
        }

        /**
         * Uses the given context when it is non-null; otherwise it casts the factory, which throws
         * ClassCastException if Logback is not bound.
         */
        fun getRootLogger(lc: LoggerContext? = null): Logger {
            return lc?.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME)
                ?: (LoggerFactory.getILoggerFactory() as LoggerContext).getLogger(
                    org.slf4j.Logger.ROOT_LOGGER_NAME
                )
        }

        /**
         * For a name like "sync#42", the base "sync" is looked up. If the derived logger already
         * has its own "file:sync#42" rolling appender, it is returned. Otherwise it receives the
         * base's "file:sync" appender instance, so both write one file. Names without "#", and
         * bases without a rolling appender, fall through to a plain factory lookup.
         */
        @JvmStatic
        fun getLogger(name: String): Logger {
            awaitInit()
            
            // Check if base logger has FileAppender
            if (name.contains("#")) {
                // Only the part before the first "#" counts, so "a#b#c" has base "a".
                val baseName = name.substring(0, name.indexOf("#"))
                if (loggerExists(baseName)) {
                    val baseLogger = LoggerFactory.getLogger(baseName) as Logger
                    val savedFileAppender = baseLogger.getAppender("file:$baseName")
                    // Base logger has a FileAppender, so the derived logger should have one too
                    val needsNewFileAppender =
                        savedFileAppender != null && savedFileAppender is RollingFileAppender<*>

                    // Check if derived logger already exists with its own FileAppender
                    if (loggerExists(name)) {
                        val logger = LoggerFactory.getLogger(name) as Logger
                        val fileAppender = logger.getAppender("file:$name")
                        if (fileAppender != null && fileAppender is RollingFileAppender<*>) {
                            return logger
                        }
                    }

                    // Give the derived logger the base logger's file
                    if (needsNewFileAppender) {
                        // The cast reuses the instance whose type was checked above, so the
                        // derived logger gets the same appender object, not a copy.
                        @Suppress("UNCHECKED_CAST")
                        val appender = savedFileAppender as RollingFileAppender<ILoggingEvent>
                        // Logback lets only one appender write a file, so the derived logger
                        // writes the base's "sync.log" through the base's appender.
                        val logger = LoggerFactory.getLogger(name) as Logger
                        logger.addAppender(appender)
                        return logger
                    }
                }
            }
            
            // Fallback: retrieve logger from factory
            return LoggerFactory.getLogger(name) as Logger
        }

        /**
         * Remove the logger from Logback `LoggerContext`.
         * @param name logger name to remove
         * @param removeFile should it remove the backing log file
         */
        fun removeLogger(name: String, removeFile: Boolean = false) {
            // Guarded by loggerExists so that removing an unknown name creates nothing.
            if (loggerExists(name)) {
                val logger = LoggerFactory.getLogger(name) as Logger
                
                // Get the file appender
                val fileAppender = logger.getAppender("file:$name")
                var logFilePath: String? = null
                
                // The `is` check also covers a missing appender (null), leaving logFilePath null
                // and skipping the file deletion below.
                if (fileAppender is RollingFileAppender<*>) {
                    // Detach and stop the appender
                    fileAppender.stop()
                    logger.detachAppender("file:$name")
                    logFilePath = fileAppender.file
                    
                    // Remove from tracking
                    synchronized(config.fileLoggers()) {
                        // Rebuilds the tracked entry from the name and the file's directory, e.g.
                        // "/d/logs/sync.log" gives the path "/d/logs"; removal depends on
                        // LogTarget's equality.
                        config.fileLoggers().remove(LogTarget(name, logFilePath!!.substring(0, logFilePath.lastIndexOf("/"))))
                    }
                }
                
                // Remove all child loggers (those with # in their name that start with this logger name)
                if (!name.contains("#")) {
                    // Children "name#…" are removed recursively with removeFile left false, so
                    // only the base call deletes files.
                    val lc = LoggerFactory.getILoggerFactory() as LoggerContext
                    lc.loggerList
                        .filter { it.name.startsWith("$name#") }
                        .forEach { removeLogger(it.name) }
                }
                
                // Delete file if requested
                if (removeFile && logFilePath != null) {
                    // Delete main log file
                    val mainFile = File(logFilePath)
                    // The active file is deleted first; the rotated copies are handled below.
                    if (mainFile.exists()) {
                        mainFile.delete()
                    }
                    
                    // Delete rotated files (.1.log, .2.log, etc. or .1.gz, .2.gz, etc.)
                    val maxIndex = config.maxFileIndex()
                    // Both the ".log" and ".gz" forms are tried for every index, because
                    // config.compressLogs() decides which form rollover wrote; e.g. ".../sync.log"
                    // with maxFileIndex 2 checks sync.1.log, sync.1.gz, sync.2.log and sync.2.gz.
                    for (i in 1..maxIndex) {
                        val rotatedLogFile = logFilePath.substring(0, logFilePath.lastIndexOf(".")) + "." + i + ".log"
                        val rotatedGzFile = logFilePath.substring(0, logFilePath.lastIndexOf(".")) + "." + i + ".gz"
                        
                        val rotatedLogFileRef = File(rotatedLogFile)
                        if (rotatedLogFileRef.exists()) {
                            rotatedLogFileRef.delete()
                        }
                        
                        val rotatedGzFileRef = File(rotatedGzFile)
                        if (rotatedGzFileRef.exists()) {
                            rotatedGzFileRef.delete()
                        }
                    }
                }
            }
        }

        /**
         * The Logcat appender is created for LOGCAT and LOGCAT_AND_FILE, and the root file
         * appender for FILE and LOGCAT_AND_FILE. The root file is "app" in the default directory,
         * e.g. "<filesDir>/logs/app.log".
         */
        private fun configureAppenders(lc: LoggerContext) {
            val logCatAppender = when (config.logType()) {
                LogConfig.LogType.LOG_TYPE_LOGCAT_AND_FILE,
                LogConfig.LogType.LOG_TYPE_LOGCAT -> createLogcatAppender(lc)
                else -> null
            }

            val fileAppender = when (config.logType()) {
                LogConfig.LogType.LOG_TYPE_LOGCAT_AND_FILE,
                LogConfig.LogType.LOG_TYPE_FILE -> createFileAppender(lc, "app", "")
                else -> null
            }

            val rootLogger = getRootLogger(lc)

            // The root level applies to every logger that has no level of its own.
            rootLogger.level = config.logLevel()

            logCatAppender?.let {
                rootLogger.addAppender(it)
            }

            fileAppender?.let {
                rootLogger.addAppender(it)
            }

            // overrideCheck = true makes setupLogger build the appender without adding the entry
            // to the very list being iterated.
            config.fileLoggers().forEach {
                setupLogger(it, overrideCheck = true)
            }
        }

        /**
         * Get the log folder (appends "/" to the end if not present)
         */
        private fun resolveLogDir(filePath: String): String {
            // Examples: "/x/y" gives "/x/y/"; "" with logDirectory() = "/ext" gives "/ext/"; ""
            // with no logDirectory() gives "<filesDir>/logs/".
            val logPath: String
            if (filePath.isNotEmpty()) {
                logPath = if (filePath.endsWith("/")) {
                    filePath
                } else {
                    "$filePath/"
                }
            } else {
                logPath = config.logDirectory()?.let {
                    "${it}/"
                } ?: "$filesDirPath/$LOGS_DIR/"
            }

            return logPath
        }

        /**
         * Waits at most 500 ms and returns whether or not init has run; the await result and any
         * exception are ignored.
         */
        private fun awaitInit() {
            try {
                initLatch.await(500, TimeUnit.MILLISECONDS)
            } catch (e: Throwable) {
                // Ignore
            }
        }

        /**
         * Create the logger with Android Logcat appender.
         */
        fun createLogger(name: String, additivity: Boolean = true): Logger {
            // Each call attaches a newly built Logcat appender, alongside any appenders the logger
            // already has.
            val logger = getLogger(name)

            val lc = LoggerFactory.getILoggerFactory() as LoggerContext

            val logCatAppender = createLogcatAppender(lc)
            logger.addAppender(logCatAppender)
            logger.isAdditive = additivity
            return logger
        }

        /**
         * Create the file logger described by [logger]. If [overrideCheck] is true, the file appender is created even
         * when the logger is already registered in the configuration, and the logger is not registered again.
         */
        @Synchronized
        fun setupLogger(
            logger: LogTarget,
            overrideCheck: Boolean = false,
            additivity: Boolean = true
        ): Logger {
            // updatePath changes the caller's LogTarget, so the entry stored below holds the
            // resolved directory with its trailing "/".
            logger.updatePath(resolveLogDir(logger.path()))

            // The normalized name picks the file, so "Sync#2" writes "sync.log".
            val normalizedLoggerName = normalizeFileName(logger.name())

            // Ensure logger name won't mess up with existing ones
            if (loggerExists(logger.name())) {
                val existingLogger = LoggerFactory.getLogger(logger.name()) as Logger
                val existingFileAppender = existingLogger.getAppender("file:${logger.name()}")
                
                // If the existing appender already writes the requested file, the logger is
                // returned as is, without updating its additivity.
                if (existingFileAppender != null && existingFileAppender is RollingFileAppender<*>) {
                    @Suppress("UNCHECKED_CAST")
                    val typedAppender = existingFileAppender as? RollingFileAppender<ILoggingEvent>
                    typedAppender?.let { appender ->
                        if (appender.file == "${logger.path()}${normalizedLoggerName.lowercase()}.log") {
                            return existingLogger
                        }
                        // If we wanna change file logger path let's remove old one and re-use logger name for new file logger path
                        existingLogger.info("File for logger ${logger.name()} moved to ${logger.path()}${normalizedLoggerName.lowercase()}.log")
                        existingLogger.detachAppender(existingFileAppender as Appender<ILoggingEvent>)
                        existingFileAppender.stop()

                        synchronized(LOCK) {
                            config.fileLoggers().remove(LogTarget(logger.name(), appender.file.substring(0, appender.file.lastIndexOf("/"))))
                        }
                    }
                }
            }

            // An already registered target gets only its additivity updated and no second
            // appender; contains relies on LogTarget's equality.
            if (config.fileLoggers().contains(logger) && !overrideCheck) {
                val loggerInstance = LoggerFactory.getLogger(logger.name()) as Logger
                loggerInstance.isAdditive = additivity
                return loggerInstance
            }

            val loggerInstance = LoggerFactory.getLogger(logger.name()) as Logger
            
            val lc = LoggerFactory.getILoggerFactory() as LoggerContext

            val fileLogAppender = createFileAppender(lc, logger.name(), logger.path())
            loggerInstance.isAdditive = additivity

            // During init the entries come from fileLoggers() itself, so registering them again is
            // skipped.
            if (!overrideCheck) {
                synchronized(LOCK) {
                    config.fileLoggers().add(logger)
                }
            }

            loggerInstance.addAppender(fileLogAppender)

            // A non-additive logger does not pass events up to the root, so the root's Logcat
            // appender is attached directly to keep Logcat output; in file-only mode the root has
            // none and nothing is added.
            if (!loggerInstance.isAdditive) {
                val logcatAppender = getRootLogger().getAppender(LOGCAT_TAG)

                if (logcatAppender != null) {
                    @Suppress("UNCHECKED_CAST")
                    val castedAppender = logcatAppender as? Appender<ILoggingEvent>
                    castedAppender?.let { loggerInstance.addAppender(it) }
                }
            }

            return loggerInstance
        }

        @Synchronized
        private fun createFileAppender(lc: LoggerContext, fileName: String, filePath: String): RollingFileAppender<ILoggingEvent> {
            // Example: name "Sync#2" with path "" gives the file "<filesDir>/logs/sync.log", while
            // the appender is named "file:Sync#2" from the raw name, which is what the
            // "file:$name" lookups expect.
            val normalizedFileName = normalizeFileName(fileName)
            // Set up file rolling
            val rollingFileAppender = RollingFileAppender<ILoggingEvent>().apply {
                context = lc
                // With lazy set, Logback opens the file on the first event instead of at start().
                setLazy(config.lazyInit())
                val logFilePath = "${resolveLogDir(filePath)}${normalizedFileName.lowercase()}.log"

                val file = File(logFilePath)
                
                AppLogger.getLogger("ROOT").debug(file.length().toString())
                
                setFile(logFilePath)

                name = "file:$fileName"

                encoder = with(PatternLayoutEncoder()) {
                    context = lc
                    pattern = config.filePattern()
                    start()
                    this
                }

                // Defines the maximum size of the log file after which it is archived.
                triggeringPolicy = with(SizeBasedTriggeringPolicy<ILoggingEvent>()) {
                    // When the active file grows past maxFileSize(), a rollover starts;
                    // config.maxFileSize() must be a string FileSize.valueOf accepts, such as
                    // "5MB".
                    setMaxFileSize(FileSize.valueOf(config.maxFileSize()))
                    context = lc
                    start()
                    this
                }

                // On rollover, the active file becomes index 1 and older archives shift up to
                // maxFileIndex(), where the oldest is dropped; the ".gz" pattern makes Logback
                // compress the archives.
                rollingPolicy = with(FixedWindowRollingPolicy()) {
                    context = lc
                    // The policy reads the active file name from its parent appender, so the
                    // parent must be set before start().
                    setParent(this@apply)
                    fileNamePattern = if (config.compressLogs()) {
                        "${resolveLogDir(filePath)}${normalizedFileName}.%i.gz"
                    } else {
                        "${resolveLogDir(filePath)}${normalizedFileName}.%i.log"
                    }
                    minIndex = 1
                    maxIndex = config.maxFileIndex()
                    start()
                    this
                }

                // The encoder and both policies are started before the appender itself, which
                // Logback requires.
                start()
            }

            return rollingFileAppender
        }

        /**
         * "Sync#42" gives "sync" and "App" gives "app"; Locale.ROOT keeps the case mapping
         * independent of the device language.
         */
        fun normalizeFileName(fileName: String): String {
            return if (fileName.contains("#")) {
                fileName.substring(0, fileName.indexOf("#")).lowercase(Locale.ROOT)
            } else {
                fileName.lowercase(Locale.ROOT)
            }
        }
    }
}
