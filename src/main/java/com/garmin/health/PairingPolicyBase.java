package com.garmin.health;

import android.content.Context;

/**
 * How a pairing flow moves on from one step to the next.
 */
public abstract class PairingPolicyBase {
    protected final Context context;

    protected PairingPolicyBase(Context context) {
        this.context = context;
    }

    public abstract boolean shouldAutoAdvance();

    public abstract boolean isPairingInProgress();
}
