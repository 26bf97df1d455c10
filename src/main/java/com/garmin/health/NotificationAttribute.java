package com.garmin.health;

/**
 * One attribute of a notification: in a request its limits, in an answer its value too.
 */
public class NotificationAttribute {
    public final AncsProtocol.AttributeId attributeId;
    public final short maxLength;
    public final byte maxActions;
    public final byte actionFlags;
    public final Object value;

    public NotificationAttribute(AncsProtocol.AttributeId attributeId, short maxLength, byte maxActions,
                                 byte actionFlags, Object value) {
        this.attributeId = attributeId;
        this.maxLength = maxLength;
        this.maxActions = maxActions;
        this.actionFlags = actionFlags;
        this.value = value;
    }
}
