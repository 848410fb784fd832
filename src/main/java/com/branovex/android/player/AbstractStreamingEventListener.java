/*
 * Gives every StreamingEventListener callback an empty body, so a subclass overrides only the
 * events it needs and ignores the rest. The class is not abstract, so an instance created directly
 * receives every loading event and does nothing with it.
 */
package com.branovex.android.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSpec;

public class AbstractStreamingEventListener implements StreamingEventListener {
    /**
     * Completion, cancellation and error share one parameter list, carrying elapsed time, bytes
     * loaded and load duration in addition to the attempt counters.
     */
    @Override
    public void onLoadCompleted(@NonNull DataSpec dataSpec,
                                int type,
                                int trackId,
                                int trigger,
                                @Nullable Format format,
                                long mediaStartTimeMs,
                                long mediaEndTimeMs,
                                long elapsedRealtimeMs,
                                long bytesLoaded,
                                long loadDurationMs,
                                int currentAttempt,
                                int maxAttempts) {

    }

    /**
     * The start event carries the same identifiers and attempt counters but no elapsed time, byte
     * count or load duration.
     */
    @Override
    public void onLoadStarted(@NonNull DataSpec dataSpec, int type, int trackId, int trigger, @Nullable Format format, long mediaStartTimeMs, long mediaEndTimeMs, int currentAttempt, int maxAttempts) {

    }

    @Override
    public void onLoadCanceled(@NonNull DataSpec dataSpec,
                               int dataType,
                               int trackId,
                               int trigger,
                               @Nullable Format format,
                               long mediaStartTimeMs,
                               long mediaEndTimeMs,
                               long elapsedRealtimeMs,
                               long bytesLoaded,
                               long loadDurationMs,
                               int currentAttempt,
                               int maxAttempts) {

    }

    /**
     * Overriding this is the way to observe failed loads; the base version discards them without
     * any effect.
     */
    @Override
    public void onLoadError(@NonNull DataSpec dataSpec,
                            int dataType,
                            int trackId,
                            int trigger,
                            @Nullable Format format,
                            long mediaStartTimeMs,
                            long mediaEndTimeMs,
                            long elapsedRealtimeMs,
                            long bytesLoaded,
                            long loadDurationMs,
                            int currentAttempt,
                            int maxAttempts) {

    }

    /**
     * Reports a discarded media range for one track; the body is empty, like the other callbacks.
     */
    @Override
    public void onUpstreamDiscarded(int trackId, long mediaStartTimeMs, long mediaEndTimeMs) {

    }
}
