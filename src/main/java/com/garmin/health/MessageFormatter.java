package com.garmin.health;

import com.google.protobuf.MessageLite;

/**
 * Formats a protobuf message using the message's own toString.
 */
public class MessageFormatter {
    public static String format(MessageLite message) {
        return message.toString();
    }
}
