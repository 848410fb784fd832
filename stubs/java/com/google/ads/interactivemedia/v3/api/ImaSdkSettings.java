package com.google.ads.interactivemedia.v3.api;

/** Stand-in for IMA's ImaSdkSettings (not served; ads are a service that is not rebuilt): settings of an ads loader. */
public final class ImaSdkSettings {
}
