/*
 * Extends ExoPlayer's MediaDrmCallback with reset() and accessors for the last request's server
 * date and supported key IDs, which may be null.
 */
package com.branovex.android.player;

import android.support.annotation.Nullable;

import com.google.android.exoplayer2.drm.MediaDrmCallback;

import java.util.List;
import java.util.UUID;

interface ExtendedMediaDrmCallback extends MediaDrmCallback {
    void reset();

    long getServerDateForLastRequest();

    @Nullable
    List<UUID> getSupportedKeyIdsForLastRequest();
}
