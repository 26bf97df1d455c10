package com.garmin.health;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Carries a passkey, or its timeout, back to the process that asked for it.
 */
public interface PasskeyCallbackAidl extends IInterface {
    void setPasskey(int passkey) throws RemoteException;

    void onTimeout() throws RemoteException;

    /**
     * The receiving side.
     */
    abstract class PasskeyCallbackStub extends Binder implements PasskeyCallbackAidl {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
