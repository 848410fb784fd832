/*
 * Pairs optional DRM init data for video and audio; each check reports only whether that track's
 * data was supplied, so both may be true or both false.
 */
package com.branovex.android.drm;

import android.support.annotation.Nullable;

import com.google.android.exoplayer2.drm.DrmInitData;

public class DrmInitDataContainer {

    @Nullable
    public final DrmInitData videoDrmInitData;

    @Nullable
    public final DrmInitData audioDrmInitData;

    public DrmInitDataContainer(@Nullable DrmInitData videoDrmInitData,
                                @Nullable DrmInitData audioDrmInitData) {
        this.videoDrmInitData = videoDrmInitData;
        this.audioDrmInitData = audioDrmInitData;
    }

    public boolean isVideo() {
        return videoDrmInitData != null;
    }

    public boolean isAudio() {
        return audioDrmInitData != null;
    }
}
