package com.briridor.virtuososdk.client.ads;

import java.util.List;

/**
 * A client side (VAST) video ad that was downloaded with its asset.
 */
public interface IVideoAd {

    /** True when the ad has linear creatives, played in place of the content. */
    boolean isLinear();

    List<IVideoAdCreative> getCreatives();

    /**
     * A linear creative of an ad and the media file downloaded for it.
     */
    interface IVideoAdCreative {
        String getCreativeId();
        /** Seconds. */
        double getDuration();
        boolean isSkippable();
        /** Seconds into the creative after which it may be skipped. */
        double getSkipTimeOffset();
        /** The local path of the downloaded media file. */
        String getFilePath();
        int getHeight();
        int getWidth();
        /** The mime type of the media file. */
        String getContentType();
    }
}
