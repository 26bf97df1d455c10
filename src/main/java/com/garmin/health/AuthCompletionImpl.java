/*
 * Delivers a pairing passkey, or a timeout, at most once in normal use: either into a local
 * SettableFuture or across a binder through PasskeyCallbackAidl. The future-backed instance
 * parcels only its stub's binder. The receiving process rebuilds it with the one-argument
 * constructor, so calls made there cross back to the stub and then into this instance. The
 * completed flag makes setPasskey ignore calls after a timeout or after an earlier passkey.
 */
package com.garmin.health;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.common.util.concurrent.SettableFuture;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class AuthCompletionImpl implements AuthCompletion, Parcelable {
    private final SettableFuture<String> passkeyFuture;
    private final PasskeyCallbackAidl passkeyCallback;
    /**
     * Set only when both a timeout and a callback are given; it is cleared after running once.
     */
    private Runnable timeoutCallback;
    private ScheduledFuture timeoutFuture;
    private boolean completed = false;

    public AuthCompletionImpl(SettableFuture<String> passkeyFuture, Integer timeoutSeconds, Runnable timeoutCallback) {
        this.passkeyFuture = passkeyFuture;
        if (timeoutSeconds != null && timeoutCallback != null) {
            // A timeout is scheduled only when both a duration and a callback are provided.
            this.timeoutFuture = BackgroundExecutors.scheduledExecutor().schedule(this::onTimeout, timeoutSeconds, TimeUnit.SECONDS);
            this.timeoutCallback = timeoutCallback;
        }
        this.passkeyCallback = new PasskeyCallbackAidl.PasskeyCallbackStub() {
            @Override
            public void onTimeout() throws RemoteException {
                AuthCompletionImpl.this.onTimeout();
            }

            @Override
            public void setPasskey(int passkey) throws RemoteException {
                AuthCompletionImpl.this.setPasskey(passkey);
            }
        };
    }

    public void onTimeout() {
        // Not synchronized, unlike setPasskey; setting the flag first makes any later setPasskey
        // return at once.
        completed = true;
        if (timeoutCallback != null) {
            timeoutCallback.run();
            timeoutCallback = null;
        }
        if (passkeyFuture != null) {
            // A null value tells the waiter that no passkey came before the timeout.
            passkeyFuture.set(null);
        } else {
            try {
                passkeyCallback.onTimeout();
            } catch (RemoteException ignored) {

            }
        }
    }

    @Override
    public synchronized void setPasskey(int passkey) {
        if (completed) {
            return;
        }

        if (timeoutFuture != null) {
            // Cancels the pending timeout so that onTimeout does not also fire.
            timeoutFuture.cancel(true);
        }

        completed = true;
        // Example: 482913 becomes "482913".
        String passkeyString = Integer.toString(passkey);

        if (passkeyFuture != null) {
            passkeyFuture.set(passkeyString);
        } else {
            try {
                passkeyCallback.setPasskey(passkey);
            } catch (RemoteException ignored) {

            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the binder is written; the future and the timeout stay in this process.
        dest.writeStrongBinder(passkeyCallback.asBinder());
    }

    public static final Parcelable.Creator<AuthCompletionImpl> CREATOR = new Parcelable.Creator<AuthCompletionImpl>() {
        @Override
        public AuthCompletionImpl createFromParcel(Parcel parcel) {
            return new AuthCompletionImpl(parcel);
        }

        @Override
        public AuthCompletionImpl[] newArray(int size) {
            return new AuthCompletionImpl[size];
        }
    };

    public AuthCompletionImpl(Parcel in) {
        this(PasskeyCallbackAidl.PasskeyCallbackStub.asInterface(in.readStrongBinder()));
    }

    /**
     * The receiving side of a passkey request: each call forwards over the callback.
     */
    public AuthCompletionImpl(PasskeyCallbackAidl passkeyCallback) {
        // With no future, both onTimeout and setPasskey take their else branch, and no timeout is
        // scheduled.
        this.passkeyFuture = null;
        this.passkeyCallback = passkeyCallback;
    }
}
