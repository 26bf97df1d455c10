/*
 * Wraps a payload byte array whose first byte is the response code, reads and writes that code,
 * and names it in toString through the ResponseType lookup.
 */
package com.garmin.health;

import android.util.SparseArray;

import java.util.Locale;

/**
 * Util class for GNCSv1 data source response
 */
public class DataSourceResponse {
    private static final int RESPONSE_OFFSET = 0;
    private static final int COUNT_OFFSET = 1;
    private static final int LENGTH_OFFSET = 1;
    private final byte[] payload;

    public DataSourceResponse(byte[] payload) {
        // The array is kept by reference, so setResponseCode writes into the caller's array.
        this.payload = payload;
    }

    public byte getResponseCode() {
        return payload[RESPONSE_OFFSET];
    }

    @Override
    public String toString() {
        ResponseType responseType = ResponseType.fromCode(getResponseCode());
        // Unknown codes have no ResponseType, so the name shows as "???".
        return String.format(Locale.getDefault(),
                "[gncs data source response] msg id: %1$d, length: %2$d, response: %3$d (%4$s)",
                5035,
                payload.length,
                getResponseCode(),
                responseType != null ? responseType.name() : "???");
    }

    public void setResponseCode(byte code) {
        payload[RESPONSE_OFFSET] = code;
    }

    public void setResponseType(ResponseType responseType) {
        // A null type leaves the payload unchanged.
        if (responseType != null) {
            setResponseCode(responseType.toByte());
        }
    }

    public enum ResponseType {

        TRANSFER_SUCCESSFUL(0),
        RESEND_LAST_DATA_PACKET(1),
        ABORT_REQUEST(2),
        ERROR_CRC_MISMATCH(3),
        ERROR_DATA_OFFSET_MISMATCH(4);

        /**
         * Filled once at class load, keyed by each constant's int value; fromCode gives null for
         * any code not listed.
         */
        private static final SparseArray<ResponseType> dictionary =
                new SparseArray<>(ResponseType.values().length);

        static {
            for (ResponseType type: ResponseType.values()) {
                dictionary.put(type.value, type);
            }
        }

        private final int value;

        ResponseType(int value) {
            this.value = value;
        }

        public byte toByte() {
            return (byte)value;
        }

        public static ResponseType fromCode(int code) {
            return dictionary.get(code);
        }
    }
}
