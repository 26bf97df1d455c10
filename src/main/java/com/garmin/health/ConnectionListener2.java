package com.garmin.health;

import com.garmin.health.usb.ConnectionStateMap;

/**
 * Listens to the USB connection of Garmin units through a UsbDelegate. Each method returns whether
 * the listener handled the event.
 */
public interface ConnectionListener2 {
    /**
     * Called on registration with the units the delegate knows of.
     */
    boolean onRegistered(ConnectionStateMap connectionStates);

    /**
     * The unit was unplugged; it may come back under a new USB id.
     */
    boolean onDisconnect(long deviceId, int usbId);

    /**
     * The unit came back under a new USB id.
     */
    boolean onReconnect(long deviceId, int oldUsbId, int newUsbId);

    /**
     * The unit will not come back.
     */
    boolean onNoReconnect(long deviceId, int usbId);

    /**
     * The delegate is gone; no more events follow.
     */
    boolean onUnregistered();
}
