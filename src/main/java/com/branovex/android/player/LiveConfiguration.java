/*
 * Holds live-stream playback settings in public mutable fields, each starting from a class
 * default, and carries them across Android Parcels. The Parcel constructor and writeToParcel must
 * agree on one field order, and CREATOR routes unparcelling through that constructor. apply
 * overwrites every field from another instance in one synchronized step. Builder collects values,
 * starting either from the same defaults or from a copy of an instance, and passes them to the
 * full constructor on get.
 */
package com.branovex.android.player;

import android.os.Parcel;
import android.os.Parcelable;

public class LiveConfiguration implements Parcelable {
    /**
     * With a null default, writeParcelable stores a null marker and readParcelable returns null,
     * so an unset timing element survives a Parcel round trip.
     */
    private static final CustomUtcTimingElement DEFAULT_UTC_TIMING_ELEMENT = null;
    /**
     * LowLatencyProfile.applyTo replaces this -1 latency and the tail index default of 2 with the
     * profile's own values, which are 0 by default.
     */
    private static final int DEFAULT_LIVE_EDGE_LATENCY_MS = -1;
    private static final int DEFAULT_HLS_LIVE_TAIL_SEGMENT_INDEX = 2;
    private static final float DEFAULT_HLS_PLAYLIST_UPDATE_TARGET_DURATION_COEFFICIENT = 0.5f;
    /**
     * Default for the boolean hlsForcePlaylistUpdateTargetDuration field; the coefficient's own
     * default is the float constant above.
     */
    private static final boolean DEFAULT_HLS_FORCE_PLAYLIST_UPDATE_TARGET_DURATION_COEFFICIENT = false;
    private static final CatchupConfiguration DEFAULT_CATCHUP_CONFIGURATION = CatchupConfiguration.DEFAULT;

    /**
     * Fields are public and non-final, so callers, apply and the Parcel constructor can overwrite
     * them at any time; only apply holds the instance lock while doing so.
     */
    public CustomUtcTimingElement customUtcTimingElement = DEFAULT_UTC_TIMING_ELEMENT;
    public int liveEdgeLatencyMs = DEFAULT_LIVE_EDGE_LATENCY_MS;
    public int hlsLiveTailSegmentIndex = DEFAULT_HLS_LIVE_TAIL_SEGMENT_INDEX;
    public float hlsPlaylistUpdateTargetDurationCoefficient = DEFAULT_HLS_PLAYLIST_UPDATE_TARGET_DURATION_COEFFICIENT;
    public boolean hlsForcePlaylistUpdateTargetDuration = DEFAULT_HLS_FORCE_PLAYLIST_UPDATE_TARGET_DURATION_COEFFICIENT;
    public CatchupConfiguration catchupConfiguration = DEFAULT_CATCHUP_CONFIGURATION;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone shifts
     * every later value into the wrong field, e.g. the coefficient float would be read from the
     * tail index's int.
     */
    protected LiveConfiguration(Parcel in) {
        customUtcTimingElement = in.readParcelable(CustomUtcTimingElement.class.getClassLoader());
        liveEdgeLatencyMs = in.readInt();
        hlsLiveTailSegmentIndex = in.readInt();
        hlsPlaylistUpdateTargetDurationCoefficient = in.readFloat();
        // The flag travels as an int, 1 for true and 0 for false; any nonzero value reads back as
        // true.
        hlsForcePlaylistUpdateTargetDuration = in.readInt() != 0;
        catchupConfiguration = in.readParcelable(CatchupConfiguration.class.getClassLoader());
    }

    public LiveConfiguration(CustomUtcTimingElement customUtcTimingElement, int liveEdgeLatencyMs,
                             int hlsLiveTailSegmentIndex, float hlsPlaylistUpdateTargetDurationCoefficient,
                             boolean hlsForcePlaylistUpdateTargetDuration, CatchupConfiguration catchupConfiguration) {
        this.customUtcTimingElement = customUtcTimingElement;
        this.liveEdgeLatencyMs = liveEdgeLatencyMs;
        this.hlsLiveTailSegmentIndex = hlsLiveTailSegmentIndex;
        this.hlsPlaylistUpdateTargetDurationCoefficient = hlsPlaylistUpdateTargetDurationCoefficient;
        this.hlsForcePlaylistUpdateTargetDuration = hlsForcePlaylistUpdateTargetDuration;
        this.catchupConfiguration = catchupConfiguration;
    }

    /**
     * Gives the same starting values as a fresh Builder.
     */
    public LiveConfiguration() {
        this(DEFAULT_UTC_TIMING_ELEMENT, DEFAULT_LIVE_EDGE_LATENCY_MS, DEFAULT_HLS_LIVE_TAIL_SEGMENT_INDEX,
                DEFAULT_HLS_PLAYLIST_UPDATE_TARGET_DURATION_COEFFICIENT, DEFAULT_HLS_FORCE_PLAYLIST_UPDATE_TARGET_DURATION_COEFFICIENT, DEFAULT_CATCHUP_CONFIGURATION);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "LiveConfiguration customUtcTimingElement=" + customUtcTimingElement
                + ", liveEdgeLatencyMs=" + liveEdgeLatencyMs
                + ", hlsLiveTailSegmentIndex=" + hlsLiveTailSegmentIndex
                + ", hlsPlaylistUpdateTargetDurationCoefficient=" + hlsPlaylistUpdateTargetDurationCoefficient
                + ", hlsForcePlaylistUpdateTargetDuration=" + hlsForcePlaylistUpdateTargetDuration
                + ", catchup configuration=" + catchupConfiguration;
    }

    /**
     * Must mirror the Parcel constructor's read order; writeParcelable also records each nested
     * object's class name so readParcelable can rebuild it with the supplied class loader.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(customUtcTimingElement, flags);
        dest.writeInt(liveEdgeLatencyMs);
        dest.writeInt(hlsLiveTailSegmentIndex);
        dest.writeFloat(hlsPlaylistUpdateTargetDurationCoefficient);
        dest.writeInt(hlsForcePlaylistUpdateTargetDuration ? 1 : 0);
        dest.writeParcelable(catchupConfiguration, flags);
    }

    /**
     * Android looks up a static field named CREATOR to unparcel this class; createFromParcel
     * defers to the protected Parcel constructor.
     */
    @SuppressWarnings("unused")
    public static final Creator<LiveConfiguration> CREATOR = new Creator<LiveConfiguration>() {
        @Override
        public LiveConfiguration createFromParcel(Parcel in) {
            return new LiveConfiguration(in);
        }

        @Override
        public LiveConfiguration[] newArray(int size) {
            return new LiveConfiguration[size];
        }
    };

    /**
     * Copies every field from source under this instance's lock; a null source leaves all current
     * values unchanged. The two object fields are copied by reference, so both instances then
     * share the same timing element and catchup configuration.
     */
    public synchronized void apply(LiveConfiguration source) {
        if (source != null) {
            customUtcTimingElement = source.customUtcTimingElement;
            liveEdgeLatencyMs = source.liveEdgeLatencyMs;
            hlsLiveTailSegmentIndex = source.hlsLiveTailSegmentIndex;
            hlsPlaylistUpdateTargetDurationCoefficient = source.hlsPlaylistUpdateTargetDurationCoefficient;
            hlsForcePlaylistUpdateTargetDuration = source.hlsForcePlaylistUpdateTargetDuration;
            catchupConfiguration = source.catchupConfiguration;
        }
    }

    public static class Builder {
        private CustomUtcTimingElement customUtcTimingElement = DEFAULT_UTC_TIMING_ELEMENT;
        private int liveEdgeLatencyMs = DEFAULT_LIVE_EDGE_LATENCY_MS;
        private int hlsLiveTailSegmentIndex = DEFAULT_HLS_LIVE_TAIL_SEGMENT_INDEX;
        private float hlsPlaylistUpdateTargetDurationCoefficient = DEFAULT_HLS_PLAYLIST_UPDATE_TARGET_DURATION_COEFFICIENT;
        private boolean hlsForcePlaylistUpdateTargetDuration = DEFAULT_HLS_FORCE_PLAYLIST_UPDATE_TARGET_DURATION_COEFFICIENT;
        private CatchupConfiguration catchupConfiguration = DEFAULT_CATCHUP_CONFIGURATION;

        public Builder() {
        }

        /**
         * Starts from an existing configuration's values; a null cfg throws NullPointerException
         * on the first field read.
         */
        public Builder(LiveConfiguration cfg) {
            customUtcTimingElement = cfg.customUtcTimingElement;
            liveEdgeLatencyMs = cfg.liveEdgeLatencyMs;
            hlsLiveTailSegmentIndex = cfg.hlsLiveTailSegmentIndex;
            hlsPlaylistUpdateTargetDurationCoefficient = cfg.hlsPlaylistUpdateTargetDurationCoefficient;
            hlsForcePlaylistUpdateTargetDuration = cfg.hlsForcePlaylistUpdateTargetDuration;
            catchupConfiguration = cfg.catchupConfiguration;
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
         * Sets the coefficient and the force flag together, so the flag cannot be changed through
         * the builder without also restating the coefficient.
         */
        public Builder hlsPlaylistUpdateTargetDurationCoefficient(float hlsPlaylistUpdateTargetDurationCoefficient, boolean force) {
            this.hlsPlaylistUpdateTargetDurationCoefficient = hlsPlaylistUpdateTargetDurationCoefficient;
            this.hlsForcePlaylistUpdateTargetDuration = force;
            return this;
        }

        public Builder catchupConfiguration(CatchupConfiguration value) {
            catchupConfiguration = value;
            return this;
        }

        /**
         * Each call builds a new LiveConfiguration from the builder's current values, so one
         * builder can produce several separate instances.
         */
        public LiveConfiguration get() {
            return new LiveConfiguration(customUtcTimingElement, liveEdgeLatencyMs, hlsLiveTailSegmentIndex, hlsPlaylistUpdateTargetDurationCoefficient, hlsForcePlaylistUpdateTargetDuration, catchupConfiguration);
        }
    }
}
