/*
 * Keeps a process-wide list of ad providers in insertion order. Adding an equal provider twice has
 * no effect, and getProviders returns a read-only view that reflects later additions and removals.
 */
package com.branovex.android.adverts;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Adverts {
    private Adverts() {
    }

    private static List<AdProvider> AD_PROVIDERS = new ArrayList<>();

    public static void addProvider(@NonNull AdProvider provider) {
        if (!AD_PROVIDERS.contains(provider)) {
            AD_PROVIDERS.add(provider);
        }
    }

    public static void removeProvider(@NonNull AdProvider provider) {
        AD_PROVIDERS.remove(provider);
    }

    public @NonNull static List<AdProvider> getProviders() {
        return Collections.unmodifiableList(AD_PROVIDERS);
    }
}
