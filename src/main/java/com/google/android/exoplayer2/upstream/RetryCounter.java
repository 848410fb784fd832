/*
 * Counts retry attempts and hands out backoff delays that grow exponentially, with random jitter
 * and a cap. attempt() returns the next delay and moves the counter on until the attempt limit is
 * reached, and reset() restores the starting state. The preset instances are shared static objects
 * with mutable state, so copy builds a new counter with the same settings.
 */
package com.google.android.exoplayer2.upstream;

public class RetryCounter {

    public static final float DEFAULT_BACKOFF_FACTOR = 2f;
    public static final float DEFAULT_FUZZY_FACTOR = 0.5f;
    public static final int DEFAULT_BASE_DELAY_MS = 1000;
    public static final int DEFAULT_MAX_DELAY_MS = 5000;

    /**
     * Returned by attempt() in place of a delay once the attempt limit is reached.
     */
    public static final int NO_MORE_TRIES = -1;

    /**
     * With maxAttempts at 1, hasMoreAttempts is false from the start, so attempt() returns
     * NO_MORE_TRIES at once.
     */
    public static final RetryCounter DEFAULT_NO_RETRIES = new RetryCounter(
            1,
            DEFAULT_BASE_DELAY_MS,
            DEFAULT_BACKOFF_FACTOR,
            DEFAULT_FUZZY_FACTOR,
            DEFAULT_MAX_DELAY_MS
    );

    public static final RetryCounter DEFAULT_VOD = new RetryCounter(
            3,
            DEFAULT_BASE_DELAY_MS,
            DEFAULT_BACKOFF_FACTOR,
            DEFAULT_FUZZY_FACTOR,
            DEFAULT_MAX_DELAY_MS
    );

    public static final RetryCounter DEFAULT_LIVE = new RetryCounter(
            6,
            DEFAULT_BASE_DELAY_MS,
            DEFAULT_BACKOFF_FACTOR,
            DEFAULT_FUZZY_FACTOR,
            DEFAULT_MAX_DELAY_MS
    );

    public final int maxAttempts;
    public final long baseDelayMs;
    public final float backoffFactor;
    public final float fuzzFactor;
    public final long maxDelayMs;
    private int currentAttempt = 1;
    /**
     * Grows without jitter, so the random scaling applies to each delay only and does not add up
     * across attempts.
     */
    private long nextUnfuzzedDelayMs;

    public RetryCounter(int maxAttempts, long baseDelayMs, float backoffFactor, float fuzzFactor, long maxDelayMs) {
        this.maxAttempts = maxAttempts;
        this.baseDelayMs = baseDelayMs;
        this.nextUnfuzzedDelayMs = baseDelayMs;
        this.backoffFactor = backoffFactor;
        this.fuzzFactor = fuzzFactor;
        this.maxDelayMs = maxDelayMs;
    }

    public void reset() {
        currentAttempt = 1;
        nextUnfuzzedDelayMs = baseDelayMs;
    }

    public int getCurrentAttempt() {
        return currentAttempt;
    }

    public boolean hasMoreAttempts() {
        // Attempts start at 1, so a maxAttempts of 3 yields two delays.
        return currentAttempt < maxAttempts;
    }

    public long attempt() {
        if (!hasMoreAttempts()) {
            return NO_MORE_TRIES;
        }
        // With the defaults, the unfuzzed delays are 1000, 2000 and 4000 ms. The results fall in
        // 500–1500, 1000–3000 and then 2000–6000 capped to 5000. The cap is applied after the
        // jitter.
        long nextDelay = fuzz(nextUnfuzzedDelayMs);
        // The compound assignment multiplies as a float and truncates the result back to long.
        nextUnfuzzedDelayMs *= backoffFactor;
        currentAttempt++;
        return Math.min(nextDelay, maxDelayMs);
    }

    // Randomly scales the value by up to +/- fuzzFactor
    private long fuzz(long value) {
        // Math.random() is in [0, 1), so this value is in [-1, 1).
        double negToPosOne = Math.random() * 2 - 1;
        double negToPosFuzzFactor = fuzzFactor * negToPosOne;
        return (long) (value * (1 + negToPosFuzzFactor));
    }

    /**
     * Only the settings are copied, so the new counter starts again at attempt 1 with the base
     * delay.
     */
    public static RetryCounter copy(RetryCounter counter) {
        return new RetryCounter(
                counter.maxAttempts,
                counter.baseDelayMs,
                counter.backoffFactor,
                counter.fuzzFactor,
                counter.maxDelayMs
        );
    }
}
