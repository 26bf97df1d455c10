package com.garmin.health

import ch.qos.logback.classic.Logger
import org.slf4j.LoggerFactory

/**
 * The SDK's logback loggers, by name.
 */
object LoggerFactory2 {
    @JvmStatic
    fun getLogger(name: String): Logger = LoggerFactory.getLogger(name) as Logger
}
