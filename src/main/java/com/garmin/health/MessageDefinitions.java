package com.garmin.health;

import java.util.HashMap;
import java.util.Map;

/**
 * The FIT profile's message definitions by message number, and the factory of empty messages
 * built from them.
 */
public final class MessageDefinitions {
    private static final Map<Integer, FitMessage> DEFINITIONS = new HashMap<>();

    static {
        for (FitMessage definition : new FitMessage[]{
                AcuteLoadResults.DEFINITION,
                AntTimeoutLogMessage.TEMPLATE,
                BridgeInterCalibrationMessage.MESG_DEFINITION,
                FirstbeatMetadata.DEFINITION,
                SeaStateMessage.MESSAGE_TYPE,
                ActivityRecord.DEFINITION,
                FileIdRecord.DEFINITION,
                LapMessage.DEFINITION,
                ProgressEvent.DEFINITION,
                TimeInfoMessage.DEFINITION}) {
            DEFINITIONS.put(definition.getMesgNum(), definition);
        }
    }

    private MessageDefinitions() {
    }

    /**
     * A new message of the given number with no values. It carries the profile's field
     * definitions when the profile has the message.
     */
    public static FitMessage createMessage(int mesgNum) {
        FitMessage definition = DEFINITIONS.get(mesgNum);
        return definition == null ? new FitMessage("unknown", mesgNum) : definition.newMessage();
    }
}
