package com.google.ads.interactivemedia.v3.api;

/** Stand-in for IMA's Ad (not served; ads are a service that is not rebuilt): an ad being played. */
public interface Ad {
    double getDuration();

    String getAdId();

    String getTitle();

    AdPodInfo getAdPodInfo();
}
