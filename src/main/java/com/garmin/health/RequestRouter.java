package com.garmin.health;

import java.util.Collections;
import java.util.Set;

/**
 * Routes a device's requests for files to the sync that serves them.
 */
public class RequestRouter implements SyncHandler {

    /**
     * Told of each request: its id, and the ids still to come.
     */
    public interface Listener {
        void onRequest(ConnectedDeviceInfo connection, int id, Set<Integer> remainingIds, SyncListener syncListener);
    }

    private volatile Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public Set<Integer> getSupportedMessageTypes() {
        return Collections.emptySet();
    }
}
