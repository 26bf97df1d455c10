package com.garmin.health;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Decodes FIT data with a FitMesgFactory and hands each message to the listeners registered for
 * it: the typed listeners get the messages of their FIT message number, FitMessageListeners get
 * every message, and FitFileEndListeners are told at the end of each file.
 */
public class MesgBroadcaster {
    private final FitMesgFactory factory;
    private final Map<Integer, List<FitMessageListener>> listenersByMesgNum = new HashMap<>();
    private final List<FitMessageListener> messageListeners = new ArrayList<>();
    private final List<FitFileEndListener> fileEndListeners = new ArrayList<>();

    public MesgBroadcaster(FitMesgFactory factory) {
        this.factory = factory;
    }

    /**
     * Registers a listener for the messages of one FIT message number.
     */
    public void addListener(int mesgNum, FitMessageListener listener) {
        listenersByMesgNum.computeIfAbsent(mesgNum, num -> new ArrayList<>()).add(listener);
    }

    public void addListener(FitMessageListener listener) {
        messageListeners.add(listener);
    }

    public void addListener(FitFileEndListener listener) {
        fileEndListeners.add(listener);
    }

    public void addListener(FitFileTypeListener listener) {
        addListener(0, listener::onMesg);
    }

    public void addListener(FitDeviceInfoListener listener) {
        addListener(0, message -> listener.onMesg(new ActivityMessage(message)));
    }

    public void addListener(FitSessionListener listener) {
        addListener(18, listener::onMesg);
    }

    public void addListener(FitLapListener listener) {
        addListener(19, listener::onMesg);
    }

    public void addListener(FitRecordListener listener) {
        addListener(20, listener::onMesg);
    }

    public void addListener(FitEventListener listener) {
        addListener(21, listener::onMesg);
    }

    public void addListener(FitWorkoutListener listener) {
        addListener(26, message -> listener.onMesg(new WorkoutMessage(message)));
    }

    public void addListener(FitActivityListener listener) {
        addListener(34, listener::onMesg);
    }

    public void addListener(FitMonitoringListener listener) {
        addListener(55, listener::onMesg);
    }

    public void addListener(FitHrvListener listener) {
        addListener(78, listener::onMesg);
    }

    public void addListener(FitSetListener listener) {
        addListener(225, listener::onMesg);
    }

    public void addListener(FitStressListener listener) {
        addListener(227, listener::onMesg);
    }

    public void addListener(FitSpo2Listener listener) {
        addListener(269, listener::onMesg);
    }

    public void addListener(FitSleepListener listener) {
        addListener(275, listener::onMesg);
    }

    public void addListener(FitStepListener listener) {
        addListener(304, listener::onMesg);
    }

    public void addListener(FitBodyBatteryListener listener) {
        addListener(314, listener::onMesg);
    }

    public void addListener(FitMessageListener2 listener) {
        addListener(FitMessage2.MESG_NUM, message -> listener.onMesg(new FitMessage2(message)));
    }

    /**
     * Decodes the stream to its end. Messages decoded before a parse error have been delivered
     * when it is thrown.
     */
    public void run(InputStream in) throws FitParseException {
        factory.decode(in, message -> {
            for (FitMessageListener listener : listenersByMesgNum.getOrDefault(message.getMesgNum(), List.of())) {
                listener.onMessage(message);
            }
            for (FitMessageListener listener : messageListeners) {
                listener.onMessage(message);
            }
        }, count -> fileEndListeners.forEach(listener -> listener.onFileEnd(count)));
    }
}
