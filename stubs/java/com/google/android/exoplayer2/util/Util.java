package com.google.android.exoplayer2.util;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

/** Stand-in for ExoPlayer 2.8's Util (not served): the helpers the player SDK calls. */
public final class Util {
    public static final int SDK_INT = Build.VERSION.SDK_INT;
    /** Devices (manufacturer, model) whose display reports a scaled size; their real size is used. */
    public static final List<Pair<String, String>> LEGACY_SCREEN_DIMENSIONS = new ArrayList<>();

    private Util() {
    }

    public static boolean areEqual(Object o1, Object o2) {
        return o1 == null ? o2 == null : o1.equals(o2);
    }

    public static boolean isLocalFileUri(Uri uri) {
        String scheme = uri.getScheme();
        return TextUtils.isEmpty(scheme) || "file".equals(scheme);
    }

    /** The ISO 639-2 code of a language, or the code itself lowercased when it has none. */
    public static String normalizeLanguageCode(String language) {
        if (language == null) {
            return null;
        }
        try {
            return new Locale(language).getISO3Language();
        } catch (MissingResourceException e) {
            return language.toLowerCase(Locale.US);
        }
    }

    public static long getPlayoutDurationForMediaDuration(long mediaDuration, float speed) {
        return speed == 1f ? mediaDuration : Math.round((double) mediaDuration / speed);
    }

    public static Point getPhysicalDisplaySize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        if (LEGACY_SCREEN_DIMENSIONS.contains(new Pair<>(Build.MANUFACTURER, Build.MODEL)) || SDK_INT < 23) {
            display.getRealSize(size);
        } else {
            Display.Mode mode = display.getMode();
            size.set(mode.getPhysicalWidth(), mode.getPhysicalHeight());
        }
        return size;
    }
}
