package com.garmin.health;

import com.google.common.util.concurrent.SettableFuture;

/**
 * Told whether the foreground start of a service succeeded; settles the future it was made with.
 */
public class StartCallback {
    private final SettableFuture<Void> future;

    public StartCallback(SettableFuture<Void> future) {
        this.future = future;
    }

    public void onStarted() {
        future.set(null);
    }

    public void onFailed(Throwable error) {
        future.setException(error);
    }
}
