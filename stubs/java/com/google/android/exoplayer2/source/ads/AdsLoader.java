package com.google.android.exoplayer2.source.ads;

import android.view.ViewGroup;

import com.google.android.exoplayer2.ExoPlayer;

import java.io.IOException;

/** Stand-in for ExoPlayer 2.8's AdsLoader (not served): loads the ads that an ads source plays. */
public interface AdsLoader {

    interface EventListener {
    }

    void setSupportedContentTypes(int... contentTypes);

    void attachPlayer(ExoPlayer player, EventListener eventListener, ViewGroup adUiViewGroup);

    void detachPlayer();

    void release();

    void handlePrepareError(int adGroupIndex, int adIndexInAdGroup, IOException exception);
}
