// Stand-in for Play services' Task: completed once by its TaskCompletionSource; listeners run on the main looper
// (not once their activity is destroyed).
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class Task<T> {
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    Task() {
    }

    public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
        return whenComplete(activity, () -> {
            if (exception == null) listener.onSuccess(result);
        });
    }

    public Task<T> addOnFailureListener(Activity activity, OnFailureListener listener) {
        return whenComplete(activity, () -> {
            if (exception != null) listener.onFailure(exception);
        });
    }

    /**
     * A listener is dropped only when its activity is already destroyed at run time, whereas the
     * real Task removes activity-scoped listeners at the activity's onStop.
     */
    private synchronized Task<T> whenComplete(Activity activity, Runnable listener) {
        Runnable run = () -> {
            if (!activity.isDestroyed()) listener.run();
        };
        if (complete) new Handler(Looper.getMainLooper()).post(run); else waiting.add(run);
        return this;
    }

    synchronized void complete(T result, Exception exception) {
        if (complete) throw new IllegalStateException("Task is already complete");
        complete = true;
        this.result = result;
        this.exception = exception;
        for (Runnable run : waiting) new Handler(Looper.getMainLooper()).post(run);
        waiting.clear();
    }
}
