package com.garmin.health.usb;

/**
 * A USB transfer error with its reason.
 */
public class GarminUsbException extends Exception {
    private final UsbError reason;

    public GarminUsbException(Throwable cause, UsbError reason) {
        super(cause);
        this.reason = reason;
    }

    public GarminUsbException(String message, UsbError reason) {
        super(message);
        this.reason = reason;
    }

    public UsbError getReason() {
        return reason;
    }

    /**
     * The first GarminUsbException in the cause chain of error, error itself included, or null.
     */
    public static GarminUsbException findUsbException(Throwable error) {
        for (Throwable t = error; t != null; t = t.getCause()) {
            if (t instanceof GarminUsbException) {
                return (GarminUsbException) t;
            }
        }
        return null;
    }
}
