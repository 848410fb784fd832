/*
 * Wraps a native playback-state record behind a Java object that holds only the record's address,
 * so every getter and setter forwards to a static native function in abrJNI and reads or writes
 * that field on the native side. The public constructor allocates the record and takes ownership
 * of it. delete frees an owned record at most once, and finalize calls delete as a fallback when
 * the collector reclaims the wrapper. Other wrappers hand a State to native code through getCPtr,
 * as the CommonAbr_evaluate and CommonAbr_abortDownload declarations expect. Container-valued
 * fields travel as opaque wrapper objects whose addresses are passed through unchanged.
 */
package com.branovex.abr.gen;

public class State {
    /**
     * Address of the native record, set once by the constructor and reset to zero by delete; after
     * that, every accessor forwards zero to native code.
     */
    private transient long swigCPtr;
    /**
     * True when this wrapper is responsible for freeing the native record. delete clears it before
     * freeing, so the free can happen only once.
     */
    protected transient boolean swigCMemOwn;

    /**
     * Wraps an existing address without allocating anything. cMemoryOwn alone decides whether
     * delete will free the record, so a record that something else owns should be wrapped with
     * false.
     */
    protected State(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    /**
     * Static so that callers can pass a State that may be null: null maps to 0L, which is how a
     * missing object is sent to native code.
     */
    protected static long getCPtr(State obj) {
        return obj == null ? 0L : obj.swigCPtr;
    }

    @Override
    protected void finalize() {
        // After an explicit delete the address is already zero, so this call does nothing.
        this.delete();
    }

    /**
     * Synchronized so that two threads, or a thread and finalize, cannot both see a nonzero
     * address and free it twice. For example, on an owned wrapper the first call frees the record
     * and zeroes the address, and a second call finds 0L and returns at once.
     */
    public synchronized void delete() {
        if (this.swigCPtr != 0L) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                abrJNI.delete_State(this.swigCPtr);
            }

            // Zeroed even when the wrapper does not own the record, so it can no longer reach a
            // record its owner may have freed.
            this.swigCPtr = 0L;
        }
    }

    public void setNowMs(long value) {
        // Each accessor passes this next to the address, which keeps the wrapper reachable for the
        // whole native call, so finalize cannot free the record in the middle of it.
        abrJNI.State_nowMs_set(this.swigCPtr, this, value);
    }

    public long getNowMs() {
        return abrJNI.State_nowMs_get(this.swigCPtr, this);
    }

    public void setFormats(SWIGTYPE_p_std__vectorT_abr__Format_t value) {
        // Only the argument's address crosses to native code; whatever happens to the pointed-to
        // container is decided there.
        abrJNI.State_formats_set(this.swigCPtr, this, SWIGTYPE_p_std__vectorT_abr__Format_t.getCPtr(value));
    }

    public SWIGTYPE_p_std__vectorT_abr__Format_t getFormats() {
        // A zero address becomes null rather than a wrapper, and the wrapper is built with false.
        // getChunkSizeBytes and getStatistics instead pass true and do no zero check.
        long cPtr = abrJNI.State_formats_get(this.swigCPtr, this);
        return cPtr == 0L ? null : new SWIGTYPE_p_std__vectorT_abr__Format_t(cPtr, false);
    }

    public void setMaxAllowedBitrateKbps(long value) {
        abrJNI.State_maxAllowedBitrateKbps_set(this.swigCPtr, this, value);
    }

    public long getMaxAllowedBitrateKbps() {
        return abrJNI.State_maxAllowedBitrateKbps_get(this.swigCPtr, this);
    }

    public void setChunkSizeBytes(SWIGTYPE_p_std__vectorT_long_t value) {
        abrJNI.State_chunkSizeBytes_set(this.swigCPtr, this, SWIGTYPE_p_std__vectorT_long_t.getCPtr(value));
    }

    public SWIGTYPE_p_std__vectorT_long_t getChunkSizeBytes() {
        // There is no zero check here, so a wrapper is returned even if the native call yields 0L.
        return new SWIGTYPE_p_std__vectorT_long_t(abrJNI.State_chunkSizeBytes_get(this.swigCPtr, this), true);
    }

    public void setIsSeeking(boolean value) {
        abrJNI.State_isSeeking_set(this.swigCPtr, this, value);
    }

    public boolean getIsSeeking() {
        return abrJNI.State_isSeeking_get(this.swigCPtr, this);
    }

    public void setPlaybackSpeed(double value) {
        abrJNI.State_playbackSpeed_set(this.swigCPtr, this, value);
    }

    public double getPlaybackSpeed() {
        return abrJNI.State_playbackSpeed_get(this.swigCPtr, this);
    }

    public void setMaxBufferSize(int value) {
        abrJNI.State_maxBufferSize_set(this.swigCPtr, this, value);
    }

    public int getMaxBufferSize() {
        return abrJNI.State_maxBufferSize_get(this.swigCPtr, this);
    }

    public void setMaxBufferSizeMs(long value) {
        abrJNI.State_maxBufferSizeMs_set(this.swigCPtr, this, value);
    }

    public long getMaxBufferSizeMs() {
        return abrJNI.State_maxBufferSizeMs_get(this.swigCPtr, this);
    }

    public void setSeekRangeEndMs(long value) {
        abrJNI.State_seekRangeEndMs_set(this.swigCPtr, this, value);
    }

    public long getSeekRangeEndMs() {
        return abrJNI.State_seekRangeEndMs_get(this.swigCPtr, this);
    }

    public void setQualitySwitchCount(int value) {
        abrJNI.State_qualitySwitchCount_set(this.swigCPtr, this, value);
    }

    public int getQualitySwitchCount() {
        return abrJNI.State_qualitySwitchCount_get(this.swigCPtr, this);
    }

    public void setAbortedDownloadCount(int value) {
        abrJNI.State_abortedDownloadCount_set(this.swigCPtr, this, value);
    }

    public int getAbortedDownloadCount() {
        return abrJNI.State_abortedDownloadCount_get(this.swigCPtr, this);
    }

    public void setCurrentBufferSize(double value) {
        abrJNI.State_currentBufferSize_set(this.swigCPtr, this, value);
    }

    public double getCurrentBufferSize() {
        return abrJNI.State_currentBufferSize_get(this.swigCPtr, this);
    }

    public void setCurrentBufferSizeMs(long value) {
        abrJNI.State_currentBufferSizeMs_set(this.swigCPtr, this, value);
    }

    public long getCurrentBufferSizeMs() {
        return abrJNI.State_currentBufferSizeMs_get(this.swigCPtr, this);
    }

    public void setLastBufferSizeMs(long value) {
        abrJNI.State_lastBufferSizeMs_set(this.swigCPtr, this, value);
    }

    public long getLastBufferSizeMs() {
        return abrJNI.State_lastBufferSizeMs_get(this.swigCPtr, this);
    }

    public void setLastSegmentDownloadMs(long value) {
        abrJNI.State_lastSegmentDownloadMs_set(this.swigCPtr, this, value);
    }

    public long getLastSegmentDownloadMs() {
        return abrJNI.State_lastSegmentDownloadMs_get(this.swigCPtr, this);
    }

    public void setSafeBufferSizeMs(long value) {
        abrJNI.State_safeBufferSizeMs_set(this.swigCPtr, this, value);
    }

    public long getSafeBufferSizeMs() {
        return abrJNI.State_safeBufferSizeMs_get(this.swigCPtr, this);
    }

    public void setCurrentBitrateIdx(int value) {
        abrJNI.State_currentBitrateIdx_set(this.swigCPtr, this, value);
    }

    public int getCurrentBitrateIdx() {
        return abrJNI.State_currentBitrateIdx_get(this.swigCPtr, this);
    }

    public void setPreviousBitrateIdx(int value) {
        abrJNI.State_previousBitrateIdx_set(this.swigCPtr, this, value);
    }

    public int getPreviousBitrateIdx() {
        return abrJNI.State_previousBitrateIdx_get(this.swigCPtr, this);
    }

    public void setTriggerReason(String value) {
        // The string goes across as a Java string; turning it into the native field's form happens
        // inside the native function.
        abrJNI.State_triggerReason_set(this.swigCPtr, this, value);
    }

    public String getTriggerReason() {
        return abrJNI.State_triggerReason_get(this.swigCPtr, this);
    }

    public void setChunkLengthMs(long value) {
        abrJNI.State_chunkLengthMs_set(this.swigCPtr, this, value);
    }

    public long getChunkLengthMs() {
        return abrJNI.State_chunkLengthMs_get(this.swigCPtr, this);
    }

    public void setDurationMs(long value) {
        abrJNI.State_durationMs_set(this.swigCPtr, this, value);
    }

    public long getDurationMs() {
        return abrJNI.State_durationMs_get(this.swigCPtr, this);
    }

    public void setPlayheadMs(long value) {
        abrJNI.State_playheadMs_set(this.swigCPtr, this, value);
    }

    public long getPlayheadMs() {
        return abrJNI.State_playheadMs_get(this.swigCPtr, this);
    }

    public void setLoadDelayMs(long value) {
        abrJNI.State_loadDelayMs_set(this.swigCPtr, this, value);
    }

    public long getLoadDelayMs() {
        return abrJNI.State_loadDelayMs_get(this.swigCPtr, this);
    }

    public void setDownloadTimeFactor(double value) {
        abrJNI.State_downloadTimeFactor_set(this.swigCPtr, this, value);
    }

    public double getDownloadTimeFactor() {
        return abrJNI.State_downloadTimeFactor_get(this.swigCPtr, this);
    }

    public void setEvaluationCounter(long value) {
        abrJNI.State_evaluationCounter_set(this.swigCPtr, this, value);
    }

    public long getEvaluationCounter() {
        return abrJNI.State_evaluationCounter_get(this.swigCPtr, this);
    }

    public void setStatistics(SWIGTYPE_p_std__mapT_std__string_double_t value) {
        abrJNI.State_statistics_set(this.swigCPtr, this, SWIGTYPE_p_std__mapT_std__string_double_t.getCPtr(value));
    }

    public SWIGTYPE_p_std__mapT_std__string_double_t getStatistics() {
        return new SWIGTYPE_p_std__mapT_std__string_double_t(abrJNI.State_statistics_get(this.swigCPtr, this), true);
    }

    public SWIGTYPE_p_std__vectorT_std__string_t getStatisticsKeys() {
        // Builds a new wrapper on every call, with true like getStatistics, so callers should not
        // expect the same object twice.
        return new SWIGTYPE_p_std__vectorT_std__string_t(abrJNI.State_getStatisticsKeys(this.swigCPtr, this), true);
    }

    public long getStatisticsCount() {
        return abrJNI.State_getStatisticsCount(this.swigCPtr, this);
    }

    public String getStatisticsKey(long index) {
        // Java does no range check on the index; it goes straight to native code.
        return abrJNI.State_getStatisticsKey(this.swigCPtr, this, index);
    }

    public double getStatisticsValue(String key) {
        // The lookup is keyed by string, and Java does not check whether the key exists before the
        // native call.
        return abrJNI.State_getStatisticsValue(this.swigCPtr, this, key);
    }

    public void clear() {
        // Like clearFormats and putChunkStats below, the work runs entirely in native code and the
        // Java side only forwards the address.
        abrJNI.State_clear(this.swigCPtr, this);
    }

    public void putChunkStats(long sizeBytes) {
        abrJNI.State_putChunkStats(this.swigCPtr, this, sizeBytes);
    }

    public void clearFormats() {
        abrJNI.State_clearFormats(this.swigCPtr, this);
    }

    public void addFormat(Format format) {
        // Passes the Format object along with its address, which keeps it reachable for the length
        // of the call.
        abrJNI.State_addFormat(this.swigCPtr, this, Format.getCPtr(format), format);
    }

    public State() {
        // Allocates a fresh native record and marks it as owned, so delete or finalize will free
        // it.
        this(abrJNI.new_State(), true);
    }
}
