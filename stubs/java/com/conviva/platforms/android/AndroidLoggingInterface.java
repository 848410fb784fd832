package com.conviva.platforms.android;

import android.util.Log;

import com.conviva.api.system.SystemInterface;

/** Stand-in for Conviva's AndroidLoggingInterface (not served): logs to logcat. */
public final class AndroidLoggingInterface implements SystemInterface.ILoggingInterface {
    @Override
    public void consoleLog(String message) {
        Log.d("Conviva", message);
    }
}
