// Stand-in for Play services' Task: here always an already successful task; listeners added
// with addOnCompleteListener are called on the main thread (posted).
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult result;

    /** A task that has completed successfully with the given result. */
    public Task(TResult result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        // Always true here; in Play services a task can fail.
        return true;
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
