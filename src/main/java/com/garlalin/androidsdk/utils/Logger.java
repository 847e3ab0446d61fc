/*
 * Fans log messages out to every LogSink in the shared listeners list. The static logInfo and
 * logDebug go through a base LogSink whose methods loop over the list; with no listeners
 * registered, a message goes nowhere.
 */
package com.garlalin.androidsdk.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Logger {
    public static class LogSink {
        LogSink() {
        }

        public void logInfo(String message, Object... vars) {
            // The copy-on-write list lets sinks be added or removed while a message is being
            // dispatched, without a ConcurrentModificationException.
            for (LogSink logSink : Logger.listeners) {
                logSink.logInfo(message, vars);
            }
        }

        public void logDebug(String message, Object... vars) {
            for (LogSink logSink : Logger.listeners) {
                logSink.logDebug(message, vars);
            }
        }
    }
    static final List<LogSink> listeners;
    private static final LogSink sink;

    static {
        listeners = new CopyOnWriteArrayList<>();
        sink = new LogSink();
    }

    public static void logInfo(String message, Object... vars) {
        sink.logInfo(message,vars);
    }

    public static void logDebug(String message, Object... vars) {
        sink.logDebug(message,vars);
    }
}
