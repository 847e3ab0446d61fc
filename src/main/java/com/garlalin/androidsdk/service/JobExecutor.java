/*
 * Tracks the jobs currently executing. beforeExecute adds each job just before a worker runs it,
 * and afterExecute removes it when it ends, even if it threw. As a result, isRunning sees live
 * work only, never jobs still waiting in the queue.
 */
package com.garlalin.androidsdk.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A thread pool that also answers which jobs are running, so the service can skip a job equal to
 * one already at work.
 */
final class JobExecutor extends ThreadPoolExecutor {

    /**
     * Synchronized because workers add and remove at the same time. contains and remove match by
     * equals, so any MediaDownloadJob for the same ad id matches.
     */
    private final List<Runnable> runningJobs = Collections.synchronizedList(new ArrayList<Runnable>());

    JobExecutor(int corePoolSize, int maxPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maxPoolSize, keepAliveTime, unit, workQueue);
    }

    @Override
    protected void beforeExecute(Thread thread, Runnable job) {
        super.beforeExecute(thread, job);
        runningJobs.add(job);
    }

    @Override
    protected void afterExecute(Runnable job, Throwable throwable) {
        runningJobs.remove(job);
        super.afterExecute(job, throwable);
    }

    /**
     * True while a job equal to the given one runs.
     */
    boolean isRunning(Runnable job) {
        return runningJobs.contains(job);
    }
}
