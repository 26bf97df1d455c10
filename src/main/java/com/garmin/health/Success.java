package com.garmin.health;

/**
 * The value of an operation that succeeded, handed to its callback.
 */
public class Success<T> {
    private final T value;

    public Success(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
