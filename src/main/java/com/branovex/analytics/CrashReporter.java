package com.branovex.analytics;

/**
 * Receives what {@link Crashlog} fans out: reported errors, log lines and key values.
 */
public interface CrashReporter {

    void report(Throwable exception);

    void log(String tag, String msg);

    void set(String key, String value);

    void set(String key, int value);

    void set(String key, double value);

    void set(String key, boolean value);
}
