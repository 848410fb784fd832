/*
 * Persistence contract for PlayerConfig playback state, loaded by a string key; every operation
 * may throw any Exception.
 */
package com.branovex.android.player;

import android.support.annotation.NonNull;

public interface PlaybackStateStorage {

    @NonNull
    PlayerConfig load(@NonNull String key) throws Exception;

    void save(@NonNull PlayerConfig playerConfig) throws Exception;

    void delete(@NonNull PlayerConfig playerConfig) throws Exception;

    void clear() throws Exception;

}
