package com.google.android.exoplayer2.extractor;

import com.google.android.exoplayer2.drm.DrmInitData;

/** Stand-in for ExoPlayer 2.8's Extractor (not served): reads what a container says about its tracks. */
public interface Extractor {

    /** The DRM init data declared in an initialization segment, or null. */
    DrmInitData readDrmInitData(byte[] initializationSegment);
}
