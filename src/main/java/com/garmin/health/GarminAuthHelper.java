package com.garmin.health;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import org.slf4j.Logger;

/**
 * A helper class to allow access to the authentication with Opt-in Garmin Devices
 */
public class GarminAuthHelper {

    public static int RESULT_SUCCESS = 0;
    public static int RESULT_PENDING = 1;
    public static int RESULT_FAILURE = 2;

    private static GarminAuthHelper instance = null;

    private final Logger logger = AppLogger.getLogger("GDI#GarminAuthHelper");

    /**
     * Get the singleton instance of the auth helper
     */
    public static GarminAuthHelper getInstance() {
        if (null == instance) {
            instance = new GarminAuthHelper();
        }
        return instance;
    }

    /**
     * Clears the system bond state with the device
     */
    public int clearBondState(Context applicationContext, String macAddress) {
        // Returns RESULT_SUCCESS after asking a registered AuthenticatedDevice to drop its bond.
        // Returns RESULT_PENDING when only an authentication client is known, with no action taken
        // here, and RESULT_FAILURE when neither is found.
        ServiceLocator serviceLocator = ServiceLocator.getInstance();
        AuthenticatedDevice d = serviceLocator.getCapability(macAddress, AuthenticatedDevice.class);
        if (d != null) {
            d.removeBond();
            return RESULT_SUCCESS;
        } else {
            IAuthenticationClient client = serviceLocator.getCapability(macAddress, IAuthenticationClient.class);
            if (client != null) {
                // device that uses the authentication client
                return RESULT_PENDING;
            }
        }

        return RESULT_FAILURE;
    }

    /**
     * Submit a passkey to a device for authentication
     * @return RESULT_SUCCESS, RESULT_PENDING or RESULT_FAILURE
     */
    public int submitPasskey(Context applicationContext, String macAddress, String passkey) {
        ServiceLocator serviceLocator = ServiceLocator.getInstance();
        // Same lookup order as clearBondState. A direct device takes precedence over an
        // authentication client for the same address.
        AuthenticatedDevice d = serviceLocator.getCapability(macAddress, AuthenticatedDevice.class);
        if (d != null) {
            // RESULT_SUCCESS means only that the passkey was handed to the device, not that
            // authentication completed.
            d.submitPasskey(passkey);
            return RESULT_SUCCESS;
        } else {
            IAuthenticationClient client = serviceLocator.getCapability(macAddress, IAuthenticationClient.class);
            if (client != null) {
                // device that uses the authentication client
                return RESULT_PENDING;
            }
        }

        return RESULT_FAILURE;
    }

    /**
     * Causes a currently connected device to change to a system level bond state
     * @param applicationContext -- application context needed for BT system service access
     * @param macAddress -- mac address of device to bond
     */
    public void bondToSystemLevel(Context applicationContext, String macAddress) {
        logger.debug("changeConnectionToSystemLevelBond: " + macAddress);
        // When the Bluetooth service or adapter is unavailable, the method returns without logging
        // or bonding.
        BluetoothManager btManager = (BluetoothManager) applicationContext.getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter btAdapter = btManager == null ? null : btManager.getAdapter();

        if (null != btAdapter) {
            // Android throws IllegalArgumentException here for a malformed MAC address.
            BluetoothDevice connectedDevice = btAdapter.getRemoteDevice(macAddress);

            // Bonding starts only for a device that is unbonded and currently GATT-connected. A
            // device already bonded, or bonding, falls to the warning.
            if (connectedDevice.getBondState() == BluetoothDevice.BOND_NONE &&
                    (BluetoothProfile.STATE_CONNECTED == btManager.getConnectionState(connectedDevice, BluetoothProfile.GATT))) {
                // createBond only starts the process; its boolean result is ignored and completion
                // is not awaited.
                connectedDevice.createBond();
            } else {
                logger.warn("Device not currently able to add system bonding.");
            }
        }
    }
}
