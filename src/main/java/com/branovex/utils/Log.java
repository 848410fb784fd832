/*
 * Wraps android.util.Log with static v/d/i/w/e methods that first pass every message to the
 * registered Logger listeners. A message is then written to logcat only when its level is at or
 * above logLevel, so listeners see all levels whatever the threshold. addLogger and removeLogger
 * change a CopyOnWriteArrayList under the class lock. log reads the volatile field once without
 * locking and iterates that snapshot.
 */
package com.branovex.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Log
{
    private Log()
    {
        // No instance, static method only class
    }

    /**
     * Stays null until the first addLogger call, and is volatile so a list published by one thread
     * is seen by log on any other.
     */
    @Nullable
    private static volatile List<Logger> loggers;

    public static final int DEFAULT_LOG_LEVEL = android.util.Log.VERBOSE;
    /**
     * Only gates the logcat write. The default of VERBOSE, the lowest level log handles, lets
     * every handled level through.
     */
    private static int logLevel = DEFAULT_LOG_LEVEL;

    /**
     * Duplicates by equals are ignored. log() iterates a snapshot of this list, so a change made
     * from inside onBranovexLog takes effect from the next message.
     */
    public static synchronized void addLogger(Logger logger)
    {
        if (logger == null) return;
        // Created lazily under the class lock, so two threads adding at once cannot create
        // competing lists.
        if (loggers == null) loggers = new CopyOnWriteArrayList<>();
        if (!loggers.contains(logger)) loggers.add(logger);
    }

    /**
     * Same as addLogger: a change takes effect from the next message.
     */
    public static synchronized boolean removeLogger(Logger logger)
    {
        // Returns false when nothing was ever added, without creating the list.
        if ((logger == null)||(loggers == null)) return false;
        return loggers.remove(logger);
    }

    public static int getLogLevel()
    {
        return logLevel;
    }

    public static void setLogLevel(int logLevel)
    {
        Log.logLevel = logLevel;
    }

    /**
     * Listeners are called synchronously on the logging thread, before the logcat write. An
     * exception thrown by one leaves log, skipping later listeners and logcat.
     */
    public interface Logger
    {
        void onBranovexLog(int logLevel,
                           @NonNull String tag,
                           @Nullable String message,
                           @Nullable Throwable throwable);
    }

    /**
     * Each level helper forwards to log with its android.util.Log level, and the two-argument form
     * passes a null throwable.
     */
    public static int v(String tag, String msg)
    {
        return log(android.util.Log.VERBOSE, tag, msg, null);
    }

    public static int v(String tag, String msg, Throwable tr)
    {
        return log(android.util.Log.VERBOSE, tag, msg, tr);
    }

    public static int d(String tag, String msg)
    {
        return log(android.util.Log.DEBUG, tag, msg, null);
    }

    public static int d(String tag, String msg, Throwable tr)
    {
        return log(android.util.Log.DEBUG, tag, msg, tr);
    }

    public static int i(String tag, String msg)
    {
        return log(android.util.Log.INFO, tag, msg, null);
    }

    public static int i(String tag, String msg, Throwable tr)
    {
        return log(android.util.Log.INFO, tag, msg, tr);
    }

    public static int e(String tag, String msg)
    {
        return log(android.util.Log.ERROR, tag, msg, null);
    }

    public static int e(String tag, String msg, Throwable tr)
    {
        return log(android.util.Log.ERROR, tag, msg, tr);
    }

    public static int w(String tag, String msg)
    {
        return log(android.util.Log.WARN, tag, msg, null);
    }

    public static int w(String tag, String msg, Throwable tr)
    {
        return log(android.util.Log.WARN, tag, msg, tr);
    }

    private static int log(int logLevel, String tag, String msg, Throwable tr)
    {
        List<Logger> current = loggers;
        if (current != null)
        {
            for (Logger logger : current)
            {
                logger.onBranovexLog(logLevel, tag, msg, tr);
            }
        }
        // After setLogLevel(android.util.Log.WARN), d() still reaches every listener, but DEBUG is
        // below WARN, so logcat is skipped and 0 is returned.
        if (logLevel >= Log.logLevel)
        {
            if (tr == null)
            {
                // Levels outside these five, such as ASSERT, match no case and also end at return
                // 0.
                switch (logLevel)
                {
                    case android.util.Log.VERBOSE:
                        return android.util.Log.v(tag, msg);
                    case android.util.Log.DEBUG:
                        return android.util.Log.d(tag, msg);
                    case android.util.Log.INFO:
                        return android.util.Log.i(tag, msg);
                    case android.util.Log.WARN:
                        return android.util.Log.w(tag, msg);
                    case android.util.Log.ERROR:
                        return android.util.Log.e(tag, msg);
                }
            }
            else
            {
                switch (logLevel)
                {
                    case android.util.Log.VERBOSE:
                        return android.util.Log.v(tag, msg, tr);
                    case android.util.Log.DEBUG:
                        return android.util.Log.d(tag, msg, tr);
                    case android.util.Log.INFO:
                        return android.util.Log.i(tag, msg, tr);
                    case android.util.Log.WARN:
                        return android.util.Log.w(tag, msg, tr);
                    case android.util.Log.ERROR:
                        return android.util.Log.e(tag, msg, tr);
                }
            }
        }
        // 0 means nothing went to logcat; otherwise the android.util.Log return value is passed
        // on.
        return 0;
    }
}
