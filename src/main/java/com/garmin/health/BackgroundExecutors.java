package com.garmin.health;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The SDK's background threads: one shared pool for its work, and one thread for what is
 * scheduled for later.
 */
public final class BackgroundExecutors {
    private static final ListeningExecutorService EXECUTOR =
            MoreExecutors.listeningDecorator(Executors.newCachedThreadPool(daemon("gh-background")));
    private static final ScheduledExecutorService SCHEDULED =
            Executors.newSingleThreadScheduledExecutor(daemon("gh-scheduled"));

    private BackgroundExecutors() {
    }

    public static ListeningExecutorService executor() {
        return EXECUTOR;
    }

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }

    public static Executor shared() {
        return EXECUTOR;
    }

    public static Executor backgroundExecutor() {
        return EXECUTOR;
    }

    public static ScheduledExecutorService scheduledExecutor() {
        return SCHEDULED;
    }

    /**
     * Logs the failure of background work that nobody waits for.
     */
    public static void register(ListenableFuture<?> future) {
        com.google.common.util.concurrent.Futures.addCallback(future, new FailureCallback<Object>() {
            @Override
            public void onFailure(Throwable t) {
                Logger2.getLogger(BackgroundExecutors.class).error("Background work failed", t);
            }
        }, MoreExecutors.directExecutor());
    }

    /**
     * Waits for the future and returns its value.
     *
     * @throws ExecutionException when it failed
     */
    public static <T> T awaitResult(ListenableFuture<T> future) throws ExecutionException, InterruptedException {
        return future.get();
    }

    /**
     * Waits for the future, ignoring how it ended.
     */
    public static void awaitQuietly(Future<?> future) {
        try {
            future.get();
        } catch (Exception ignored) {
            // the outcome is the caller's to read from the future
        }
    }

    private static java.util.concurrent.ThreadFactory daemon(String name) {
        return runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        };
    }

    /**
     * A callback that only needs the result; failures are logged.
     */
    @FunctionalInterface
    public interface ResultCallback<T> extends FutureCallback<T> {
        @Override
        default void onFailure(Throwable t) {
            Logger2.getLogger(BackgroundExecutors.class).error("Background work failed", t);
        }
    }

    /**
     * A callback that only needs the failure.
     */
    public interface FailureCallback<V> extends FutureCallback<V> {
        @Override
        default void onSuccess(V result) {
        }
    }
}
