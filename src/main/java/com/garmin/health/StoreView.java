package com.garmin.health;

import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * The stored messages of an activity file by kind, in arrival order, each kind as its typed
 * message.
 */
public class StoreView {
    /**
     * Messages that open a file after its file id: file creator (49).
     */
    private static final Set<Integer> HEADER_MESGS = Set.of(49);
    /**
     * Messages that set the device up for the activity: device settings (2), user profile (3),
     * zones target (7) and sport (12).
     */
    private static final Set<Integer> SETUP_MESGS = Set.of(2, 3, 7, 12);

    private final List<FitMessage> messages;

    StoreView(List<FitMessage> messages) {
        this.messages = messages;
    }

    private <T extends FitMessage> List<T> select(Set<Integer> mesgNums, Function<FitMessage, T> view) {
        return messages.stream().filter(message -> mesgNums.contains(message.getMesgNum()))
                .map(view).collect(Collectors.toList());
    }

    public List<ActivityRecord> getActivityRecords() {
        return select(Set.of(20), ActivityRecord::new);
    }

    public List<FileIdRecord> getFileIdRecords() {
        return select(Set.of(23), FileIdRecord::new);
    }

    public List<DeviceInfoMessage> getDeviceInfoMessages() {
        return select(Set.of(12), DeviceInfoMessage::new);
    }

    public List<LapMessage> getLapMessages() {
        return select(Set.of(19), LapMessage::new);
    }

    public List<FitMessage> getHeaderMessages() {
        return select(HEADER_MESGS, FitMessage::new);
    }

    public List<FitMessage> getSetupMessages() {
        return select(SETUP_MESGS, FitMessage::new);
    }
}
