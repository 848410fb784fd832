/*
 * Groups low-latency live and buffer settings into a profile that is merged onto existing player
 * settings rather than replacing them. applyTo(Bundle) copies the bundle and reads any live and
 * buffer configurations stored under fixed keys. It then overwrites only the fields the profile
 * owns and stores new objects back under the same keys. applyTo(PlayerConfig) reuses that path by
 * saving the config into an empty bundle and rebuilding a PlayerConfig from the merged result.
 * Builder starts from this class's defaults.
 */
package com.branovex.android.player;

import android.os.Bundle;
import android.os.Parcel;
import android.support.annotation.NonNull;

/**
 * A low latency profile that offers several live and buffer parameters which can be
 * applied to a bundle or a {@link PlayerConfig}.
 */
public class LowLatencyProfile {

    /**
     * The default timing element uses the DASH NTP UTC timing scheme with a public time server,
     * whereas LiveConfiguration defaults to no timing element at all.
     */
    public static final CustomUtcTimingElement DEFAULT_UTC_TIMING_ELEMENT =
            new CustomUtcTimingElement("urn:mpeg:dash:utc:ntp:2014", "time.google.com", true);
    /**
     * Latency and tail index both default to 0 here, against -1 and 2 in LiveConfiguration; the
     * coefficient and force flag defaults match LiveConfiguration's.
     */
    public static final int DEFAULT_LIVE_EDGE_LATENCY_MS = 0;
    public static final int DEFAULT_HLS_LIVE_TAIL_SEGMENT_INDEX = 0;
    public static final float DEFAULT_HLS_PLAYLIST_UPDATE_TARGET_DURATION_COEFFICIENT = 0.5f;
    public static final boolean DEFAULT_HLS_FORCE_PLAYLIST_UPDATE_TARGET_DURATION_COEFFICIENT = false;
    /**
     * Both buffer thresholds default to 100 ms and are written into the bundle's buffer
     * configuration by applyTo.
     */
    public static final int DEFAULT_MIN_PLAYBACK_START_MS = 100;
    public static final int DEFAULT_MIN_REBUFFER_START_MS = 100;

    public CustomUtcTimingElement customUtcTimingElement;
    // Live edge latency in milliseconds.
    public int liveEdgeLatencyMs;
    // HLS-specific segment index counted from the live edge.
    public int hlsLiveTailSegmentIndex;
    // HLS-specific coefficient applied to the playlist target duration.
    public float hlsPlaylistUpdateTargetDurationCoefficient;
    // HLS-specific flag forcing the playlist update to use the target duration coefficient.
    public boolean hlsForcePlaylistUpdateTargetDuration;
    // Buffered milliseconds needed to start playback.
    public int minPlaybackStartMs;
    // Buffered milliseconds needed to resume playback after a stall.
    public int minRebufferStartMs;

    /**
     * Expects values in the order timing element, latency, playback start, rebuffer start, tail
     * index, coefficient, flag, which differs from LiveConfiguration's Parcel layout. The flag is
     * an int where any nonzero value means true.
     */
    protected LowLatencyProfile(Parcel in) {
        customUtcTimingElement = in.readParcelable(CustomUtcTimingElement.class.getClassLoader());
        liveEdgeLatencyMs = in.readInt();
        minPlaybackStartMs = in.readInt();
        minRebufferStartMs = in.readInt();
        hlsLiveTailSegmentIndex = in.readInt();
        hlsPlaylistUpdateTargetDurationCoefficient = in.readFloat();
        hlsForcePlaylistUpdateTargetDuration = in.readInt() != 0;
    }

    /**
     * Delegates to the full constructor with this class's low-latency defaults.
     */
    public LowLatencyProfile() {
        this(DEFAULT_UTC_TIMING_ELEMENT, DEFAULT_LIVE_EDGE_LATENCY_MS, DEFAULT_HLS_LIVE_TAIL_SEGMENT_INDEX,
                DEFAULT_HLS_PLAYLIST_UPDATE_TARGET_DURATION_COEFFICIENT, DEFAULT_HLS_FORCE_PLAYLIST_UPDATE_TARGET_DURATION_COEFFICIENT, DEFAULT_MIN_PLAYBACK_START_MS, DEFAULT_MIN_REBUFFER_START_MS);
    }

    public LowLatencyProfile(CustomUtcTimingElement customUtcTimingElement, int liveEdgeLatencyMs,
                             int hlsLiveTailSegmentIndex, float hlsPlaylistUpdateTargetDurationCoefficient,
                             boolean hlsForcePlaylistUpdateTargetDuration, int minPlaybackStartMs, int minRebufferStartMs) {
        this.customUtcTimingElement = customUtcTimingElement;
        this.liveEdgeLatencyMs = liveEdgeLatencyMs;
        this.hlsLiveTailSegmentIndex = hlsLiveTailSegmentIndex;
        this.hlsPlaylistUpdateTargetDurationCoefficient = hlsPlaylistUpdateTargetDurationCoefficient;
        this.hlsForcePlaylistUpdateTargetDuration = hlsForcePlaylistUpdateTargetDuration;
        this.minPlaybackStartMs = minPlaybackStartMs;
        this.minRebufferStartMs = minRebufferStartMs;
    }

    @Override
    public String toString() {
        return "LowLatencyProfile customUtcTimingElement=" + customUtcTimingElement
                + ", liveEdgeLatencyMs=" + liveEdgeLatencyMs
                + ", hlsLiveTailSegmentIndex=" + hlsLiveTailSegmentIndex
                + ", hlsPlaylistUpdateTargetDurationCoefficient=" + hlsPlaylistUpdateTargetDurationCoefficient
                + ", hlsForcePlaylistUpdateTargetDuration=" + hlsForcePlaylistUpdateTargetDuration
                + ", minPlaybackStartMs=" + minPlaybackStartMs
                + ", minRebufferStartMs=" + minRebufferStartMs;
    }

    /**
     * Returns a merged copy. The live entry starts from LiveConfiguration defaults, takes every
     * value from any stored entry, then has the five live fields overwritten, so only
     * catchupConfiguration carries over from the input. For example, a stored entry with latency
     * 3000 and some catchup setting yields, with a default profile, latency 0 and that same
     * catchup setting. A value of another type under either key makes the cast throw
     * ClassCastException.
     */
    public Bundle applyTo(@NonNull Bundle bundle) {
        // Works on a shallow copy so the caller's bundle keeps its original mappings, and new
        // configuration objects are built instead of mutating the stored ones.
        Bundle b = new Bundle(bundle);
        LiveConfiguration liveCfg = new LiveConfiguration();
        // When the key is absent, getParcelable returns null and apply ignores it, leaving the
        // class defaults in place.
        liveCfg.apply((LiveConfiguration) b.getParcelable("INTENT_LIVE_CONFIGURATION"));
        liveCfg.customUtcTimingElement = customUtcTimingElement;
        liveCfg.liveEdgeLatencyMs = liveEdgeLatencyMs;
        liveCfg.hlsLiveTailSegmentIndex = hlsLiveTailSegmentIndex;
        liveCfg.hlsPlaylistUpdateTargetDurationCoefficient = hlsPlaylistUpdateTargetDurationCoefficient;
        liveCfg.hlsForcePlaylistUpdateTargetDuration = hlsForcePlaylistUpdateTargetDuration;
        b.putParcelable("INTENT_LIVE_CONFIGURATION", liveCfg);

        // The buffer entry follows the same pattern: start a new object, pass any stored entry to
        // apply, then overwrite only the two start thresholds.
        BufferConfiguration bufferCfg = new BufferConfiguration();
        bufferCfg.apply((BufferConfiguration) b.getParcelable("INTENT_BUFFER_CONFIGURATION"));
        bufferCfg.minPlaybackStartMs = minPlaybackStartMs;
        bufferCfg.minRebufferStartMs = minRebufferStartMs;
        b.putParcelable("INTENT_BUFFER_CONFIGURATION", bufferCfg);

        return b;
    }

    /**
     * Its settings are saved into an empty bundle, merged by applyTo(Bundle) and read back by
     * PlayerConfig.Builder, whose get supplies the returned config.
     */
    public PlayerConfig applyTo(@NonNull PlayerConfig playerConfig) {
        Bundle b = new Bundle();
        playerConfig.save(b);
        return new PlayerConfig.Builder(applyTo(b)).get();
    }

    /**
     * Fields start from the profile defaults, so a builder used with no setters yields the same
     * values as the no-argument constructor.
     */
    public static final class Builder {
        private CustomUtcTimingElement customUtcTimingElement = DEFAULT_UTC_TIMING_ELEMENT;
        private int liveEdgeLatencyMs = DEFAULT_LIVE_EDGE_LATENCY_MS;
        private int hlsLiveTailSegmentIndex = DEFAULT_HLS_LIVE_TAIL_SEGMENT_INDEX;
        private float hlsPlaylistUpdateTargetDurationCoefficient = DEFAULT_HLS_PLAYLIST_UPDATE_TARGET_DURATION_COEFFICIENT;
        private boolean hlsForcePlaylistUpdateTargetDuration = DEFAULT_HLS_FORCE_PLAYLIST_UPDATE_TARGET_DURATION_COEFFICIENT;
        private int minPlaybackStartMs = DEFAULT_MIN_PLAYBACK_START_MS;
        private int minRebufferStartMs = DEFAULT_MIN_REBUFFER_START_MS;

        public Builder() {
        }

        /**
         * Copies all seven values from an existing profile; a null cfg throws
         * NullPointerException.
         */
        public Builder(LowLatencyProfile cfg) {
            customUtcTimingElement = cfg.customUtcTimingElement;
            liveEdgeLatencyMs = cfg.liveEdgeLatencyMs;
            hlsLiveTailSegmentIndex = cfg.hlsLiveTailSegmentIndex;
            hlsPlaylistUpdateTargetDurationCoefficient = cfg.hlsPlaylistUpdateTargetDurationCoefficient;
            hlsForcePlaylistUpdateTargetDuration = cfg.hlsForcePlaylistUpdateTargetDuration;
            minPlaybackStartMs = cfg.minPlaybackStartMs;
            minRebufferStartMs = cfg.minRebufferStartMs;
        }

        public Builder customUtcTimingElement(CustomUtcTimingElement value) {
            customUtcTimingElement = value;
            return this;
        }

        public Builder liveEdgeLatencyMs(int value) {
            liveEdgeLatencyMs = value;
            return this;
        }

        public Builder hlsLiveTailSegmentIndex(int value) {
            hlsLiveTailSegmentIndex = value;
            return this;
        }

        /**
         * The coefficient and the force flag are always set as a pair.
         */
        public Builder hlsPlaylistUpdateTargetDurationCoefficient(float hlsPlaylistUpdateTargetDurationCoefficient, boolean force) {
            this.hlsPlaylistUpdateTargetDurationCoefficient = hlsPlaylistUpdateTargetDurationCoefficient;
            this.hlsForcePlaylistUpdateTargetDuration = force;
            return this;
        }

        public Builder minPlaybackStartMs(int value) {
            minPlaybackStartMs = value;
            return this;
        }

        public Builder minRebufferStartMs(int value) {
            minRebufferStartMs = value;
            return this;
        }

        /**
         * Returns a new profile on each call, built from the builder's current values.
         */
        public LowLatencyProfile get() {
            return new LowLatencyProfile(customUtcTimingElement, liveEdgeLatencyMs, hlsLiveTailSegmentIndex,
                    hlsPlaylistUpdateTargetDurationCoefficient, hlsForcePlaylistUpdateTargetDuration, minPlaybackStartMs, minRebufferStartMs);
        }
    }
}
