/*
 * Filters messages by a shared minimum level and writes the ones that pass to the Android log
 * under a single tag. Every level method funnels into log, which checks the level before any
 * formatting. It then pulls Throwable arguments out of the argument list, formats or appends the
 * remaining values, and adds the stack trace. The level starts at WARN; initialise can change it
 * for debuggable apps, or setLevel can set it directly.
 */
package com.briridor.virtuososdk.utility.logger;

import android.content.Context;

import com.briridor.virtuososdk.utility.CommonUtil;

import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.logging.Level;

/**
 * The SDK's logger. Messages go to android.util.Log under one tag; a message may carry format
 * arguments and end with a Throwable.
 */
public final class CnCLogger {

    public static final CnCLogger Log = new CnCLogger();

    private static final String TAG = "VirtuosoSDK";

    /**
     * Volatile, so a level set on one thread is seen by logging on other threads without locking.
     */
    private volatile Level level = CommonUtil.CnCLogLevel.WARN;

    private CnCLogger() {
    }

    /**
     * Starts logging for a process of the SDK: a debuggable application logs from DEBUG up.
     */
    public void initialise(Context context) {
        if ((context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            setLevel(CommonUtil.CnCLogLevel.DEBUG.intValue());
        }
    }

    /**
     * Sets the level from a {@link com.briridor.virtuososdk.Common.LogLevels} value.
     */
    public void setLevel(int value) {
        level = CommonUtil.CnCLogLevel.fromInt(value);
    }

    /**
     * @return true if messages of the given level are logged
     */
    public boolean isLevel(Level aLevel) {
        return aLevel.intValue() >= level.intValue();
    }

    public void v(String message, Object... args) {
        log(CommonUtil.CnCLogLevel.VERBOSE, message, args);
    }

    public void dev(String message, Object... args) {
        log(CommonUtil.CnCLogLevel.VERBOSE, message, args);
    }

    public void d(String message, Object... args) {
        log(CommonUtil.CnCLogLevel.DEBUG, message, args);
    }

    public void i(String message, Object... args) {
        log(CommonUtil.CnCLogLevel.INFO, message, args);
    }

    public void w(String message, Object... args) {
        log(CommonUtil.CnCLogLevel.WARN, message, args);
    }

    public void e(String message, Object... args) {
        log(CommonUtil.CnCLogLevel.ERROR, message, args);
    }

    public void a(String message, Object... args) {
        log(CommonUtil.CnCLogLevel.ASSERT, message, args);
    }

    public void always(String message, Object... args) {
        log(CommonUtil.CnCLogLevel.ALWAYS, message, args);
    }

    private void log(CommonUtil.CnCLogLevel aLevel, String message, Object... args) {
        if (!isLevel(aLevel)) {
            return;
        }
        // Only the last Throwable among the arguments is kept for the stack trace; every other
        // argument becomes a value for the message.
        Throwable error = null;
        List<Object> rest = new ArrayList<>();
        for (Object arg : args) {
            if (arg instanceof Throwable) {
                error = (Throwable) arg;
            } else {
                rest.add(arg);
            }
        }
        // String.valueOf keeps a null message from throwing; such a message is logged as "null".
        String text = String.valueOf(message);
        // With no values left, the message is not formatted at all, so a literal % survives, as in
        // e("100% failed", ex).
        if (!rest.isEmpty()) {
            try {
                // A message containing % is used as a format string; otherwise the values are
                // appended with spaces, so d("size", 3) logs "size 3". A pattern that does not fit
                // its values falls back to appending.
                text = text.contains("%") ? String.format(text, rest.toArray()) : text + " " + join(rest);
            } catch (IllegalFormatException e) {
                text = text + " " + join(rest);
            }
        }
        if (error != null) {
            text = text + "\n" + android.util.Log.getStackTraceString(error);
        }
        android.util.Log.println(aLevel.androidValue(), TAG, text);
    }

    private static String join(List<Object> values) {
        StringBuilder b = new StringBuilder();
        for (Object v : values) {
            if (b.length() > 0) b.append(' ');
            b.append(v);
        }
        return b.toString();
    }
}
