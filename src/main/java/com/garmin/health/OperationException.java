package com.garmin.health;

/**
 * A pairing operation failed.
 */
public class OperationException extends Exception {
    private final OperationError failureType;

    public OperationException(BaseDeviceOperation operation, OperationError failureType) {
        this(operation, failureType, null);
    }

    public OperationException(BaseDeviceOperation operation, OperationError failureType, String detail) {
        super(operation.tag + ": " + failureType + (detail == null ? "" : " (" + detail + ")"));
        this.failureType = failureType;
    }

    public OperationError getFailureType() {
        return failureType;
    }
}
