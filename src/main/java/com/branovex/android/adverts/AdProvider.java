package com.branovex.android.adverts;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Named source of ad loaders; createAdLoader may return null for a request.
 */
public interface AdProvider {
    /**
     * The name of the provider.
     */
    @NonNull
    String getName();

    /**
     * Creates an ad for playback.
     */
    @Nullable
    AdLoader createAdLoader(@NonNull AdRequest request);
}
