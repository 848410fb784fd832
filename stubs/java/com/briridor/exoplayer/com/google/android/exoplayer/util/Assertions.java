// Stand-in for the repackaged ExoPlayer v1 com.google.android.exoplayer.util.Assertions (the one
// member the download SDK calls).
package com.briridor.exoplayer.com.google.android.exoplayer.util;

import android.text.TextUtils;

public final class Assertions {

    private Assertions() {}

    public static String checkNotEmpty(String value) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException();
        }
        return value;
    }
}
