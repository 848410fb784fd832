/*
 * Callback that receives the newly selected VideoTrackQuality each time the video quality
 * selection changes.
 */
package com.branovex.android.player;

import android.support.annotation.NonNull;

import com.branovex.android.player.models.VideoTrackQuality;

public interface TrackSelectionListener {
    void onVideoQualitySelectionChanged(@NonNull VideoTrackQuality selectedTrackQuality);
}
