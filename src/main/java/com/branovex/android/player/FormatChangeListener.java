package com.branovex.android.player;

import android.support.annotation.Nullable;

import com.branovex.android.player.models.VideoTrackQuality;
import com.google.android.exoplayer2.Format;

/**
 * Receives the video and audio formats as playback switches between them.
 */
public interface FormatChangeListener {

    /**
     * @param format          the new video format
     * @param selectionReason why it was selected, one of C.SELECTION_REASON_*
     * @param mediaTimeMs     the media time from which it plays
     * @param quality         the quality of the model that matches the format, if any
     */
    void onVideoFormatChange(Format format, int selectionReason, long mediaTimeMs, @Nullable VideoTrackQuality quality);

    /**
     * @param format          the new audio format
     * @param selectionReason why it was selected, one of C.SELECTION_REASON_*
     * @param mediaTimeMs     the media time from which it plays
     */
    void onAudioFormatChange(Format format, int selectionReason, long mediaTimeMs);
}
