package com.garmin.health;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps FIT messages in the order they arrive.
 */
public class MessageStore {
    private final List<FitMessage> messages = new ArrayList<>();

    public void add(FitMessage message) {
        messages.add(message);
    }

    /**
     * A view of the messages stored so far.
     */
    public StoreView getView() {
        return new StoreView(new ArrayList<>(messages));
    }
}
