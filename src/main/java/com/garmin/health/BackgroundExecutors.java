package com.garmin.health;

import com.google.common.util.concurrent.FutureCallback;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's shared background executor.
 */
public final class BackgroundExecutors {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "garmin-health-background");
        thread.setDaemon(true);
        return thread;
    });

    private BackgroundExecutors() {
    }

    public static Executor executor() {
        return EXECUTOR;
    }

    /**
     * A future callback that only needs the result; a failure is logged.
     */
    @FunctionalInterface
    public interface ResultCallback<T> extends FutureCallback<T> {
        @Override
        default void onFailure(Throwable t) {
            Logger2.getLogger(BackgroundExecutors.class).error("Background task failed", t);
        }
    }
}
