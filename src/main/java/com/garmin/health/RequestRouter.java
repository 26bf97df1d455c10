package com.garmin.health;

import android.content.Context;
import android.content.Intent;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlinx.coroutines.GlobalScope;

/**
 * Routes a device's requests for a sync to the sync that serves them: each request is broadcast
 * within the app and handed to the listener with the file types it names.
 */
public class RequestRouter implements SyncHandler, BaseListener {
    /** The GFDI message of sync requests, either way: [option][file types, a 64-bit mask]. */
    public static final int SYNC_REQUEST = 5037;
    public static final String ACTION_ON_SYNC_REQUEST = "com.garmin.android.gdi.ACTION_ON_SYNC_REQUEST_MESSAGE_RECEIVED";
    public static final String EXTRA_SYNC_REQUEST_OPTION = "com.garmin.android.gdi.EXTRA_SYNC_REQUEST_OPTION";
    public static final String EXTRA_DOWNLOAD_BIT_MASK = "com.garmin.android.gdi.EXTRA_DOWNLOAD_BIT_MASK";

    /**
     * Told of each request: its id, and the ids still to come.
     */
    public interface Listener {
        void onRequest(ConnectedDeviceInfo connection, int id, Set<Integer> remainingIds, SyncListener syncListener);
    }

    private volatile Listener listener;
    private volatile ConnectedDeviceInfo connection;
    private volatile GfdiMessenger messenger;
    /** The host's requests for a sync that wait for the device's answer. */
    private final Set<SettableFuture<Set<Integer>>> waiting = ConcurrentHashMap.newKeySet();

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public Set<Integer> getSupportedMessageTypes() {
        return Collections.emptySet();
    }

    @Override
    public void onConnected(ConnectedDeviceInfo deviceInfo, GfdiMessenger messenger) {
        this.connection = deviceInfo;
        this.messenger = messenger;
        messenger.registerListener(SYNC_REQUEST, this);
    }

    @Override
    public void onMessage(int messageType, byte[] payload, MessageResponder responder) {
        if (payload.length < 9) {
            responder.sendResponse(GlobalScope.INSTANCE, ResponseStatus.LENGTH_ERROR);
            return;
        }
        int option = payload[0] & 0xff;
        long mask = ByteArrayKtKt.readInt64LE(payload, 1);
        Set<Integer> fileTypes = new HashSet<>();
        for (int type = 0; type < 64; type++) {
            if ((mask & 1L << type) != 0) fileTypes.add(type);
        }
        Context context = CompanionUtils.getContext();
        context.sendBroadcast(new Intent(ACTION_ON_SYNC_REQUEST).setPackage(context.getPackageName())
                .putExtra(EXTRA_SYNC_REQUEST_OPTION, Integer.toString(option)).putExtra(EXTRA_DOWNLOAD_BIT_MASK, mask));
        responder.sendResponse(GlobalScope.INSTANCE, ResponseStatus.ACK);
        Listener current = listener;
        if (current != null) {
            current.onRequest(connection, option, fileTypes, null);
        }
        for (SettableFuture<Set<Integer>> answer : waiting) {
            if (waiting.remove(answer)) answer.set(fileTypes);
        }
    }

    @Override
    public void onDisconnected(String connectionId) {
        for (SettableFuture<Set<Integer>> answer : waiting) {
            if (waiting.remove(answer)) answer.setException(new IOException(connectionId + " disconnected"));
        }
    }

    /**
     * The pairing handshake is complete: the host asks the device for a sync.
     */
    public void onHandshakeComplete() {
        try {
            requestSync();
        } catch (IOException | MessageRejectedException e) {
            Logger2.getLogger(RequestRouter.class).warn("The device took no sync request: %s", e);
        }
    }

    /**
     * Asks the device for a sync; it answers with a request naming the files it holds.
     *
     * @return the types of the files it names, or fails when it disconnects first
     */
    public ListenableFuture<Set<Integer>> requestSync() throws IOException, MessageRejectedException {
        SettableFuture<Set<Integer>> answer = SettableFuture.create();
        waiting.add(answer);
        try {
            messenger.sendRequest(SYNC_REQUEST, new byte[9]);
        } catch (IOException | MessageRejectedException e) {
            waiting.remove(answer);
            throw e;
        }
        return answer;
    }
}
