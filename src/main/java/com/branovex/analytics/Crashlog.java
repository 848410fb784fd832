/*
 * Acts as a process-wide hub that passes crash reports, log lines and typed key-value tags to each
 * CrashReporter registered through addReporter. It cannot be instantiated, and every method works
 * on one static list of reporters. Calls made before any reporter is added, or while none is
 * registered, do nothing. The KEY_ constants are the tag names for DRM, playback and display state
 * that callers pass to set.
 */
package com.branovex.analytics;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public final class Crashlog {

    /**
     * The CL-DRM keys tag crashes with details of the DRM setup, such as the request, asset and
     * security level.
     */
    public static final String KEY_REQUEST_ID = "CL-DRM-RequestID";
    public static final String KEY_OFFLINE_ID = "CL-DRM-Offline-Id";
    public static final String KEY_DEVICE_SECURITY_LEVEL = "CL-DRM-Device-Level";
    public static final String KEY_VERSION = "CL-SDK-Version";
    public static final String KEY_DRM_URL = "CL-DRM-URL";
    public static final String KEY_DRM = "CL-DRM-Type";
    public static final String KEY_AUDIO_DRM = "CL-DRM-Audio-Type";
    public static final String KEY_ASSET_ID = "CL-DRM-AssetID";
    public static final String KEY_VARIANT_ID = "CL-DRM-VariantID";

    /**
     * Playback keys record where playback was when a crash happened; the name of KEY_POSITION
     * gives its value in milliseconds.
     */
    public static final String KEY_URL = "CL-Playback-URL";
    public static final String KEY_POSITION = "CL-Playback-PositionMS";
    public static final String KEY_STATE = "CL-Playback-State";
    public static final String KEY_VIDEO_BITRATE = "CL-Playback-Video-Bitrate";
    public static final String KEY_AUDIO_BITRATE = "CL-Playback-Audio-Bitrate";
    public static final String KEY_VIDEO_SIZE = "CL-Playback-Video";

    /**
     * Display keys describe the screen setup, such as whether it is secure and how many displays
     * there are.
     */
    public static final String KEY_DISPLAY_SECURE = "CL-Display-Secure";
    public static final String KEY_DISPLAY_SETTING = "CL-Display-Setting";
    public static final String KEY_DISPLAY_COUNT = "CL-Display-Count";
    public static final String KEY_DISPLAY_REMOTE = "CL-Display-Remote";


    /**
     * Shared by every static method. The shown code only adds to it, so the same reporter added
     * twice receives each call twice.
     */
    private static final List<CrashReporter> CONNECTIONS = new ArrayList<>();

    private Crashlog() {
    }

    /**
     * Reporters are called in the order they were registered.
     */
    public static void report(Throwable exception) {
        for (CrashReporter connection : CONNECTIONS) {
            connection.report(exception);
        }
    }

    public static void log(String tag, String msg) {
        for (CrashReporter connection : CONNECTIONS) {
            connection.log(tag, msg);
        }
    }

    public static void set(String key, String value) {
        for (CrashReporter connection : CONNECTIONS) {
            connection.set(key, value);
        }
    }

    /**
     * The set overloads keep the value's type for each reporter; Java picks one at compile time,
     * so set(KEY_POSITION, 1500) reaches the int version.
     */
    public static void set(String key, int value) {
        for (CrashReporter connection : CONNECTIONS) {
            connection.set(key, value);
        }
    }

    public static void set(String key, double value) {
        for (CrashReporter connection : CONNECTIONS) {
            connection.set(key, value);
        }
    }

    public static void set(String key, boolean value) {
        for (CrashReporter connection : CONNECTIONS) {
            connection.set(key, value);
        }
    }

    /**
     * Null is rejected here so that later loops over CONNECTIONS never call a method on a null
     * reporter.
     */
    public static void addReporter(@NonNull CrashReporter connection) {
        if (connection == null) {
            throw new NullPointerException("NULL connection can not be added");
        }

        CONNECTIONS.add(connection);
    }
}
