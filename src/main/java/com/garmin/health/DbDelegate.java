package com.garmin.health;

import com.garmin.device.pairing.PairingState;

/**
 * Where a paired device is saved.
 */
public interface DbDelegate {
    interface Callback<T> {
        void onSuccess(T object);

        void onFailure(Throwable throwable);
    }

    /**
     * @param displayName the product's name, or null for a product the SDK does not know
     */
    void save(PairingState device, String tag, String displayName, Callback<Void> callback);
}
