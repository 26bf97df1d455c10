package com.garmin.health;

/**
 * Why an operation failed, handed to its callback.
 */
public class Failure<T> {
    private final T reason;

    public Failure(T reason) {
        this.reason = reason;
    }

    public T getReason() {
        return reason;
    }
}
