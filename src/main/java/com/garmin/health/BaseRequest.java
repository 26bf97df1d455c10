package com.garmin.health;

/**
 * A command a device sends over the notification protocol.
 */
public abstract class BaseRequest {
    public final AncsProtocol.CommandId commandId;

    protected BaseRequest(AncsProtocol.CommandId commandId) {
        this.commandId = commandId;
    }

    protected abstract int getEncodedLength();

    public abstract void logDetails();

    public abstract byte[] toBytes();
}
