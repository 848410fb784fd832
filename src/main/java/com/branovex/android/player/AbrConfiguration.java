/*
 * Holds adaptive-bitrate settings as an immutable, parcelable value: thresholds in microseconds,
 * bandwidth and download factors, an optional manually chosen Format, an initial track choice and
 * the selection method. Callers build instances through Builder, either fresh from the DEFAULT_
 * constants or seeded from an existing configuration through update(); CREATOR rebuilds them from
 * a Parcel in the fixed field order that writeToParcel uses. The static ENABLED switch is read
 * when get() runs, so while it is off every configuration built uses METHOD_NBA whatever method
 * was chosen.
 */
package com.branovex.android.player;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.Format;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.TimeUnit;

public class AbrConfiguration implements Parcelable {
    /**
     * A mutable global flag read in Builder.get(); configurations built earlier keep their method
     * when it changes.
     */
    public static boolean ENABLED = true;

    /**
     * Default max initial bit-rate, see {@link AdaptiveTrackSelection} for details
     */
    public static final long DEFAULT_MAX_INITIAL_BITRATE = 800000;
    /**
     * Default min duration for quality increase, see {@link AdaptiveTrackSelection} for details
     */
    public static final long DEFAULT_MIN_DURATION_FOR_QUALITY_INCREASE_US = 10000000;
    /**
     * Default max duration for quality decrease, see {@link AdaptiveTrackSelection} for details
     */
    public static final long DEFAULT_MAX_DURATION_FOR_QUALITY_DECREASE_US = 25000000;
    /**
     * Default bandwidth fraction, see {@link AdaptiveTrackSelection} for details
     */
    public static final float DEFAULT_BANDWIDTH_FRACTION = 0.75f;
    /**
     * Default min duration to retain after discard
     */
    public static final long DEFAULT_MIN_DURATION_TO_RETAIN_AFTER_DISCARD_US = 25000000;

    /**
     * One second in microseconds. Builder.safeBufferSize converts its argument to microseconds
     * before storing it in place of this default.
     */
    public static final long DEFAULT_SAFE_BUFFER_SIZE_US = 1000000;

    /**
     * Unlike the bitrate and duration setters, Builder.downloadTimeFactor does not check this
     * value.
     */
    public static final float DEFAULT_DOWNLOAD_TIME_FACTOR = 1.25f;
    public static final int DEFAULT_METHOD = AbrConfiguration.METHOD_NBA;

    /**
     * Source retention means only lint sees this list; Builder.method repeats the same four values
     * as a runtime check.
     */
    @IntDef(value = {METHOD_ITERATE, METHOD_NBA, METHOD_FLIP, METHOD_COMMON_NBA})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AbrMethod {
    }

    /**
     * The branoVex algorithm based on {@link AdaptiveTrackSelection}.
     */
    public static final int METHOD_NBA = 1;

    /**
     * Iterates over all tracks downwards.
     */
    public static final int METHOD_ITERATE = 2;

    /**
     * Flips between the lowest and the highest quality
     */
    public static final int METHOD_FLIP = 3;

    /**
     * The default NBA algorithm
     */
    public static final int METHOD_COMMON_NBA = 4;

    public static final Creator<AbrConfiguration> CREATOR = new Creator<AbrConfiguration>() {
        @Override
        public AbrConfiguration createFromParcel(Parcel in) {
            return new AbrConfiguration(in);
        }

        @Override
        public AbrConfiguration[] newArray(int size) {
            return new AbrConfiguration[size];
        }
    };


    /**
     * All durations are stored in microseconds, whatever unit was given to the builder.
     */
    public final long maxInitialBitrate;
    public final long minDurationForQualityIncreaseUs;
    public final long maxDurationForQualityDecreaseUs;
    public final long minDurationToRetainAfterDiscardUs;
    public final float downloadTimeFactor;
    public final float bandwidthFraction;
    public final long safeBufferSizeUs;
    /**
     * Package-private with no getter here, and set only through the package-private
     * Builder.manualSelection.
     */
    @Nullable
    final Format manualSelection;
    final public int initialTrackSelection;
    final public boolean keepInitialSelection;
    final public int method;


    private AbrConfiguration(long maxInitialBitrate,
                             long minDurationForQualityIncreaseUs,
                             long maxDurationForQualityDecreaseUs,
                             long minDurationToRetainAfterDiscardUs,
                             long safeBufferSizeUs,
                             float downloadTimeFactor,
                             float bandwidth,
                             @Nullable Format manualSelection,
                             int initialTrackSelection,
                             boolean keepInitialSelection,
                             int method) {
        this.maxInitialBitrate = maxInitialBitrate;
        this.minDurationForQualityIncreaseUs = minDurationForQualityIncreaseUs;
        this.maxDurationForQualityDecreaseUs = maxDurationForQualityDecreaseUs;
        this.minDurationToRetainAfterDiscardUs = minDurationToRetainAfterDiscardUs;
        this.safeBufferSizeUs = safeBufferSizeUs;
        this.downloadTimeFactor = downloadTimeFactor;
        this.bandwidthFraction = bandwidth;
        this.manualSelection = manualSelection;
        this.initialTrackSelection = initialTrackSelection;
        this.keepInitialSelection = keepInitialSelection;
        this.method = method;
    }

    /**
     * Java evaluates arguments left to right, so the reads happen in the order writeToParcel wrote
     * them: five longs, two floats, the Format, then three ints. In that last group, 1 means
     * keepInitialSelection is true and any other value means false.
     */
    AbrConfiguration(Parcel in) {
        this(in.readLong(), in.readLong(), in.readLong(), in.readLong(), in.readLong(), in.readFloat(), in.readFloat(), (Format) in.readParcelable(AbrConfiguration.class.getClassLoader()), in.readInt(), in.readInt() == 1, in.readInt());
    }

    /**
     * Returns a builder seeded with this configuration's values and leaves the original unchanged;
     * update().method(METHOD_FLIP).get() derives a changed copy.
     */
    public Builder update() {
        return new Builder(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(maxInitialBitrate);
        parcel.writeLong(minDurationForQualityIncreaseUs);
        parcel.writeLong(maxDurationForQualityDecreaseUs);
        parcel.writeLong(minDurationToRetainAfterDiscardUs);
        parcel.writeLong(safeBufferSizeUs);
        parcel.writeFloat(downloadTimeFactor);
        parcel.writeFloat(bandwidthFraction);
        // The Format is written through its own Parcelable implementation with flags 0; a null
        // manualSelection is allowed and reads back as null.
        parcel.writeParcelable(manualSelection, 0);
        parcel.writeInt(initialTrackSelection);
        parcel.writeInt(keepInitialSelection ? 1 : 0);
        parcel.writeInt(method);
    }

    @Override
    public String toString() {
        return "AbrConfiguration{" +
                "maxInitialBitrate=" + maxInitialBitrate +
                ", minDurationForQualityIncreaseUs=" + minDurationForQualityIncreaseUs +
                ", maxDurationForQualityDecreaseUs=" + maxDurationForQualityDecreaseUs +
                ", bandwidthFraction=" + bandwidthFraction +
                ", initialTrackSelection=" + initialTrackSelection +
                ", keepInitialSelection=" + keepInitialSelection +
                ", method=" + method +
                ", minDurationToRetainAfterDiscardUs=" + minDurationToRetainAfterDiscardUs +
                ", safeBufferSizeUs=" + safeBufferSizeUs +
                ", downloadTimeFactor=" + downloadTimeFactor +
                ", manualSelection=" + manualSelection +
                '}';
    }

    public static class Builder {
        private long maxInitialBitrate;
        private long minDurationForQualityIncreaseUs;
        private long maxDurationForQualityDecreaseUs;
        private long minDurationToRetainAfterDiscardUs;
        private long safeBufferSizeUs;
        private float downloadTimeFactor;
        private float bandwidthFraction;

        private int initialTrackSelection;
        private boolean keepInitialSelection;
        private @AbrMethod
        int method;
        private Format manualSelection;

        /**
         * No manualSelection is set here, so it stays null until manualSelection is called.
         */
        public Builder() {
            maxInitialBitrate = DEFAULT_MAX_INITIAL_BITRATE;
            minDurationForQualityIncreaseUs = DEFAULT_MIN_DURATION_FOR_QUALITY_INCREASE_US;
            maxDurationForQualityDecreaseUs = DEFAULT_MAX_DURATION_FOR_QUALITY_DECREASE_US;
            minDurationToRetainAfterDiscardUs = DEFAULT_MIN_DURATION_TO_RETAIN_AFTER_DISCARD_US;
            safeBufferSizeUs = DEFAULT_SAFE_BUFFER_SIZE_US;
            downloadTimeFactor = DEFAULT_DOWNLOAD_TIME_FACTOR;
            bandwidthFraction = DEFAULT_BANDWIDTH_FRACTION;
            initialTrackSelection = -1;
            keepInitialSelection = false;
            method = DEFAULT_METHOD;
        }

        /**
         * Copies every field including the manualSelection reference, so the new builder and the
         * copy share the same Format object.
         */
        public Builder(AbrConfiguration copy) {
            maxInitialBitrate = copy.maxInitialBitrate;
            minDurationForQualityIncreaseUs = copy.minDurationForQualityIncreaseUs;
            maxDurationForQualityDecreaseUs = copy.maxDurationForQualityDecreaseUs;
            minDurationToRetainAfterDiscardUs = copy.minDurationToRetainAfterDiscardUs;
            safeBufferSizeUs = copy.safeBufferSizeUs;
            downloadTimeFactor = copy.downloadTimeFactor;
            bandwidthFraction = copy.bandwidthFraction;
            manualSelection = copy.manualSelection;
            initialTrackSelection = copy.initialTrackSelection;
            keepInitialSelection = copy.keepInitialSelection;
            method = copy.method;
        }


        /**
         * Rejects zero and negative values before storing, so the field keeps its previous value
         * when the exception is thrown.
         */
        public Builder maxInitialBitrate(long maxInitialBitrate) {
            if (maxInitialBitrate <= 0) {
                throw new IllegalArgumentException("Max initial bitrate must be > 0");
            }
            this.maxInitialBitrate = maxInitialBitrate;
            return this;
        }

        /**
         * Converts to microseconds first and checks afterwards, so truncation counts. For example,
         * 500 NANOSECONDS becomes 0 us and is rejected, while 10 SECONDS becomes 10000000 us, the
         * default. TimeUnit.convert saturates at Long.MAX_VALUE instead of overflowing.
         */
        public Builder minDurationForQualityIncrease(long minDurationForQualityIncrease, TimeUnit unit) {
            this.minDurationForQualityIncreaseUs = TimeUnit.MICROSECONDS.convert(minDurationForQualityIncrease, unit);
            if (minDurationForQualityIncreaseUs <= 0) {
                throw new IllegalArgumentException("Min Duration For Quality Increase must be > 0");
            }
            return this;
        }

        /**
         * Zero is accepted here, unlike the quality-increase duration. Only negative results are
         * rejected, again after conversion, so -1 MILLISECONDS becomes -1000 us and throws.
         */
        public Builder maxDurationForQualityDecrease(long maxDurationForQualityDecrease, TimeUnit unit) {
            this.maxDurationForQualityDecreaseUs = TimeUnit.MICROSECONDS.convert(maxDurationForQualityDecrease, unit);
            if (maxDurationForQualityDecreaseUs < 0) {
                throw new IllegalArgumentException("Max Duration For Quality Decrease must be >= 0");
            }
            return this;
        }

        /**
         * Only the lower bound is checked; a fraction above 1 is stored as given.
         */
        public Builder bandwidthFraction(float bandwidth) {
            if (bandwidth <= 0) {
                throw new IllegalArgumentException("Bandwidth Fraction must be > 0");
            }
            this.bandwidthFraction = bandwidth;
            return this;
        }

        /**
         * Sets both values together; no range check is made on the track index.
         */
        public Builder initialTrackSelection(int initialTrackSelection, boolean keepInitialSelection) {
            this.initialTrackSelection = initialTrackSelection;
            this.keepInitialSelection = keepInitialSelection;
            return this;
        }

        /**
         * Accepts exactly the four METHOD_ constants and throws for anything else; ENABLED can
         * still override the choice when get() runs.
         */
        public Builder method(int method) {
            if (method == METHOD_FLIP ||
                    method == METHOD_ITERATE ||
                    method == METHOD_NBA ||
                    method == METHOD_COMMON_NBA) {
                this.method = method;
            } else {
                throw new IllegalArgumentException("Unknown ABR method " + method);
            }

            return this;
        }

        /**
         * Not validated: zero or negative durations are stored after conversion to microseconds.
         */
        public Builder minDurationToRetainAfterDiscard(long minDuration, TimeUnit unit) {
            this.minDurationToRetainAfterDiscardUs = TimeUnit.MICROSECONDS.convert(minDuration, unit);
            return this;
        }

        public Builder safeBufferSize(long safeBufferUs, TimeUnit unit) {
            this.safeBufferSizeUs = TimeUnit.MICROSECONDS.convert(safeBufferUs, unit);
            return this;
        }

        public Builder downloadTimeFactor(float downloadTimeFactor) {
            this.downloadTimeFactor = downloadTimeFactor;
            return this;
        }


        /**
         * Package-private, so the manual Format can only be set from inside this package; passing
         * null clears it.
         */
        Builder manualSelection(@Nullable Format format) {
            this.manualSelection = format;
            return this;
        }

        /**
         * Each call creates a new configuration from the current builder values. If ENABLED is
         * false at this moment the stored method is METHOD_NBA, so a builder set to METHOD_FLIP
         * yields method 1.
         */
        public AbrConfiguration get() {
            return new AbrConfiguration(maxInitialBitrate,
                    minDurationForQualityIncreaseUs,
                    maxDurationForQualityDecreaseUs,
                    minDurationToRetainAfterDiscardUs,
                    safeBufferSizeUs,
                    downloadTimeFactor,
                    bandwidthFraction,
                    manualSelection,
                    initialTrackSelection,
                    keepInitialSelection,
                    ENABLED ? method : METHOD_NBA);
        }
    }
}
