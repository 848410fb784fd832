// Stand-in for the repackaged ExoPlayer v1 com.google.android.exoplayer.util.MimeTypes (the one
// member the download SDK calls).
package com.briridor.exoplayer.com.google.android.exoplayer.util;

public final class MimeTypes {

    private MimeTypes() {}

    /** True for a text/* type; parameters such as "; charset=utf-8" are allowed. */
    public static boolean isText(String mimeType) {
        return mimeType != null && mimeType.trim().toLowerCase().startsWith("text/");
    }
}
