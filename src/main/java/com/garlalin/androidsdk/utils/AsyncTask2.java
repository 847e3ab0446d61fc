/*
 * Runs a subclass's doInBackground away from the caller's thread and hands its result to
 * onPostExecute on the main looper. executeOnExecutor stores the arguments in the shared worker,
 * marks the task RUNNING and submits its future to the given executor. TASK_EXECUTOR queues such
 * futures and passes them one at a time to a cached thread pool. Results reach the main thread
 * only through deliverResult, which posts onPostExecute and then sets FINISHED; postResult calls
 * it only while taskInvoked is still false.
 */
package com.garlalin.androidsdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The banner loader's task base: doInBackground runs on a worker thread and onPostExecute gets its
 * result on the main thread.
 */
public abstract class AsyncTask2 {

    /**
     * PENDING until executeOnExecutor, RUNNING from submission, and FINISHED only after
     * onPostExecute has returned on the main thread.
     */
    public enum TaskStatus {
        PENDING, RUNNING, FINISHED
    }

    /**
     * Holds the parameters passed to executeOnExecutor for the call.
     */
    abstract static class WorkerRunnable implements Callable<Object> {
        Object[] params;
    }

    /**
     * Runs the tasks given to it one after another, each on a pooled thread.
     */
    static final class TaskReleaser implements Executor {
        private final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
        /**
         * The wrapper currently handed to the pool; null means nothing is running, so the next
         * execute starts work at once.
         */
        private Runnable active;

        @Override
        public synchronized void execute(Runnable task) {
            tasks.offer(new RunnableWrapper(this, task));
            // With a task already active, the new one waits in the queue for a later scheduleNext.
            if (active == null) {
                scheduleNext();
            }
        }

        synchronized void scheduleNext() {
            // On an empty queue poll returns null, which clears active.
            active = tasks.poll();
            if (active != null) {
                THREAD_POOL.execute(active);
            }
        }
    }

    private static final ExecutorService THREAD_POOL = Executors.newCachedThreadPool();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static final Executor TASK_EXECUTOR = new TaskReleaser();

    final AtomicBoolean taskInvoked = new AtomicBoolean();
    private final WorkerRunnable worker;
    private final AsyncTaskFuture future;
    /**
     * Volatile because it is written on the calling thread and on the main thread, and getStatus
     * may read it from any thread.
     */
    private volatile TaskStatus status = TaskStatus.PENDING;

    public AsyncTask2() {
        worker = new AsyncTaskCallable(this);
        future = new AsyncTaskFuture(this, worker);
    }

    protected abstract Object doInBackground(Object[] params);

    protected void onPostExecute(Object result) {
    }

    public final AsyncTask2 executeOnExecutor(Executor executor, Object... params) {
        status = TaskStatus.RUNNING;
        // Set before the future is submitted, so the arguments are in place whenever it runs.
        worker.params = params;
        executor.execute(future);
        return this;
    }

    public final TaskStatus getStatus() {
        return status;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return future.isCancelled();
    }

    /**
     * Delivers a result the call itself never delivered: the task was cancelled before it ran.
     */
    void postResult(Object result) {
        if (!taskInvoked.get()) {
            deliverResult(result);
        }
    }

    /**
     * Hands the result to onPostExecute on the main thread and returns it.
     */
    Object deliverResult(final Object result) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                onPostExecute(result);
                // Set after the callback, so getStatus still reports RUNNING while onPostExecute
                // runs.
                status = TaskStatus.FINISHED;
            }
        });
        return result;
    }
}
