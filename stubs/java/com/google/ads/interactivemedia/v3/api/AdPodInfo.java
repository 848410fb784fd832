package com.google.ads.interactivemedia.v3.api;

/** Stand-in for IMA's AdPodInfo (not served; ads are a service that is not rebuilt): where an ad's pod plays. */
public interface AdPodInfo {
    int getPodIndex();
}
