/*
 * Keeps offline license keyset ids in a SharedPreferences file, one entry per asset id, with the
 * raw bytes stored as a Base64 string, and implements the KeyStore storage hooks over that file.
 * Writes go through apply(), so the in-memory preferences change at once while the disk write
 * finishes in the background.
 */
package com.branovex.android.drm;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

/**
 * A SharedPreferences based implementation of the {@link KeyStore}
 */

public class SharedPreferencesKeyStore extends KeyStore {
    public final static String DEFAULT_PREF_NAME = "branovex.offline.keys";

    protected final SharedPreferences store;


    public SharedPreferencesKeyStore(@NonNull Context context) {
        this(context, DEFAULT_PREF_NAME);
    }

    public SharedPreferencesKeyStore(@NonNull Context context, @NonNull String prefName) {
        // MODE_PRIVATE limits access to the file to the calling app.
        this(context.getSharedPreferences(prefName, Context.MODE_PRIVATE));
    }

    public SharedPreferencesKeyStore(@NonNull SharedPreferences store) {
        this.store = store;
    }

    @Override
    protected void addInternal(@NonNull String assetId, @NonNull byte[] keysetId) {
        store.edit().putString(assetId, encode(keysetId)).apply();
    }

    @Nullable
    @Override
    protected byte[] getInternal(@NonNull String assetId) {
        String key = store.getString(assetId, null);
        if (key != null) {
            return decode(key);
        }
        return null;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    @Override
    protected Map<String, byte[]> getAllInternal() {
        // Every value in the file is read as a String, as written by addInternal; null values are
        // skipped rather than decoded.
        Map<String, String> keys = (Map<String, String>) store.getAll();
        Map<String, byte[]> result = new HashMap<>(keys.size());
        for (String assetId : keys.keySet()) {
            String value = keys.get(assetId);
            if (value != null) {
                result.put(assetId, decode(value));
            }
        }
        return result;
    }

    @Nullable
    @Override
    protected Map<String, byte[]> deleteAllInternal() {
        // The entries are read before clearing, so the caller gets back exactly what was removed;
        // an empty store yields an empty map.
        Map<String, byte[]> result = getAllInternal();
        store.edit().clear().apply();
        return result;
    }

    @Override
    protected boolean deleteInternal(@NonNull String assetId) {
        // Checking first lets the method report false for an unknown asset id without issuing an
        // edit.
        if (store.contains(assetId)) {
            store.edit().remove(assetId).apply();
            return true;
        }
        return false;
    }

    @Override
    public int getLicenseKeysCount() {
        // Counts every entry in the file, one per asset with a stored keyset id.
        return store.getAll().size();
    }

    private static String encode(@NonNull byte[] keysetId) {
        // NO_WRAP keeps the encoded value free of line breaks; decode uses the same flag so the
        // bytes round-trip.
        return Base64.encodeToString(keysetId, Base64.NO_WRAP);
    }

    private static byte[] decode(String data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }
}
