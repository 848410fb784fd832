package com.branovex.sdk.ima;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.adverts.AdRequest;

/**
 * The ad tag URL of an ad request meant for the IMA provider.
 */
final class ImaAdRequest {
    static final String KEY_TAG_URL = "KEY_TAG_URL";

    private ImaAdRequest() {
    }

    /**
     * @return the tag URL, or null when the request is not for IMA or has none
     */
    @Nullable
    static String getTagUrl(@NonNull AdRequest adRequest) {
        if (!ImaPlugin.PROVIDER_NAME.equals(adRequest.getProviderName())) {
            return null;
        }
        return adRequest.getBundle().getString(KEY_TAG_URL);
    }
}
