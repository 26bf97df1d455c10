package com.garmin.health;

import com.google.protobuf.MessageLite;
import com.google.common.util.concurrent.SettableFuture;

import java.util.concurrent.TimeUnit;

/**
 * Sends protobuf requests to a device; the response, or the failure, is set on the future.
 */
public interface ProtobufManager extends RequestManager {
    /**
     * The future fails with a TimeoutException when no response comes in time.
     */
    <R extends MessageLite> void sendRequest(String macAddress, long unitId, MessageLite.Builder request,
                                             SettableFuture<R> response, long timeout, TimeUnit unit);

    <R extends MessageLite> void sendRequest(String macAddress, long unitId, MessageLite.Builder request,
                                             SettableFuture<R> response);
}
