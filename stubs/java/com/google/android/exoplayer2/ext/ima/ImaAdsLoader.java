package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.ads.AdsLoader;

import java.io.IOException;

/**
 * Stand-in for the player SDK's fork of ExoPlayer 2.8's IMA extension (not served). Ads are a
 * service that is not rebuilt here: this loader serves no ads, so no ad is ever current.
 */
public final class ImaAdsLoader implements AdsLoader {

    /** Builds loaders for an ad tag. */
    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder setImaSdkSettings(ImaSdkSettings imaSdkSettings) {
            return this;
        }

        public ImaAdsLoader buildForAdTag(Uri adTagUri) {
            return new ImaAdsLoader();
        }
    }

    private ImaAdsLoader() {
    }

    public Ad getCurrentAd() {
        return null;
    }

    @Override
    public void setSupportedContentTypes(int... contentTypes) {
    }

    @Override
    public void attachPlayer(ExoPlayer player, EventListener eventListener, ViewGroup adUiViewGroup) {
    }

    @Override
    public void detachPlayer() {
    }

    @Override
    public void release() {
    }

    @Override
    public void handlePrepareError(int adGroupIndex, int adIndexInAdGroup, IOException exception) {
    }
}
