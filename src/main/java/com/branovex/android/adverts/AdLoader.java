/*
 * An ExoPlayer ads loader that can also report the ad now playing, or null.
 */
package com.branovex.android.adverts;

import android.support.annotation.Nullable;

import com.google.android.exoplayer2.source.ads.AdsLoader;

public interface AdLoader extends AdsLoader {
    @Nullable
    Ad getCurrentAd();
}
