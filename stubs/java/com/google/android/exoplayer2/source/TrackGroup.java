package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;

/** Stand-in for ExoPlayer 2.8's TrackGroup (not served): formats of the same content. */
public final class TrackGroup {
    public final int length;
    /** Group indices of the trick-play groups that belong to this one. */
    public final int[] trickModeIds;
    private final Format[] formats;

    public TrackGroup(int[] trickModeIds, Format... formats) {
        this.formats = formats;
        this.length = formats.length;
        this.trickModeIds = trickModeIds;
    }

    public TrackGroup(Format... formats) {
        this(new int[0], formats);
    }

    public Format getFormat(int index) {
        return formats[index];
    }

    public int indexOf(Format format) {
        for (int i = 0; i < formats.length; i++) {
            if (format == formats[i]) {
                return i;
            }
        }
        return -1;
    }
}
