/*
 * Holds the download SDK's version strings. initVersionInfo replaces the defaults with the app's
 * string resources named default_version and default_full_version when they exist.
 */
package com.briridor;

import android.content.Context;

/**
 * The download SDK's version, read from the application's resources when they name one.
 */
public final class VirtuosoSDK {

    public static String VERSION = "4.0.0";
    public static String FULL_VERSION = "4.0.0";

    private VirtuosoSDK() {
    }

    public static void initVersionInfo(Context context) {
        VERSION = string(context, "default_version", VERSION);
        FULL_VERSION = string(context, "default_full_version", FULL_VERSION);
    }

    private static String string(Context context, String name, String fallback) {
        // getIdentifier returns 0 when no such resource exists, and then the current value is
        // kept.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : fallback;
    }
}
