package com.garmin.health;

/**
 * The app's side of a transfer over USB.
 */
public interface UsbDelegate {
}
