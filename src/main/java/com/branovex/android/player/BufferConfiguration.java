/*
 * Holds the loader's buffering thresholds as public mutable fields that can be sent across
 * processes through Parcel. Instances start from the DEFAULT_ constants, either through the
 * constructors or through the nested Builder, which checks each value and converts times to
 * milliseconds. apply copies every setting from another instance into this one, and the parcel
 * constructor must read the fields in exactly the order writeToParcel writes them.
 */
package com.branovex.android.player;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.TimeUnit;

/**
 * Buffer configuration
 */
public class BufferConfiguration implements Parcelable {
    /**
     * 16777216 is 16 × 1024 × 1024 bytes, i.e. 16 MiB.
     */
    public static final int DEFAULT_BUFFER_SIZE = 16777216;
    public static final long DEFAULT_LOW_MEDIA_TIME = 15000; // 15s
    public static final long DEFAULT_HIGH_MEDIA_TIME = 60000; // 60s
    /**
     * Equals 65536 bytes.
     */
    public static final int DEFAULT_BUFFER_SEGMENT_SIZE = 64 * 1024;
    public static final int DEFAULT_MIN_PLAYBACK_START_MS = 2500;
    public static final int DEFAULT_MIN_REBUFFER_START_MS = 5000;
    public static final boolean DEFAULT_PRIORITIZE_TIME_OVER_SIZE_THRESHOLDS = true;
    public static final boolean DEFAULT_DRAIN_WHILE_CHARGING = false;
    public static final long DEFAULT_BACK_BUFFER_LENGTH_MS = 0;

    /**
     * Needed by Android to recreate instances from a Parcel; it delegates to the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<BufferConfiguration> CREATOR = new Parcelable.Creator<BufferConfiguration>() {
        @Override
        public BufferConfiguration createFromParcel(Parcel source) {
            return new BufferConfiguration(source);
        }

        @Override
        public BufferConfiguration[] newArray(int size) {
            return new BufferConfiguration[size];
        }
    };

    /**
     * Number of bytes the player will buffer.
     */
    public int bufferSizeBytes;

    /**
     * Time that the buffer needs to extend in order to continue playback.
     */
    public long lowMediaTimeMs;

    /**
     * Time that the buffer needs to extend between two fetch slots.
     */
    public long highMediaTimeMs;

    /**
     * Size that downloader requests from the downloader thread
     */
    public int bufferSegmentSize = DEFAULT_BUFFER_SEGMENT_SIZE;


    /**
     * Buffer of data to be loaded before playback will start or resume following a user action such as a seek.
     */
    public long minPlaybackStartMs = DEFAULT_MIN_PLAYBACK_START_MS;


    /**
     * Buffer of data to be loaded before playback will resume following a rebuffer.
     */
    public long minRebufferStartMs = DEFAULT_MIN_REBUFFER_START_MS;

    /**
     * Whether the timestamps are prioritized over buffer sizes in deciding whether to continue loading
     */
    public boolean prioritizeTimeOverSizeThresholds = DEFAULT_PRIORITIZE_TIME_OVER_SIZE_THRESHOLDS;

    /**
     * Whether to enable draining the buffer while the device is charging.
     */
    public boolean drainWhileCharging = DEFAULT_DRAIN_WHILE_CHARGING;

    /**
     * Length in milliseconds of buffered data to keep for backwards track
     */
    public long backBufferDurationMs = DEFAULT_BACK_BUFFER_LENGTH_MS;


    /**
     * Sets only the three core values; the remaining six fields keep their DEFAULT_ initializers,
     * and no range checks are done here, unlike in Builder.
     */
    public BufferConfiguration(int bufferSizeBytes, long lowMediaTimeMs, long highMediaTimeMs) {
        this.bufferSizeBytes = bufferSizeBytes;
        this.lowMediaTimeMs = lowMediaTimeMs;
        this.highMediaTimeMs = highMediaTimeMs;
    }

    /**
     * Reads nine values in the exact order writeToParcel writes them; reordering either side
     * shifts every later field. Booleans travel as bytes, and any nonzero byte reads as true.
     */
    protected BufferConfiguration(Parcel in) {
        this.bufferSizeBytes = in.readInt();
        this.lowMediaTimeMs = in.readLong();
        this.highMediaTimeMs = in.readLong();
        this.bufferSegmentSize = in.readInt();
        this.minPlaybackStartMs = in.readLong();
        this.minRebufferStartMs = in.readLong();
        this.prioritizeTimeOverSizeThresholds = in.readByte() != 0;
        this.drainWhileCharging = in.readByte() != 0;
        this.backBufferDurationMs = in.readLong();
    }

    /**
     * Equivalent to new BufferConfiguration(16777216, 15000, 60000), so every field holds its
     * default.
     */
    public BufferConfiguration() {
        this(DEFAULT_BUFFER_SIZE, DEFAULT_LOW_MEDIA_TIME, DEFAULT_HIGH_MEDIA_TIME);
    }

    @Override
    public int describeContents() {
        // Zero because the parcel holds only primitives, no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.bufferSizeBytes);
        dest.writeLong(this.lowMediaTimeMs);
        dest.writeLong(this.highMediaTimeMs);
        dest.writeInt(this.bufferSegmentSize);
        dest.writeLong(this.minPlaybackStartMs);
        dest.writeLong(this.minRebufferStartMs);
        // Booleans are stored as 1 or 0 bytes to match the readByte() != 0 checks in the parcel
        // constructor.
        dest.writeByte((byte) (this.prioritizeTimeOverSizeThresholds ? 1 : 0));
        dest.writeByte((byte) (this.drainWhileCharging ? 1 : 0));
        dest.writeLong(this.backBufferDurationMs);
    }


    /**
     * Copies all nine settings from next into this instance while holding this object's monitor,
     * so concurrent apply calls on the same target do not interleave; the source is read without
     * locking it. A null argument leaves this instance unchanged.
     */
    public synchronized void apply(BufferConfiguration next) {
        if (next == null) {
            return;
        }
        this.bufferSizeBytes = next.bufferSizeBytes;
        this.lowMediaTimeMs = next.lowMediaTimeMs;
        this.highMediaTimeMs = next.highMediaTimeMs;
        this.bufferSegmentSize = next.bufferSegmentSize;
        this.minPlaybackStartMs = next.minPlaybackStartMs;
        this.minRebufferStartMs = next.minRebufferStartMs;
        this.prioritizeTimeOverSizeThresholds = next.prioritizeTimeOverSizeThresholds;
        this.drainWhileCharging = next.drainWhileCharging;
        this.backBufferDurationMs = next.backBufferDurationMs;
    }

    @Override
    public String toString() {
        // Prints every field; the last key is backBufferDuration, without the Ms suffix.
        return "BufferConfiguration " +
                "bufferSizeBytes=" + this.bufferSizeBytes +
                ", lowMediaTimeMs=" + this.lowMediaTimeMs +
                ", highMediaTimeMs=" + this.highMediaTimeMs +
                ", bufferSegmentSize=" + this.bufferSegmentSize +
                ", minPlaybackStartMs=" + this.minPlaybackStartMs +
                ", minRebufferStartMs=" + this.minRebufferStartMs +
                ", prioritizeTimeOverSizeThresholds=" + this.prioritizeTimeOverSizeThresholds +
                ", drainWhileCharging=" + this.drainWhileCharging +
                ", backBufferDuration=" + this.backBufferDurationMs;
    }


    /**
     * Collects settings starting from the defaults and rejects invalid values as each setter is
     * called; get() can be called repeatedly and each call returns a new, independent
     * BufferConfiguration.
     */
    public static class Builder {
        private int bufferSizeBytes = DEFAULT_BUFFER_SIZE;
        private long lowMediaTimeMs = DEFAULT_LOW_MEDIA_TIME;
        private long highMediaTimeMs = DEFAULT_HIGH_MEDIA_TIME;
        private int bufferSegmentSize = DEFAULT_BUFFER_SEGMENT_SIZE;
        private long minPlaybackStartMs = DEFAULT_MIN_PLAYBACK_START_MS;
        private long minRebufferStartMs = DEFAULT_MIN_REBUFFER_START_MS;
        private boolean prioritizeTimeOverSizeThresholds = DEFAULT_PRIORITIZE_TIME_OVER_SIZE_THRESHOLDS;
        private boolean drainWhileCharging = DEFAULT_DRAIN_WHILE_CHARGING;
        private long backBufferDurationMs = DEFAULT_BACK_BUFFER_LENGTH_MS;

        public Builder() {

        }

        /**
         * Starts from an existing configuration's values; from must not be null, since its fields
         * are read directly.
         */
        public Builder(BufferConfiguration from) {
            this.bufferSizeBytes = from.bufferSizeBytes;
            this.lowMediaTimeMs = from.lowMediaTimeMs;
            this.highMediaTimeMs = from.highMediaTimeMs;
            this.bufferSegmentSize = from.bufferSegmentSize;
            this.minPlaybackStartMs = from.minPlaybackStartMs;
            this.minRebufferStartMs = from.minRebufferStartMs;
            this.prioritizeTimeOverSizeThresholds = from.prioritizeTimeOverSizeThresholds;
            this.drainWhileCharging = from.drainWhileCharging;
            this.backBufferDurationMs = from.backBufferDurationMs;
        }

        public Builder bufferSizeBytes(int bufferSizeBytes) {
            // Zero and negative sizes throw IllegalArgumentException and leave the previous value
            // in place.
            if (bufferSizeBytes <= 0) {
                throw new IllegalArgumentException("Buffer size must be > 0");
            }
            this.bufferSizeBytes = bufferSizeBytes;
            return this;
        }

        public Builder lowMediaTime(int lowMediaTime, TimeUnit timeUnit) {
            // The value is stored before the range check, so a negative input both throws and
            // leaves the negative millisecond value in the builder. Conversion example:
            // lowMediaTime(15, TimeUnit.SECONDS) stores 15000.
            this.lowMediaTimeMs = TimeUnit.MILLISECONDS.convert(lowMediaTime, timeUnit);
            if (this.lowMediaTimeMs < 0) {
                throw new IllegalArgumentException("Low Media Time must be >= 0");
            }
            return this;
        }

        public Builder highMediaTime(int highMediaTime, TimeUnit timeUnit) {
            // Example: highMediaTime(1, TimeUnit.MINUTES) stores 60000, the default. As with the
            // other time setters, the field is assigned before the negative check.
            this.highMediaTimeMs = TimeUnit.MILLISECONDS.convert(highMediaTime, timeUnit);
            if (this.highMediaTimeMs < 0) {
                throw new IllegalArgumentException("High Media Time must be >= 0");
            }
            return this;
        }

        public Builder bufferSegmentSize(int bufferSegmentSize) {
            // Same rule as bufferSizeBytes: the segment size must be at least 1 byte.
            if (bufferSegmentSize <= 0) {
                throw new IllegalArgumentException("Buffer Segment Size size must be > 0");
            }
            this.bufferSegmentSize = bufferSegmentSize;
            return this;
        }


        public Builder minPlaybackStart(int minPlaybackStart, TimeUnit timeUnit) {
            // Sub-millisecond units truncate: minPlaybackStart(2500, TimeUnit.MICROSECONDS) stores
            // 2, and 999 microseconds would store 0, which passes the >= 0 check.
            this.minPlaybackStartMs = TimeUnit.MILLISECONDS.convert(minPlaybackStart, timeUnit);
            if (this.minPlaybackStartMs < 0) {
                throw new IllegalArgumentException("Min Playback Start Time must be >= 0");
            }
            return this;
        }

        public Builder minRebufferStart(int minRebufferStart, TimeUnit timeUnit) {
            // Example: minRebufferStart(5, TimeUnit.SECONDS) gives 5000, the default.
            this.minRebufferStartMs = TimeUnit.MILLISECONDS.convert(minRebufferStart, timeUnit);
            if (this.minRebufferStartMs < 0) {
                throw new IllegalArgumentException("Min Rebuffer Start Time must be >= 0");
            }
            return this;
        }


        public Builder prioritizeTimeOverSizeThresholds(boolean prioritizeTimeOverSizeThresholds) {
            this.prioritizeTimeOverSizeThresholds = prioritizeTimeOverSizeThresholds;
            return this;
        }

        public Builder drainWhileCharging(boolean drainWhileCharging) {
            this.drainWhileCharging = drainWhileCharging;
            return this;
        }


        public Builder backBufferDuration(long backBufferDuration, TimeUnit timeUnit) {
            // Unlike the other time setters, this one takes a long; 0, the default, is allowed by
            // the >= 0 check.
            this.backBufferDurationMs = TimeUnit.MILLISECONDS.convert(backBufferDuration, timeUnit);
            if (this.backBufferDurationMs < 0) {
                throw new IllegalArgumentException("Min back Buffer Duration must be >= 0");
            }
            return this;
        }

        public BufferConfiguration get() {
            // The three-argument constructor sets the core values; the other six are copied
            // afterwards so every builder setting reaches the result.
            BufferConfiguration bufferConfiguration = new BufferConfiguration(this.bufferSizeBytes, this.lowMediaTimeMs, this.highMediaTimeMs);
            bufferConfiguration.minPlaybackStartMs = this.minPlaybackStartMs;
            bufferConfiguration.minRebufferStartMs = this.minRebufferStartMs;
            bufferConfiguration.bufferSegmentSize = this.bufferSegmentSize;
            bufferConfiguration.prioritizeTimeOverSizeThresholds = this.prioritizeTimeOverSizeThresholds;
            bufferConfiguration.drainWhileCharging = this.drainWhileCharging;
            bufferConfiguration.backBufferDurationMs = this.backBufferDurationMs;

            return bufferConfiguration;
        }
    }

}
