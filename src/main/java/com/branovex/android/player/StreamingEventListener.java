/*
 * Callback contract for per-load streaming events from the chunk pipeline. The four load callbacks
 * share one parameter block describing the DataSpec, data and track type, selection reason,
 * optional format and media time range, plus source and priority. The end-of-load callbacks add
 * elapsed realtime, load duration and bytes loaded.
 */
package com.branovex.android.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSpec;

public interface StreamingEventListener {

    /**
     * Called for a load that stopped before finishing; bytesLoaded counts what arrived before the
     * stop.
     */
    void onLoadCanceled(@NonNull DataSpec dataSpec, int dataType, int trackType,
                        int selectionReason, @Nullable Format trackFormat,
                        long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs,
                        long loadDurationMs, long bytesLoaded, int source, int priority);

    /**
     * Same arguments as onLoadCanceled, reported when the load finished.
     */
    void onLoadCompleted(@NonNull DataSpec dataSpec, int dataType, int trackType,
                         int selectionReason, @Nullable Format trackFormat,
                         long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs,
                         long loadDurationMs, long bytesLoaded, int source, int priority);

    /**
     * Same arguments as the other end-of-load callbacks, reported when the load failed.
     */
    void onLoadError(@NonNull DataSpec dataSpec, int dataType, int trackType,
                     int selectionReason, @Nullable Format trackFormat,
                     long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs,
                     long loadDurationMs, long bytesLoaded, int source, int priority);

    /**
     * Lacks the timing and byte fields because nothing has been loaded yet when it fires.
     */
    void onLoadStarted(@NonNull DataSpec dataSpec, int dataType, int trackType,
                       int selectionReason, @Nullable Format trackFormat,
                       long mediaStartTimeMs, long mediaEndTimeMs, int source, int priority);

    /**
     * Reports only the track type and the media time range of the discarded data.
     */
    void onUpstreamDiscarded(int trackType, long mediaStartTimeMs, long mediaEndTimeMs);
}
