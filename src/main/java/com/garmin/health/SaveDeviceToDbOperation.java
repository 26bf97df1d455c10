/*
 * Persists the device as the save step of setup. saveDeviceToLocalDatabase requires device info,
 * resolves a display name and hands the save to DbDelegate, whose asynchronous callback ends the
 * operation. On success it reports a milestone, optionally records the device with PairingManager,
 * and completes.
 */
package com.garmin.health;

import android.content.Context;
import android.text.TextUtils;

import com.garmin.device.pairing.PairingState;
import com.garmin.device.pairing.devices.DeviceInfoDTO;

public class SaveDeviceToDbOperation extends BaseDeviceOperation {
    private final DbDelegate dbDelegate;

    public SaveDeviceToDbOperation(Context context, PairingState pairingState, DeviceSetupListener deviceSetupListener, DbDelegate dbDelegate) {
        super(context, pairingState, deviceSetupListener, "SaveDeviceToDbOperation");
        this.dbDelegate = dbDelegate;
    }

    @Override
    protected void saveDeviceToLocalDatabase() throws OperationException {
        // The connecting flag is cleared before the null check, so it is reset even when the
        // method throws.
        device.setConnecting(false);
        DeviceInfoDTO deviceInfo = device.getDeviceInfo();
        if (deviceInfo == null) {
            logger.error(".saveDeviceToLocalDatabase() -- deviceInfo is null");
            throw new OperationException(this, OperationError.DEVICE_INFO_OBJ_NULL, "DeviceInfoDTO is null");
        }
        logger.debug(".saveDeviceToLocalDatabase()");
        // The product number is looked up as a decimal string, so 1234 becomes "1234"; no entry
        // leaves the name null.
        DeviceNameMap deviceNameMap = DeviceNameMap.BY_PRODUCT_NUMBER.get(Integer.toString(deviceInfo.getProductNumber()));
        String deviceName = deviceNameMap != null ? deviceNameMap.displayName : null;
        dbDelegate.save(device, tag, deviceName, new DbDelegate.Callback<Void>() {
            @Override
            public void onSuccess(Void object) {
                DeviceSetupListener listener = setupListener;
                if (listener != null) {
                    listener.onMilestone(SetupMilestone2.SAVED_DEVICE_TO_LOCAL_DATABASE);
                }

                // Registration needs settings enabled and a MAC that TextUtils treats as
                // non-empty, so null and empty addresses are skipped.
                if (PairingManager.getSettings().isEnabled()) {
                    String macAddress = device.getMacAddress();
                    if (!TextUtils.isEmpty(macAddress)) {
                        PairingManager.getInstance().saveDevice(macAddress, device.getModelName(),
                                device.getFirmwareVersion(), device.getSerialNumber(), device.getUnitId());
                    }
                }

                complete();
            }

            @Override
            public void onFailure(Throwable throwable) {
                // The throwable is not passed on; every failure is reported as NETWORK.
                fail(new OperationException(SaveDeviceToDbOperation.this, OperationError.NETWORK));
            }
        });
    }

}
