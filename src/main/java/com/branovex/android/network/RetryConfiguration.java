/*
 * Bundles the five parameters of a RetryCounter into an immutable, parcelable value, so a retry
 * policy can be passed between Android components and turned into a counter with toCounter. The
 * three presets differ only in maxAttempts (1, 3 and 6). Builder either starts from the DEFAULT_
 * constants or copies an existing configuration, then changes single fields.
 */
package com.branovex.android.network;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.exoplayer2.upstream.RetryCounter;

public class RetryConfiguration implements Parcelable {

    public static final int DEFAULT_MAX_ATTEMPTS = 3;
    public static final int DEFAULT_BASE_DELAY_MS = 1000;
    public static final float DEFAULT_BACKOFF_FACTOR = 2;
    public static final float DEFAULT_FUZZY_FACTOR = 0.5f;
    public static final int DEFAULT_MAX_DELAY_MS = 5000;

    /**
     * One attempt in total; the other fields keep their defaults.
     */
    public static final RetryConfiguration DEFAULT_NO_RETRIES_CONFIGURATION = new RetryConfiguration(1,
            DEFAULT_BASE_DELAY_MS,
            DEFAULT_BACKOFF_FACTOR,
            DEFAULT_FUZZY_FACTOR,
            DEFAULT_MAX_DELAY_MS);

    public static final RetryConfiguration DEFAULT_VOD_CONFIGURATION = new RetryConfiguration(DEFAULT_MAX_ATTEMPTS,
            DEFAULT_BASE_DELAY_MS,
            DEFAULT_BACKOFF_FACTOR,
            DEFAULT_FUZZY_FACTOR,
            DEFAULT_MAX_DELAY_MS);

    public static final RetryConfiguration DEFAULT_LIVE_CONFIGURATION = new RetryConfiguration(6,
            DEFAULT_BASE_DELAY_MS,
            DEFAULT_BACKOFF_FACTOR,
            DEFAULT_FUZZY_FACTOR,
            DEFAULT_MAX_DELAY_MS);

    /**
     * Fields are final and public, so a change means building a new instance, for example new
     * Builder(DEFAULT_VOD_CONFIGURATION).maxAttempts(5).get().
     */
    public final int maxAttempts;
    public final long baseDelayMs;
    public final float backoffFactor;
    public final float fuzzFactor;
    public final long maxDelayMs;

    /**
     * A simple config object that aligns with the parameters of
     * {@link com.google.android.exoplayer2.upstream.RetryCounter}.
     */
    public RetryConfiguration(int maxAttempts,
                              long baseDelayMs,
                              float backoffFactor,
                              float fuzzFactor,
                              long maxDelayMs) {
        this.maxAttempts = maxAttempts;
        this.baseDelayMs = baseDelayMs;
        this.backoffFactor = backoffFactor;
        this.fuzzFactor = fuzzFactor;
        this.maxDelayMs = maxDelayMs;
    }


    /**
     * Reads the fields in exactly the order writeToParcel writes them (int, long, float, float,
     * long); changing either side alone shifts every later value.
     */
    protected RetryConfiguration(Parcel in) {
        maxAttempts = in.readInt();
        baseDelayMs = in.readLong();
        backoffFactor = in.readFloat();
        fuzzFactor = in.readFloat();
        maxDelayMs = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(maxAttempts);
        dest.writeLong(baseDelayMs);
        dest.writeFloat(backoffFactor);
        dest.writeFloat(fuzzFactor);
        dest.writeLong(maxDelayMs);
    }

    public static final Parcelable.Creator<RetryConfiguration> CREATOR = new Parcelable.Creator<RetryConfiguration>() {
        @Override
        public RetryConfiguration createFromParcel(Parcel in) {
            return new RetryConfiguration(in);
        }

        @Override
        public RetryConfiguration[] newArray(int size) {
            return new RetryConfiguration[size];
        }
    };

    /**
     * Returns a new RetryCounter on every call, built from these five values in constructor order;
     * nothing is cached here.
     */
    public RetryCounter toCounter() {
        return new RetryCounter(maxAttempts, baseDelayMs, backoffFactor, fuzzFactor, maxDelayMs);
    }

    public static class Builder {
        private int maxAttempts = DEFAULT_MAX_ATTEMPTS;
        private long baseDelayMs = DEFAULT_BASE_DELAY_MS;
        private float backoffFactor = DEFAULT_BACKOFF_FACTOR;
        private float fuzzFactor = DEFAULT_FUZZY_FACTOR;
        private long maxDelayMs = DEFAULT_MAX_DELAY_MS;

        /**
         * Copies every field from source, which must not be null since its fields are read
         * directly.
         */
        public Builder(RetryConfiguration source) {
            this.maxAttempts = source.maxAttempts;
            this.baseDelayMs = source.baseDelayMs;
            this.backoffFactor = source.backoffFactor;
            this.fuzzFactor = source.fuzzFactor;
            this.maxDelayMs = source.maxDelayMs;
        }


        public Builder() {
        }

        /**
         * No setter in this builder checks its range, so zero or negative values pass straight
         * into the configuration.
         */
        public Builder maxAttempts(int value) {
            this.maxAttempts = value;
            return this;
        }

        /**
         * Takes an int and widens it to the long field, so values above Integer.MAX_VALUE cannot
         * be set here although the constructor accepts them.
         */
        public Builder baseDelayMs(int value) {
            this.baseDelayMs = value;
            return this;
        }


        public Builder backoffFactor(float value) {
            this.backoffFactor = value;
            return this;
        }

        public Builder fuzzFactor(float value) {
            this.fuzzFactor = value;
            return this;
        }

        public Builder maxDelayMs(long value) {
            this.maxDelayMs = value;
            return this;
        }

        /**
         * Each call builds a new instance from the current builder values, so one builder can
         * produce several configurations.
         */
        public RetryConfiguration get() {
            return new RetryConfiguration(
                    maxAttempts,
                    baseDelayMs,
                    backoffFactor,
                    fuzzFactor,
                    maxDelayMs);
        }

    }
}
