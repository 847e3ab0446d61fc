/*
 * Background body of an AsyncTask2 task. It records that the task has started, lowers the thread
 * to background priority, and passes doInBackground's result to the owner's deliverResult.
 */
package com.garlalin.androidsdk.utils;

final class AsyncTaskCallable extends AsyncTask2.WorkerRunnable {
    private AsyncTask2 owner;

    AsyncTaskCallable(AsyncTask2 owner) {
        this.owner = owner;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object call() {
        // The flag is set before doInBackground runs, so it is already true even if doInBackground
        // then throws.
        owner.taskInvoked.set(true);
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        return owner.deliverResult(owner.doInBackground(this.params));
    }
}
