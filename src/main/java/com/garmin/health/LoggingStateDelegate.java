package com.garmin.health;

import com.garmin.health.customlog.DataSource;
import com.garmin.health.customlog.LegacyLoggingStatus;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.function.Consumer;

/**
 * Asks devices about logging their data sources, and switches it.
 */
public interface LoggingStateDelegate {
    ListenableFuture<Void> queryLoggingStatus(String macAddress, DataSource source, Consumer<LegacyLoggingStatus> callback);

    ListenableFuture<Void> setLoggingEnabled(String macAddress, DataSource source, boolean enable, Consumer<LegacyLoggingStatus> callback);

    ListenableFuture<Void> setLoggingEnabledWithInterval(String macAddress, DataSource source, boolean enable, int interval, Consumer<LegacyLoggingStatus> callback);
}
