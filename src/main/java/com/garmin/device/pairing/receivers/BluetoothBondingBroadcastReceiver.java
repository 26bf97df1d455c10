package com.garmin.device.pairing.receivers;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.garmin.health.CompanionUtils;
import com.garmin.health.DeviceSetupListener;
import com.garmin.health.OperationError;
import com.garmin.health.SetupMilestone2;

/**
 * Follows the system's bonding while a device connects, and tells the setup listener when a bond
 * that was under way failed.
 */
public class BluetoothBondingBroadcastReceiver extends BroadcastReceiver {
    private final DeviceSetupListener listener;

    public BluetoothBondingBroadcastReceiver(DeviceSetupListener listener) {
        this.listener = listener;
    }

    public void register(String tag) {
        Log.d(tag, "Following bond state changes");
        CompanionUtils.getContext().registerReceiver(this, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED),
                Context.RECEIVER_EXPORTED);
    }

    public void unregister(String tag) {
        Log.d(tag, "No longer following bond state changes");
        CompanionUtils.getContext().unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int previous = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
        int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
        if (previous == BluetoothDevice.BOND_BONDING && state == BluetoothDevice.BOND_NONE && listener != null) {
            listener.onMilestone(SetupMilestone2.CONNECTING_FAILURE, OperationError.CONNECTION_FAILURE, "Bond failed");
        }
    }
}
