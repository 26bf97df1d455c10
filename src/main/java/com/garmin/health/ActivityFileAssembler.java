/*
 * Rebuilds an activity file from a stream of FIT messages by storing each one and picking out a
 * run of timestamped records. Each onMessage stores the message in activityStore; for message
 * number 20 it checks the newest stored record, and it may keep the first message as the activity
 * message. Records are accepted while their timestamps keep rising with gaps under two days.
 * buildFile then sends the stored header and setup messages and the collected records to
 * registered listeners, with lap, session and time info built from the first and last record. With
 * no record collected, buildFile sends nothing.
 */
package com.garmin.health;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

public class ActivityFileAssembler implements FitMessageListener, ActivityFileSource {
    /**
     * Holds every message passed to onMessage; collectTimestamps and buildFile read it back
     * through getView.
     */
    private final MessageStore activityStore = new MessageStore();
    private final ArrayList<FitMessageListener> listeners = new ArrayList<>();

    /**
     * Records accepted by collectTimestamps, in arrival order with non-decreasing timestamps; the
     * first and last give the span used for lap, session and time info.
     */
    private final ArrayList<FitMessage> messages = new ArrayList<>();

    /**
     * Used as the serial number of a synthesized activity message or file id record.
     */
    private long defaultTimestamp = 123456789L;

    /**
     * Most recently accepted record; each candidate is compared with it, not with the first one,
     * so the whole span can exceed two days.
     */
    private ActivityRecord lastMessage = null;

    /**
     * Once cleared by a gap of two days or more it stays false, so all later records are ignored.
     */
    private boolean collecting = true;
    private boolean headerPending = true;
    private ActivityMessage activity = null;

    /**
     * Reads the newest record from the store, which onMessage has just added, and decides whether
     * to append it.
     */
    private void collectTimestamps() {
        if (!collecting) return;

        StoreView view = activityStore.getView();

        List<ActivityRecord> activityRecords = view.getActivityRecords();
        ActivityRecord candidate = activityRecords.get(activityRecords.size() - 1);

        if (!hasValidTimestamp(candidate)) {
            return;
        }

        // The first record with a valid timestamp is accepted without further checks.
        if (messages.size() == 0) {
            messages.add(candidate);
            lastMessage = candidate;
            return;
        }

        // A record earlier than the last accepted one is skipped, but collection goes on.
        if (!isNotAfter(lastMessage, candidate)) return;

        // Example: last accepted at 1000, a candidate at 173800 fails 173800 < 1000 + 172800 and
        // ends collection; a candidate at 173799 is appended.
        if (!isWithinTwoDays(lastMessage, candidate)){
            collecting = false;
            return;
        }

        messages.add(candidate);
        lastMessage = candidate;
    }

    /**
     * Check that the timestamp field is set and not below 268435456
     */
    private boolean hasValidTimestamp(FitMessage message) {
        Long timestamp = message.getLongValue(253);
        return timestamp != null && timestamp >= 268435456L;
    }

    @Override
    public void onMessage(FitMessage fitMessage) {
        // Storing must come before collectTimestamps, which reads the newest record back from the
        // store view.
        fitMessage.prepare();

        activityStore.add(fitMessage);

        if (fitMessage.getMesgNum() == 20) collectTimestamps();

        handleFirstMessage(fitMessage);
    }

    public boolean hasCollectedMessages() {
        return messages.size() != 0;
    }

    /**
     * Only the first message whose number isn't 105 decides: if its number is 0 it is kept as the
     * activity message, otherwise none is kept; either way no later message is examined.
     */
    private void handleFirstMessage(FitMessage fitMessage) {
        if (!headerPending) return;
        if (fitMessage.getMesgNum() == 105) return;
        if (fitMessage.getMesgNum() == 0) {
            activity = new ActivityMessage(fitMessage);
        }
        headerPending = false;
    }

    private boolean isNotAfter(ActivityRecord message, ActivityRecord candidate) {
        return message.getTimestamp().getValue() <= candidate.getTimestamp().getValue();
    }

    @Override
    public void addListener(FitMessageListener messageListener) {
        // Null and already registered listeners (by equals) are ignored, so a listener is not
        // added twice.
        if (messageListener != null && !listeners.contains(messageListener)) {
            listeners.add(messageListener);
        }
    }

    @Override
    public void buildFile() {
        if (this.messages.size() == 0) return;

        StoreView view = activityStore.getView();

        ActivityRecord first = (ActivityRecord) this.messages.get(0);
        ActivityRecord last = (ActivityRecord) this.messages.get(this.messages.size() - 1);

        Timestamp2 timestamp = first.getTimestamp();

        ActivityMessage message = getOrCreateActivity(timestamp);
        FileIdRecord fileIdRecord = findOrCreateFileId(view.getFileIdRecords(), timestamp);
        LapMessage lapMessage = buildLap(first, last);
        ProgressEvent sessionMessage = buildSession(first, last, view);
        TimeInfoMessage timeInfoMessage = buildTimeInfo(first, last);

        // Listeners get messages in this order: activity message, file id, stored header and setup
        // messages, the collected records, then the built lap, session and time info.
        notifyListener(message);
        notifyListener(fileIdRecord);

        notifyAll(view.getHeaderMessages());
        notifyAll(view.getSetupMessages());
        notifyAll(this.messages);

        notifyListener(lapMessage);
        notifyListener(sessionMessage);
        notifyListener(timeInfoMessage);
    }

    private LapMessage buildLap(ActivityRecord first, ActivityRecord last) {
        LapMessage record = new LapMessage();
        record.setMessageIndex(0);
        record.setStartTime(first.getTimestamp());
        record.setTimestamp(last.getTimestamp());

        // Duration is the difference of the whole-second timestamps, e.g. first 1000 and last 4600
        // give 3600; elapsed and timer time are set equal.
        float duration = last.getTimestamp().getValue() - first.getTimestamp().getValue();

        record.setTotalElapsedTime(duration);
        record.setTotalTimerTime(duration);
        if (last.getDistance() != null) {
            record.setTotalDistance(last.getDistance());
        }

        return record;
    }

    private boolean isWithinTwoDays(ActivityRecord base, ActivityRecord candidate) {
        return candidate.getTimestamp().getValue() < base.getTimestamp().getValue() + 172800L;
    }

    private void notifyListener(FitMessage message) {
        listeners.forEach(component -> component.onMessage(message));
    }

    private ActivityMessage getOrCreateActivity(Timestamp2 timestamp) {
        // A captured activity message is reused and changed in place; only a missing manufacturer
        // and creation time are filled, the time taken from the first collected record.
        ActivityMessage message = this.activity;

        if (message == null) {
            message = new ActivityMessage();
            message.setType(FileType.ACTIVITY);
            message.setProduct(0);
            message.setSerialNumber(defaultTimestamp);
        }

        if (message.getManufacturer() == null) {
            message.setManufacturer(255);
        }

        if (message.getTimeCreated() == null) {
            message.setTimeCreated(new Timestamp2(timestamp));
        }

        return message;
    }

    private FileIdRecord findOrCreateFileId(List<FileIdRecord> records, Timestamp2 timestamp) {
        // Takes the first stored record whose device index is 0; without one, a new record is
        // built with fixed defaults.
        FileIdRecord fileIdRecord = records.stream().filter(fileIdMessage -> fileIdMessage.getDeviceIndex() != null).filter(fileIdMessage -> fileIdMessage.getDeviceIndex().shortValue() == 0).findFirst().orElse(null);

        if (fileIdRecord == null) {
            fileIdRecord = new FileIdRecord();
            fileIdRecord.setDeviceIndex((short) 0);
            fileIdRecord.setManufacturer(255);
            fileIdRecord.setProduct(0);
            fileIdRecord.setProductName("File Activity Repair");
            fileIdRecord.setSerialNumber(defaultTimestamp);
            fileIdRecord.setSoftwareVersion(1.0f);
            fileIdRecord.setTimestamp(new Timestamp2(timestamp));
        }

        // A found record without a timestamp gets the first collected record's time.
        if (fileIdRecord.getTimestamp() == null) {
            fileIdRecord.setTimestamp(new Timestamp2(timestamp));
        }

        return fileIdRecord;
    }

    ProgressEvent buildSession(ActivityRecord first, ActivityRecord last, StoreView view) {
        ProgressEvent record = new ProgressEvent();
        record.setMessageIndex(0);
        record.setStartTime(first.getTimestamp());
        record.setTimestamp(last.getTimestamp());

        float records = last.getTimestamp().getValue() - first.getTimestamp().getValue();

        record.setTotalElapsedTime(records);
        record.setTotalTimerTime(records);
        record.setFirstLapIndex(0);
        record.setNumLaps(1);

        // Sport and sub-sport come from the first device info message that has both, else the
        // first stored lap that has both, else both default to GENERIC.
        DeviceInfoMessage deviceInfo = view.getDeviceInfoMessages().stream()
                .filter(deviceInfoMessage -> deviceInfoMessage.getSport() != null)
                .filter(deviceInfoMessage -> deviceInfoMessage.getSubSport() != null)
                .findFirst().orElse(null);

        if (deviceInfo != null) {
            record.setSport(deviceInfo.getSport());
            record.setSubSport(deviceInfo.getSubSport());
            return record;
        } else {
            LapMessage lapMessage = view.getLapMessages().stream()
                    .filter(lapMessage1 -> lapMessage1.getSport() != null)
                    .filter(lapMessage1 -> lapMessage1.getSubSport() != null)
                    .findFirst().orElse(null);
            if (lapMessage != null) {
                record.setSport(lapMessage.getSport());
                record.setSubSport(lapMessage.getSubSport());
                return record;
            }
        }

        record.setSport(Sport.GENERIC);
        record.setSubSport(SubSport.GENERIC);

        return record;
    }

    private TimeInfoMessage buildTimeInfo(ActivityRecord first, ActivityRecord last) {
        TimeInfoMessage record = new TimeInfoMessage();
        record.setTimestamp(last.getTimestamp());
        record.setNumSessions(1);

        // Local offset in seconds added to the last timestamp
        int seconds = ZonedDateTime.now().getOffset().getTotalSeconds();
        // The offset is the system zone's offset at build time, not at recording time; with +3600
        // s, a last timestamp of 5000 gives 8600.
        long timestamp = last.getTimestamp().getValue() + seconds;
        record.setLocalTimestamp(timestamp);

        float time = last.getTimestamp().getValue() - first.getTimestamp().getValue();
        record.setTotalTimerTime(time);

        return record;
    }

    /**
     * Overloads Object.notifyAll only by name; forwards each message, in list order, to every
     * listener.
     */
    private void notifyAll(List<? extends FitMessage> messages) {
        messages.forEach(this::notifyListener);
    }
}
