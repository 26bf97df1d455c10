// Stand-in for Google Play services (com.google.android.gms:play-services-*), whose host is not
// here: only the members the app calls, answered from Android's LocationManager.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** The result of an asynchronous call; listeners run on the main thread once it completes. */
public class Task<T> {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<OnCompleteListener<T>> lsts = new ArrayList<>();
    private boolean done;
    private T result;

    /** Completes the task; called by the stand-in's own classes. */
    public synchronized void complete(T res) {
        if (done) return;
        done = true;
        result = res;
        for (OnCompleteListener<T> l : lsts) main.post(() -> l.onComplete(this));
        lsts.clear();
    }

    public synchronized Task<T> addOnCompleteListener(OnCompleteListener<T> l) {
        if (done) main.post(() -> l.onComplete(this));
        else lsts.add(l);
        return this;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> l) {
        return addOnCompleteListener(t -> l.onSuccess(t.getResult()));
    }

    public synchronized T getResult() {
        if (!done) throw new IllegalStateException("Task is not yet complete");
        return result;
    }
}
