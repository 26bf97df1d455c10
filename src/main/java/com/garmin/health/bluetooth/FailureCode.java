package com.garmin.health.bluetooth;

/**
 * Why a connection to a device failed.
 */
public enum FailureCode {
    AUTHENTICATION_EXCEPTION,
    BLE_CONNECTION_TIMEOUT,
    BLE_CONNECTION_STATE_FAILURE,
    BLE_DISCOVER_SERVICE_FAILURE,
    BLE_NOT_AVAILABLE,
    BLE_NULL_GATT_HANDLE
}
