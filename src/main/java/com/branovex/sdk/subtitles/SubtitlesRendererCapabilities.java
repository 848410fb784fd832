/*
 * Tells ExoPlayer which text sample formats the subtitle renderer accepts: plain text, TTML,
 * CEA-608 and WebVTT are reported as handled.
 */
package com.branovex.sdk.subtitles;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.util.MimeTypes;

final class SubtitlesRendererCapabilities implements RendererCapabilities {

    @Override
    public int getTrackType() {
        return C.TRACK_TYPE_TEXT;
    }

    @Override
    public int supportsFormat(Format format) throws ExoPlaybackException {
        // Stays 0 for any other MIME type, and also for a null sampleMimeType, because equals is
        // called on the non-null constant.
        int r = 0;

        if ("text/plain".equals(format.sampleMimeType))
            r = FORMAT_HANDLED;
        else if (MimeTypes.APPLICATION_TTML.equals(format.sampleMimeType))
            r = FORMAT_HANDLED;
        else if (MimeTypes.APPLICATION_CEA608.equals(format.sampleMimeType))
            r = FORMAT_HANDLED;
        else if (MimeTypes.TEXT_VTT.equals(format.sampleMimeType))
            r = FORMAT_HANDLED;

        return r;
    }

    @Override
    public int supportsMixedMimeTypeAdaptation() throws ExoPlaybackException {
       return ADAPTIVE_NOT_SUPPORTED;
    }
}
