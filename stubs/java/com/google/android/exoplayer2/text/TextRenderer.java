package com.google.android.exoplayer2.text;

import android.os.Looper;

import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.MimeTypes;

/**
 * Stand-in for ExoPlayer 2.8's TextRenderer (not served): claims the text formats its decoder
 * factory supports; like the rest of the stand-in player it decodes nothing.
 */
public final class TextRenderer extends BaseRenderer {
    private final SubtitleDecoderFactory decoderFactory;

    public TextRenderer(TextOutput output, Looper outputLooper, SubtitleDecoderFactory decoderFactory) {
        super(C.TRACK_TYPE_TEXT);
        this.decoderFactory = decoderFactory;
    }

    @Override
    public int supportsFormat(Format format) {
        if (decoderFactory.supportsFormat(format)) {
            return FORMAT_HANDLED;
        }
        return MimeTypes.getTrackType(format.sampleMimeType) == C.TRACK_TYPE_TEXT ? FORMAT_UNSUPPORTED_SUBTYPE
                : FORMAT_UNSUPPORTED_TYPE;
    }

    @Override
    public void render(long positionUs, long elapsedRealtimeUs) {
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isEnded() {
        return false;
    }
}
