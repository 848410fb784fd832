package com.branovex.android.player;

import android.support.annotation.NonNull;

import com.google.android.exoplayer2.Format;

/**
 * Sorts video tracks into resolution classes (SD, HD, UHD), one bit each. Adaptation sets of
 * different classes form one adaptive ladder; sets of the same class are alternatives. Higher
 * classes weigh more when tracks are scored.
 */
public class DefaultTrackTypeProvider extends TrackTypeProvider {
    public static final int TYPE_SD = 1;
    public static final int TYPE_HD = 2;
    public static final int TYPE_UHD = 4;

    @Override
    public int getTrackType(@NonNull Format format) {
        if (format.width == Format.NO_VALUE || format.height == Format.NO_VALUE) {
            return TYPE_UNDEFINED;
        }
        int shortSide = Math.min(format.width, format.height);
        return shortSide >= 2160 ? TYPE_UHD : shortSide >= 720 ? TYPE_HD : TYPE_SD;
    }

    @Override
    public int getGroupType(int trackType, int groupType) {
        return trackType | groupType;
    }

    @Override
    public float getTrackTypeWeight(int trackType) {
        if ((trackType & TYPE_UHD) != 0) {
            return 1f;
        } else if ((trackType & TYPE_HD) != 0) {
            return 0.75f;
        } else if ((trackType & TYPE_SD) != 0) {
            return 0.5f;
        }
        return 0.25f;
    }

    @Override
    public boolean typesOverlap(int leftTrackType, int rightTrackType) {
        return (leftTrackType & rightTrackType) != 0;
    }
}
