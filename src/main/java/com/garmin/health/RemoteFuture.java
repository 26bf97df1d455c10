package com.garmin.health;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A future of the service, followed from another process: its state, and its result handed to
 * consumers (IConsumer#onCount, or IConsumer#onException) once it is done.
 */
public interface RemoteFuture extends IInterface {
    /**
     * Tells the consumer the result once the future is done, at once if it is already.
     */
    void addConsumer(IConsumer consumer) throws RemoteException;

    boolean cancel(boolean mayInterruptIfRunning) throws RemoteException;

    boolean isCancelled() throws RemoteException;

    boolean isDone() throws RemoteException;

    long getIdentifier() throws RemoteException;

    /**
     * The receiving side: a subclass implements the calls, which arrive through onTransact.
     */
    abstract class RemoteFutureStub extends Binder implements RemoteFuture {
        static final String DESCRIPTOR = "com.garmin.health.BleConnection";

        public RemoteFutureStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * @return the object itself for a binder of this process, else a proxy that sends each call
         */
        public static RemoteFuture asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof RemoteFuture ? (RemoteFuture) local : new Proxy(binder);
        }

        @Override public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 4) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: {
                    addConsumer(IConsumer.IConsumerStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 1: {
                    boolean result = cancel(data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 2: {
                    boolean result = isCancelled();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 3: {
                    boolean result = isDone();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 4: {
                    long result = getIdentifier();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements RemoteFuture {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override public IBinder asBinder() {
                return remote;
            }

            @Override public void addConsumer(IConsumer consumer) throws RemoteException {
                BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 0, data -> { data.writeStrongBinder(consumer == null ? null : consumer.asBinder()); }, null);
            }

            @Override public boolean cancel(boolean mayInterruptIfRunning) throws RemoteException {
                Boolean result = BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 1, data -> { data.writeInt(mayInterruptIfRunning ? 1 : 0); }, reply -> reply.readInt() != 0);
                return result;
            }

            @Override public boolean isCancelled() throws RemoteException {
                Boolean result = BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 2, data -> { }, reply -> reply.readInt() != 0);
                return result;
            }

            @Override public boolean isDone() throws RemoteException {
                Boolean result = BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 3, data -> { }, reply -> reply.readInt() != 0);
                return result;
            }

            @Override public long getIdentifier() throws RemoteException {
                Long result = BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 4, data -> { }, reply -> reply.readLong());
                return result;
            }
        }
    }
}
