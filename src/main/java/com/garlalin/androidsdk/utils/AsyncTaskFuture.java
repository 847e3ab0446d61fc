/*
 * Future wrapper whose done hook sends the outcome of an AsyncTask2 task back to its owner: the
 * normal result, or null after cancellation, goes to postResult.
 */
package com.garlalin.androidsdk.utils;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

final class AsyncTaskFuture extends FutureTask {
    private AsyncTask2 owner;

    AsyncTaskFuture(AsyncTask2 owner, Callable callable) {
        super(callable);
        this.owner = owner;
    }

    @Override
    protected void done() {
        try {
            // done runs once the future has completed, on the thread that completed or cancelled
            // it, so get returns here without waiting.
            owner.postResult(get());
        } catch (InterruptedException e) {
            Log.w("AsyncTask", e);
        } catch (ExecutionException e) {
            // A failure inside the callable is rethrown as a RuntimeException carrying the
            // original cause, and postResult is not called.
            throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
        } catch (CancellationException e) {
            owner.postResult(null);
        }
    }
}
