/*
 * Declares storage for FitFile records looked up by device id, timestamp and time range. Reads and
 * counts return their results directly, while inserts, the device-scoped deletions and loadAsync
 * return a ListenableFuture to wait on.
 */
package com.garmin.health;

import com.garmin.health.database.dtos.FitFile;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;

public interface FitFileStore {
    List<FitFile> getRecent(final long deviceId,
                            final int k);
    List<FitFile> getInRange(final long deviceId,
                             final long startTime,
                             final long endTime);
    /**
     * purgeRange is the only deletion that takes no device id, and it returns no future to wait
     * on.
     */
    void purgeRange(final long startTime,
                    final long endTime);

    int countForDevice(final long deviceId);
    int countInRange(final long deviceId,
                     final long startTime,
                     final long endTime);

    List<FitFile> getOldest(long deviceId, int k);
    int countUnsynced(final long deviceId);
    List<FitFile> getUnsynced(final long deviceId,
                              final int k);

    List<FitFile> getByTimestamp(final long timestamp);
    List<FitFile> getAll();
    List<FitFile> getByDevice(final long deviceId);
    ListenableFuture<List<FitFile>> loadAsync(final long deviceId);
    List<FitFile> getLatest(final long deviceId,
                            final int k);
    List<FitFile> queryRange(final long deviceId,
                             final long startTime,
                             final long endTime);

    ListenableFuture<Void> insert(final FitFile file);
    ListenableFuture<Void> insertAll(final List<FitFile> files);
    ListenableFuture<Void> deleteInRange(long deviceId, long startTime, long endTime);
    ListenableFuture<Void> deleteForDevice(final long deviceId);
}
