/*
 * Registers an IMA-backed ad provider with the SDK's advert system and, for each ad request that
 * carries an IMA tag URL, builds a loader that wraps ExoPlayer's ImaAdsLoader. register adds the
 * plugin to Adverts, and createAdLoader is then asked once per request. It returns an ImaAdLoader,
 * or null when the plugin is disabled or no tag URL is found. The inner loader forwards attach,
 * detach, release and prepare-error calls straight to the ImaAdsLoader, and converts IMA's current
 * ad into the SDK's own Ad model when asked. Optional ImaSdkSettings set on the plugin are read
 * only at the moment a loader is created.
 */
package com.branovex.sdk.ima;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.branovex.android.PlayerSDK;
import com.branovex.android.Plugin;
import com.branovex.android.SdkConsts;
import com.branovex.android.adverts.Ad;
import com.branovex.android.adverts.AdLoader;
import com.branovex.android.adverts.AdProvider;
import com.branovex.android.adverts.AdRequest;
import com.branovex.android.adverts.Adverts;
import com.branovex.utils.Log;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.ads.AdsLoader;

import java.io.IOException;

public class ImaPlugin extends Plugin implements AdProvider {

    private static final String TAG = "ImaPlugin";
    /* package */
    static final String PROVIDER_NAME = "IMA";

    @Nullable
    private ImaSdkSettings imaSdkSettings;

    /**
     * Starts true; after setEnabled(false), createAdLoader returns null for every later request,
     * while loaders already created keep working since they never read this flag.
     */
    private boolean enabled = true;

    @Override
    protected void register() {
        Log.i(TAG, "Plugin registered: " + PROVIDER_NAME);
        Adverts.addProvider(this);
    }

    @Override
    public String getId() {
        return "plugin_ima";
    }

    @Nullable
    @Override
    public AdLoader createAdLoader(@NonNull AdRequest adRequest) {
        String tagUrl = ImaAdRequest.getTagUrl(adRequest);
        // Null tells the caller this provider supplies no loader for the request, either because
        // the plugin is off or because ImaAdRequest finds no tag URL in it.
        if(!enabled || tagUrl == null) {
            return null;
        }

        // The current settings are handed over here, so a later setImaSdkSettings call affects
        // only loaders built after it.
        return new ImaAdLoader(Uri.parse(tagUrl), imaSdkSettings);
    }

    @NonNull
    @Override
    public String getName() {
        return PROVIDER_NAME;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Allows to externally provide a set of configuration parameters
     */
    public void setImaSdkSettings(@Nullable ImaSdkSettings imaSdkSettings) {
        this.imaSdkSettings = imaSdkSettings;
    }

    /**
     * Allows to retrieve the present configuration
     */
    @Nullable
    public ImaSdkSettings getImaSdkSettings() {
        return this.imaSdkSettings;
    }

    private final class ImaAdLoader implements AdLoader {

        @NonNull
        private ImaAdsLoader imaAdsLoader;

        /**
         * Builds the IMA loader right away with the SDK context; with null settings the builder
         * keeps its own defaults.
         */
        private ImaAdLoader(@NonNull Uri adTagUri, @Nullable ImaSdkSettings imaSdkSettings) {
            ImaAdsLoader.Builder builder = new ImaAdsLoader.Builder(PlayerSDK.getContext());
            if(imaSdkSettings != null) {
                builder.setImaSdkSettings(imaSdkSettings);
            }

            imaAdsLoader = builder.buildForAdTag(adTagUri);
        }

        @Nullable
        @Override
        public Ad getCurrentAd() {
            // Returns null whenever IMA reports no current ad, because fromImaAd passes null
            // straight through.
            return fromImaAd(imaAdsLoader.getCurrentAd());
        }


        @Override
        public void setSupportedContentTypes(int... contentTypes) {
            imaAdsLoader.setSupportedContentTypes(contentTypes);
        }

        @Override
        public void attachPlayer(ExoPlayer player, AdsLoader.EventListener eventListener, ViewGroup adUiViewGroup) {
            imaAdsLoader.attachPlayer(player, eventListener, adUiViewGroup);
        }

        @Override
        public void detachPlayer() {
            imaAdsLoader.detachPlayer();
        }

        @Override
        public void release() {
            imaAdsLoader.release();
        }

        @Override
        public void handlePrepareError(int adGroupIndex, int adIndexInAdGroup, IOException exception) {
            imaAdsLoader.handlePrepareError(adGroupIndex, adIndexInAdGroup, exception);
        }

        @Nullable
        private Ad fromImaAd(@Nullable com.google.ads.interactivemedia.v3.api.Ad adIma) {

            if(adIma == null) {
                return null;
            }

            Ad ad = new Ad();
            ad.position = getSdkAdPosition(adIma);
            // The cast drops any fraction of the IMA duration in seconds, so 29.9 becomes 29.
            ad.durationSeconds = (long) adIma.getDuration();
            ad.id = adIma.getAdId();
            ad.title = adIma.getTitle();

            // Stream and player type are both marked as separate for every ad converted here.
            ad.streamType = SdkConsts.AD_SEPARATE;
            ad.playerType = SdkConsts.AD_SEPARATE;

            return ad;
        }

        // Pod index 0 maps to position 0, -1 to position 2, anything else to 1
        private int getSdkAdPosition(@Nullable com.google.ads.interactivemedia.v3.api.Ad ad) {
            // Midroll is the fallback when the ad or its pod info is null, as well as for any pod
            // index other than 0 or -1; index 0 gives preroll and -1 gives postroll.
            int adposition = SdkConsts.AD_POSITION_MIDROLL;
            if(ad != null) {
                AdPodInfo adPodInfo = ad.getAdPodInfo();
                if(adPodInfo != null) {
                    if(adPodInfo.getPodIndex() == 0f) {
                        adposition = SdkConsts.AD_POSITION_PREROLL;
                    } else if(adPodInfo.getPodIndex() == -1f) {
                        adposition = SdkConsts.AD_POSITION_POSTROLL;
                    }
                }
            }
            return adposition;
        }
    }
}
