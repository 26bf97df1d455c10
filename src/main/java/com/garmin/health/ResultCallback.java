/*
 * Single-method callback through which an OperationResult reaches its receiver.
 */
package com.garmin.health;

public interface ResultCallback {

    void onResult(final OperationResult result);

}
