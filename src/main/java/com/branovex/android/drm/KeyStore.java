/*
 * Abstract store of DRM key storage per asset id. The public final methods convert between
 * DrmKeyStorage and raw bytes, using encode() going in and new DrmKeyStorage(bytes) coming out,
 * and delegate to protected byte-level hooks that subclasses implement. A null from a hook means
 * nothing stored, and a null map from a hook becomes an empty map.
 */
package com.branovex.android.drm;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.player.DrmKeyStorage;

import java.util.HashMap;
import java.util.Map;

public abstract class KeyStore {

    private static final String TAG = "KeyStore";

    public final void add(@NonNull String assetId, @NonNull DrmKeyStorage keyStorage) {
        // The subclass only ever sees the encoded bytes, which reach addInternal in its keySetId
        // parameter.
        addInternal(assetId, keyStorage.encode());
    }

    @Nullable
    public final DrmKeyStorage get(@NonNull String assetId) {
        byte[] data = getInternal(assetId);
        if (data == null) {
            return null;
        }
        // Each call decodes a fresh DrmKeyStorage from the stored bytes.
        return new DrmKeyStorage(data);
    }

    @NonNull
    public final Map<String, DrmKeyStorage> getAll() {
        Map<String, byte[]> all = getAllInternal();
        Map<String, DrmKeyStorage> ret = new HashMap<>();
        // The result is always a new HashMap, so callers may change it without touching the
        // underlying store.
        if (all != null) {
            for (String assetId : all.keySet()) {
                DrmKeyStorage keyStorage = new DrmKeyStorage(all.get(assetId));
                ret.put(assetId, keyStorage);
            }
        }
        return ret;

    }

    @NonNull
    public final Map<String, DrmKeyStorage> deleteAll() {
        // deleteAllInternal returns the entries it removed; decoding them lets callers see what
        // was dropped.
        Map<String, byte[]> deleted = deleteAllInternal();
        Map<String, DrmKeyStorage> ret = new HashMap<>();
        if (deleted != null) {
            for (String assetId : deleted.keySet()) {
                ret.put(assetId, new DrmKeyStorage(deleted.get(assetId)));
            }
        }
        return ret;
    }

    /**
     * Returns deleteInternal's answer unchanged: true if an entry was removed, false if the asset
     * id was absent.
     */
    public final boolean delete(@NonNull String assetId) {
        return deleteInternal(assetId);
    }

    /**
     * Internal calls which handle the key storages
     */

    protected abstract void addInternal(@NonNull String assetId, @NonNull byte[] keySetId);


    @Nullable
    protected abstract byte[] getInternal(@NonNull String assetId);

    @Nullable
    protected abstract Map<String, byte[]> getAllInternal();

    /**
     * Delete the DRM license from the key store
     * @return true if deleted, false if not found
     */
    protected abstract boolean deleteInternal(@NonNull String assetId);

    @Nullable
    protected abstract Map<String, byte[]> deleteAllInternal();

    public abstract int getLicenseKeysCount();
}
