/*
 * Carries ad request parameters in a Bundle, with the provider name kept under a fixed key and
 * read back as an empty string when absent. A Bundle passed to the constructor is kept as the same
 * instance, not copied.
 */
package com.branovex.android.adverts;

import android.os.Bundle;
import android.support.annotation.NonNull;

public class AdRequest {

    private static final String KEY_PROVIDER_NAME = "KEY_PROVIDER_NAME";

    public @NonNull String getProviderName() {
        return bundle.getString(KEY_PROVIDER_NAME, "");
    }

    private Bundle bundle;

    public @NonNull Bundle getBundle() {
        return bundle;
    }

    public AdRequest(@NonNull String providerName) {
        bundle = new Bundle();
        bundle.putString(KEY_PROVIDER_NAME, providerName);
    }

    public AdRequest(@NonNull Bundle bundle) {
        this.bundle = bundle;
    }
}
