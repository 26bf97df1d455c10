package com.garmin.health;

import android.content.Context;

import com.garmin.device.pairing.PairingState;

/**
 * The first step of a pairing: connects to the device and authenticates with it.
 */
public class ConnectOperation extends BaseConnectOperation {
    public ConnectOperation(Context context, PairingState pairingState, DeviceSetupListener setupListener) {
        super(context, pairingState, setupListener, "ConnectOperation");
    }

    @Override
    protected void runSetup() {
        connect();
    }
}
