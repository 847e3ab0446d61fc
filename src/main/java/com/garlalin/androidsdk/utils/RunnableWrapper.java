/*
 * Runs a task and then asks its AsyncTask2.TaskReleaser to schedule the next one.
 */
package com.garlalin.androidsdk.utils;

final class RunnableWrapper implements Runnable {

    private AsyncTask2.TaskReleaser releaser;

    private Runnable task;

    RunnableWrapper(AsyncTask2.TaskReleaser releaser, Runnable task) {
        this.releaser = releaser;
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.run();
        } finally {
            // scheduleNext runs even when task.run throws, so the next task is still scheduled
            // while the exception continues to propagate.
            releaser.scheduleNext();
        }
    }
}
