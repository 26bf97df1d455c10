package com.garmin.health.customlog;

/**
 * A logged enhanced BBI value as the app sees it.
 */
public class LoggedEnhancedBBIData {
}
