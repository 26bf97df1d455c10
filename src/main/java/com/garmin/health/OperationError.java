package com.garmin.health;

/**
 * Why a pairing operation failed.
 */
public enum OperationError {
    ABORTED,
    DISCONNECTION,
    CONNECTION_FAILURE,
    CONNECTION_TIMED_OUT,
    PASSKEY_TIMEOUT,
    RESET_FAILURE,
    SYNC_FAILURE,
    XML_DOWNLOAD_FAILURE,
    DEVICE_INFO_OBJ_NULL,
    NETWORK
}
