package com.garmin.health;

/**
 * The data layer as the device manager reaches it: where data logged by devices is kept.
 */
interface DataDelegate {
}
