package com.ia.cinepolisklic.view.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread from background callbacks.
 */
public class ThreadUtils {

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
