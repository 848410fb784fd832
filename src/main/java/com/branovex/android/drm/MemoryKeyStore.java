/*
 * Keeps encoded key storage bytes in a static HashMap, so every instance shares one store that
 * lives only as long as the process.
 */
package com.branovex.android.drm;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MemoryKeyStore extends KeyStore {

    private static final Map<String, byte[]> STORE = new HashMap<>();

    @Override
    protected void addInternal(@NonNull String assetId, @NonNull byte[] keySetId) {
        STORE.put(assetId, keySetId);
    }

    @Nullable
    @Override
    protected byte[] getInternal(@NonNull String assetId) {
        return STORE.get(assetId);
    }

    @Nullable
    @Override
    protected Map<String, byte[]> getAllInternal() {
        // The view is backed by the live map; KeyStore.getAll copies it into a new map of decoded
        // entries.
        return Collections.unmodifiableMap(STORE);
    }

    @Nullable
    @Override
    protected Map<String, byte[]> deleteAllInternal() {
        // The copy is taken before clear so the returned map still holds every removed entry.
        Map<String, byte[]> tmp = new HashMap<>(STORE);
        STORE.clear();
        return tmp;
    }

    @Override
    protected boolean deleteInternal(@NonNull String assetId) {
        // Checking first lets the method report false for an absent id instead of removing
        // silently.
        if (!STORE.containsKey(assetId)) {
            return false;
        }

        STORE.remove(assetId);
        return true;
    }

    @Override
    public int getLicenseKeysCount() {
        return STORE.size();
    }
}
