package com.garmin.health;

import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Converts between a local ListenableFuture<Boolean> and its RemoteFuture remote form.
 */
public class FutureAdapters {
    @NonNull
    public static ListenableFuture<Boolean> toBooleanFuture(@NonNull RemoteFuture wrapper) {
        return new RemoteBooleanFuture(wrapper);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public static RemoteFuture toRemoteFuture(long identifier, @NonNull ListenableFuture<?> future) {
        // A future without a value (Void) completes as null, which consumers receive as 0.
        return new FutureWrapperStub(identifier, (ListenableFuture<Boolean>) future);
    }

    /*
        Local ListenableFuture proxy around the Remote Binder, a ListenableFuture<Boolean>. The understanding
        being that there are three potential outcomes to the that future. The boolean value returned
        by the ListenableFuture<Boolean> can be null, true, or false.
    */
    public static class RemoteBooleanFuture
        implements ListenableFuture<Boolean> {

        @NonNull
        private final RemoteFuture wrapper;
        private final List<SettableFuture<?>> pendingFutures = new CopyOnWriteArrayList<>();

        public RemoteBooleanFuture(@NonNull final RemoteFuture wrapper) {
            this.wrapper = wrapper;
        }

        @NonNull
        private synchronized ListenableFuture<Boolean> fetchResult() {
            final SettableFuture<Boolean> future = SettableFuture.create();
            pendingFutures.add(future);
            try {
                wrapper.addConsumer(new AbstractGarminHealthService.ConsumerAdapter("FutureWrapper.get()") {

                    @Override
                    public void onCount(final int count) {
                        if (count == 0) {
                            future.set(null);
                        } else if (count > 0) {
                            future.set(true);
                        } else {
                            future.set(false);
                        }
                    }

                    @Override
                    public void onException(final GHException e) {
                        future.setException(e.getThrowable());
                    }
                });
            } catch (final RemoteException e) {
                // Fails every pending future, including the one just added.
                failPending(e);
                future.setException(e);
            }

            return future;
        }

        @NonNull
        @Override
        public Boolean get() throws ExecutionException, InterruptedException {
            return fetchResult().get();
        }

        @Override
        public void addListener(@NonNull final Runnable listener,
                                @NonNull final Executor executor) {
            fetchResult().addListener(listener, executor);
        }

        @Override
        public boolean cancel(final boolean mayInterruptIfRunning) {
            try {
                return wrapper.cancel(mayInterruptIfRunning);
            } catch (final RemoteException e) {
                failPending(e);
                return false;
            }
        }

        @Override
        public boolean isCancelled() {
            try {
                return wrapper.isCancelled();
            } catch (final RemoteException e) {
                failPending(e);
                return false;
            }
        }

        @Override
        public boolean isDone() {
            try {
                return wrapper.isDone();
            } catch (final RemoteException e) {
                failPending(e);
                // Reports done on a remote error, because failPending has just failed every
                // waiting future.
                return true;
            }
        }

        @NonNull
        @Override
        public Boolean get(long timeout, @NonNull TimeUnit unit)
            throws ExecutionException, InterruptedException, TimeoutException {
            return fetchResult().get(timeout, unit);
        }

        /**
         * Shares the instance lock with fetchResult, so no future is added while the list is being
         * failed and cleared.
         */
        private synchronized void failPending(@NonNull final RemoteException e) {
            AbstractGarminHealthService.logRemoteException(e);
            for (SettableFuture<?> future : pendingFutures) {
                future.setException(e);
            }

            pendingFutures.clear();
        }
    }

    /*
        Remote stub exposing a local ListenableFuture<Boolean>. The result is reported to consumers
        as 0 for null, Integer.MAX_VALUE for true and Integer.MIN_VALUE for false.
    */
    public static class FutureWrapperStub
        extends RemoteFuture.RemoteFutureStub {
        private final long identifier;
        private final ListenableFuture<Boolean> future;
        /**
         * Guards the consumers list and the notification pass.
         */
        private final byte[] lock = new byte[0];
        private List<IConsumer> consumers = null;

        public FutureWrapperStub(long identifier,
                                 @NonNull final ListenableFuture<Boolean> future) {
            this.identifier = identifier;
            this.future = future;
        }

        @Override
        public long getIdentifier() throws RemoteException {
            return identifier;
        }

        @Override
        public boolean cancel(final boolean mayInterruptIfRunning) {
            return future.cancel(mayInterruptIfRunning);
        }

        @Override
        public boolean isCancelled() {
            return future.isCancelled();
        }

        @Override
        public boolean isDone() {
            return future.isDone();
        }

        /*
            Consumers added before the future is done are notified from a background executor
            once the future has completed.
        */
        @Override
        public void addConsumer(@NonNull final IConsumer consumer) throws RemoteException {
            synchronized (lock) {
                if (future.isDone()) {
                    // A finished future is reported at once, so consumers arriving after
                    // completion never enter the list.
                    notifyConsumer(consumer);
                } else {
                    if (consumers == null) {
                        // Only the first waiting consumer starts the background wait; later ones
                        // just join the list.
                        consumers = new CopyOnWriteArrayList<>();
                        BackgroundExecutors.getExecutor().execute(() -> {
                            BackgroundExecutors.awaitQuietly(future);
                            // Holding the lock while notifying makes concurrent addConsumer calls
                            // wait. Afterwards they see the future as done, so no consumer is
                            // missed or notified twice.
                            synchronized (lock) {
                                for (IConsumer c: consumers) {
                                    notifyConsumer(c);
                                }
                            }
                        });
                    }

                    consumers.add(consumer);
                }
            }
        }

        private void notifyConsumer(@NonNull final IConsumer consumer) {
            try {
                // Does not block, since it is only called once the future is done. Cancellation, a
                // failed future's reason, or an exception thrown by onCount goes to onException. If
                // that delivery also fails, it is dropped.
                final Boolean result = future.get();
                consumer.onCount(result == null ? 0 : (result ? Integer.MAX_VALUE : Integer.MIN_VALUE));
            } catch (Throwable e) {
                try {
                    // A failed future sends the reason it failed with.
                    consumer.onException(new GHException(e instanceof ExecutionException ? e.getCause() : e));
                } catch (RemoteException ignored) {
                }
            }
        }
    }
}
