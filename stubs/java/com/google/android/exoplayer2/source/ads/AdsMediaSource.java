package com.google.android.exoplayer2.source.ads;

import android.view.ViewGroup;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.SampleStream;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer 2.8's AdsMediaSource (not served): plays its content; ads are served by
 * nobody here, so the ads loader is only released with the source.
 */
public final class AdsMediaSource implements MediaSource {
    private final MediaSource contentMediaSource;
    private final AdsLoader adsLoader;

    /**
     * dataSourceFactory and adUiViewGroup are ignored and the loader is never attached, so only
     * content plays, unlike ExoPlayer, which attaches the loader on prepare and plays its ads.
     */
    public AdsMediaSource(MediaSource contentMediaSource, DataSource.Factory dataSourceFactory, AdsLoader adsLoader,
                          ViewGroup adUiViewGroup) {
        this.contentMediaSource = contentMediaSource;
        this.adsLoader = adsLoader;
    }

    @Override
    public long getLiveEdge(boolean applyLiveOffset) {
        return contentMediaSource.getLiveEdge(applyLiveOffset);
    }

    @Override
    public Prepared load() throws IOException {
        return contentMediaSource.load();
    }

    @Override
    public SampleStream createStream(int groupIndex, int trackIndex) {
        return contentMediaSource.createStream(groupIndex, trackIndex);
    }

    @Override
    public void onFormatPlaying(Format format, int trackType, int selectionReason, long mediaTimeMs) {
        contentMediaSource.onFormatPlaying(format, trackType, selectionReason, mediaTimeMs);
    }

    @Override
    public void release() {
        contentMediaSource.release();
        adsLoader.detachPlayer();
    }
}
