/*
 * Declares every native entry point that the package's wrappers call: one static function per
 * native constructor, destructor, method or field accessor, with no Java logic of its own. Objects
 * cross the boundary as long addresses. An instance function takes the receiver's address first,
 * then the Java wrapper, then its arguments, and object arguments are passed the same way, as an
 * address followed by a wrapper. Functions that create or return objects give back an address, and
 * State.getFormats treats 0 as none. Each delete_ function frees an address its wrapper owns.
 */
package com.branovex.abr.gen;

/**
 * Package-private, so only wrappers in this package can reach these functions. The JVM binds each
 * method to a native symbol built from the package, class and method names, with underscores
 * escaped as _1 under the JNI rules. Renaming the class, its package or any method therefore
 * breaks the link, and calling a method before a library that supplies its symbol is loaded throws
 * UnsatisfiedLinkError.
 */
class abrJNI {
    public static final native long new_Configuration();

    /**
     * put takes a key and a value, both strings. Each typed getter below takes a key together with
     * a default value of its own return type.
     */
    public static final native void Configuration_put(long cPtr, Configuration self, String key, String value);

    public static final native String Configuration_get(long cPtr, Configuration self, String key, String defaultValue);

    public static final native int Configuration_getLong(long cPtr, Configuration self, String key, int defaultValue);

    public static final native double Configuration_getDouble(long cPtr, Configuration self, String key, double defaultValue);

    public static final native boolean Configuration_getBoolean(long cPtr, Configuration self, String key, boolean defaultValue);

    public static final native void delete_Configuration(long cPtr);

    /**
     * These are the base meter functions. DefaultBandwidthMeter and EwmaBandwidthMeter declare
     * their own copy of each one, so a call on a derived meter goes through its own entry point,
     * with that wrapper type in the signature.
     */
    public static final native long BandwidthMeter_getLastBitrate(long cPtr, BandwidthMeter self);

    public static final native long BandwidthMeter_getEstimateBitrateInfo(long cPtr, BandwidthMeter self);

    public static final native long BandwidthMeter_getBytesSampled(long cPtr, BandwidthMeter self);

    public static final native long BandwidthMeter_getAverageBps(long cPtr, BandwidthMeter self);

    public static final native long BandwidthMeter_getEstimateBps(long cPtr, BandwidthMeter self);

    public static final native long BandwidthMeter_getSampleAverage(long cPtr, BandwidthMeter self);

    /**
     * push feeds one observation, made of a byte count, an elapsed time in milliseconds and a
     * boolean flag. It returns nothing, so results can only be read back through the getters.
     */
    public static final native void BandwidthMeter_push(long cPtr, BandwidthMeter self, long bytes, long elapsedMs, boolean flag);

    public static final native void delete_BandwidthMeter(long cPtr);

    /**
     * Meter constructors receive their configuration as an address plus its wrapper, the same
     * pairing used for receivers.
     */
    public static final native long new_DefaultBandwidthMeter(long configurationPtr, Configuration configuration);

    public static final native long DefaultBandwidthMeter_getEstimateBitrateInfo(long cPtr, DefaultBandwidthMeter self);

    public static final native long DefaultBandwidthMeter_getBytesSampled(long cPtr, DefaultBandwidthMeter self);

    public static final native long DefaultBandwidthMeter_getAverageBps(long cPtr, DefaultBandwidthMeter self);

    public static final native long DefaultBandwidthMeter_getLastBitrate(long cPtr, DefaultBandwidthMeter self);

    public static final native long DefaultBandwidthMeter_getEstimateBps(long cPtr, DefaultBandwidthMeter self);

    public static final native long DefaultBandwidthMeter_getSampleAverage(long cPtr, DefaultBandwidthMeter self);

    public static final native void DefaultBandwidthMeter_push(long cPtr, DefaultBandwidthMeter self, long bytes, long elapsedMs, boolean flag);

    /**
     * Only the default meter exposes these two tuning values. The weight is an int and the
     * percentile a float in both the getter and the setter.
     */
    public static final native int DefaultBandwidthMeter_getPercentileWeight(long cPtr, DefaultBandwidthMeter self);

    public static final native float DefaultBandwidthMeter_getSlidingPercentile(long cPtr, DefaultBandwidthMeter self);

    public static final native void DefaultBandwidthMeter_setPercentileWeight(long cPtr, DefaultBandwidthMeter self, int weight);

    public static final native void DefaultBandwidthMeter_setSlidingPercentile(long cPtr, DefaultBandwidthMeter self, float percentile);

    public static final native void delete_DefaultBandwidthMeter(long cPtr);

    /**
     * Takes a derived meter's address and returns an address. Like its Ewma counterpart below, it
     * is the only kind of function here that converts between meter types.
     */
    public static final native long DefaultBandwidthMeter_SWIGUpcast(long cPtr);

    /**
     * The two Ewma constructors differ only in whether a halfLife is supplied; both return the new
     * object's address.
     */
    public static final native long new_Ewma__SWIG_0(double halfLife);

    public static final native long new_Ewma__SWIG_1();

    public static final native long Ewma_getEstimate(long cPtr, Ewma self);

    /**
     * sample takes a weight and a value, both double, while getEstimate returns a long.
     */
    public static final native void Ewma_sample(long cPtr, Ewma self, double weight, double value);

    public static final native void delete_Ewma(long cPtr);

    public static final native long new_EwmaBandwidthMeter(long configurationPtr, Configuration configuration);

    public static final native long EwmaBandwidthMeter_getEstimateBitrateInfo(long cPtr, EwmaBandwidthMeter self);

    public static final native long EwmaBandwidthMeter_getBytesSampled(long cPtr, EwmaBandwidthMeter self);

    public static final native long EwmaBandwidthMeter_getAverageBps(long cPtr, EwmaBandwidthMeter self);

    public static final native long EwmaBandwidthMeter_getLastBitrate(long cPtr, EwmaBandwidthMeter self);

    public static final native long EwmaBandwidthMeter_getEstimateBps(long cPtr, EwmaBandwidthMeter self);

    public static final native long EwmaBandwidthMeter_getSampleAverage(long cPtr, EwmaBandwidthMeter self);

    public static final native void EwmaBandwidthMeter_push(long cPtr, EwmaBandwidthMeter self, long bytes, long elapsedMs, boolean flag);

    public static final native void delete_EwmaBandwidthMeter(long cPtr);

    public static final native long EwmaBandwidthMeter_SWIGUpcast(long cPtr);

    /**
     * Only getters are declared for BitrateInfo's fields, so from Java its bitrate and isDefault
     * can be set only through the new_BitrateInfo arguments.
     */
    public static final native long BitrateInfo_bitrate_get(long cPtr, BitrateInfo self);

    public static final native boolean BitrateInfo_isDefault_get(long cPtr, BitrateInfo self);

    public static final native long new_BitrateInfo(boolean isDefault, long bitrate);

    public static final native void delete_BitrateInfo(long cPtr);

    /**
     * Format's width, height and bitrate are read and written in place on the native object as
     * longs.
     */
    public static final native void Format_width_set(long cPtr, Format self, long value);

    public static final native long Format_width_get(long cPtr, Format self);

    public static final native void Format_height_set(long cPtr, Format self, long value);

    public static final native long Format_height_get(long cPtr, Format self);

    public static final native void Format_bitrate_set(long cPtr, Format self, long value);

    public static final native long Format_bitrate_get(long cPtr, Format self);

    public static final native long new_Format();

    public static final native void delete_Format(long cPtr);

    /**
     * State fields come in matching set and get pairs. formats, chunkSizeBytes and statistics pass
     * addresses where the other fields pass plain values, which is why State wraps their results
     * in opaque wrapper objects.
     */
    public static final native void State_nowMs_set(long cPtr, State self, long value);

    public static final native long State_nowMs_get(long cPtr, State self);

    public static final native void State_formats_set(long cPtr, State self, long value);

    public static final native long State_formats_get(long cPtr, State self);

    public static final native void State_maxAllowedBitrateKbps_set(long cPtr, State self, long value);

    public static final native long State_maxAllowedBitrateKbps_get(long cPtr, State self);

    public static final native void State_chunkSizeBytes_set(long cPtr, State self, long value);

    public static final native long State_chunkSizeBytes_get(long cPtr, State self);

    public static final native void State_isSeeking_set(long cPtr, State self, boolean value);

    public static final native boolean State_isSeeking_get(long cPtr, State self);

    public static final native void State_playbackSpeed_set(long cPtr, State self, double value);

    public static final native double State_playbackSpeed_get(long cPtr, State self);

    public static final native void State_maxBufferSize_set(long cPtr, State self, int value);

    public static final native int State_maxBufferSize_get(long cPtr, State self);

    public static final native void State_maxBufferSizeMs_set(long cPtr, State self, long value);

    public static final native long State_maxBufferSizeMs_get(long cPtr, State self);

    public static final native void State_seekRangeEndMs_set(long cPtr, State self, long value);

    public static final native long State_seekRangeEndMs_get(long cPtr, State self);

    public static final native void State_qualitySwitchCount_set(long cPtr, State self, int value);

    public static final native int State_qualitySwitchCount_get(long cPtr, State self);

    public static final native void State_abortedDownloadCount_set(long cPtr, State self, int value);

    public static final native int State_abortedDownloadCount_get(long cPtr, State self);

    public static final native void State_currentBufferSize_set(long cPtr, State self, double value);

    public static final native double State_currentBufferSize_get(long cPtr, State self);

    public static final native void State_currentBufferSizeMs_set(long cPtr, State self, long value);

    public static final native long State_currentBufferSizeMs_get(long cPtr, State self);

    public static final native void State_lastBufferSizeMs_set(long cPtr, State self, long value);

    public static final native long State_lastBufferSizeMs_get(long cPtr, State self);

    public static final native void State_lastSegmentDownloadMs_set(long cPtr, State self, long value);

    public static final native long State_lastSegmentDownloadMs_get(long cPtr, State self);

    public static final native void State_safeBufferSizeMs_set(long cPtr, State self, long value);

    public static final native long State_safeBufferSizeMs_get(long cPtr, State self);

    public static final native void State_currentBitrateIdx_set(long cPtr, State self, int value);

    public static final native int State_currentBitrateIdx_get(long cPtr, State self);

    public static final native void State_previousBitrateIdx_set(long cPtr, State self, int value);

    public static final native int State_previousBitrateIdx_get(long cPtr, State self);

    public static final native void State_triggerReason_set(long cPtr, State self, String value);

    public static final native String State_triggerReason_get(long cPtr, State self);

    public static final native void State_chunkLengthMs_set(long cPtr, State self, long value);

    public static final native long State_chunkLengthMs_get(long cPtr, State self);

    public static final native void State_durationMs_set(long cPtr, State self, long value);

    public static final native long State_durationMs_get(long cPtr, State self);

    public static final native void State_playheadMs_set(long cPtr, State self, long value);

    public static final native long State_playheadMs_get(long cPtr, State self);

    public static final native void State_loadDelayMs_set(long cPtr, State self, long value);

    public static final native long State_loadDelayMs_get(long cPtr, State self);

    public static final native void State_downloadTimeFactor_set(long cPtr, State self, double value);

    public static final native double State_downloadTimeFactor_get(long cPtr, State self);

    public static final native void State_evaluationCounter_set(long cPtr, State self, long value);

    public static final native long State_evaluationCounter_get(long cPtr, State self);

    public static final native void State_statistics_set(long cPtr, State self, long value);

    public static final native long State_statistics_get(long cPtr, State self);

    /**
     * These statistics helpers are read-only views: the keys as an address, the count and single
     * entries as plain values. State wraps the address in a new object on each call.
     */
    public static final native long State_getStatisticsKeys(long cPtr, State self);

    public static final native long State_getStatisticsCount(long cPtr, State self);

    public static final native String State_getStatisticsKey(long cPtr, State self, long index);

    public static final native double State_getStatisticsValue(long cPtr, State self, String key);

    /**
     * new_State and delete_State bracket a State's lifetime. State's public constructor calls the
     * first, and State.delete calls the second only while it still owns a nonzero address.
     */
    public static final native long new_State();

    public static final native void delete_State(long cPtr);

    public static final native void State_clear(long cPtr, State self);

    public static final native void State_putChunkStats(long cPtr, State self, long sizeBytes);

    public static final native void State_clearFormats(long cPtr, State self);

    /**
     * Takes the format both as an address and as a wrapper, following the same pairing used for
     * receivers.
     */
    public static final native void State_addFormat(long cPtr, State self, long formatPtr, Format format);

    /**
     * evaluate and abortDownload each take a state and a bandwidth meter as address-and-wrapper
     * pairs and return a long. abortDownload also takes three longs named first, second and third.
     */
    public static final native long CommonAbr_evaluate(long cPtr, CommonAbr self, long statePtr, State state, long meterPtr, BandwidthMeter meter);

    public static final native long CommonAbr_abortDownload(long cPtr, CommonAbr self, long statePtr, State state, long meterPtr, BandwidthMeter meter, long first, long second, long third);

    /**
     * Construction takes no arguments here. The name and configuration arrive through create,
     * which reports its outcome as a boolean.
     */
    public static final native long new_CommonAbr();

    public static final native boolean CommonAbr_create(long cPtr, CommonAbr self, String name, long configurationPtr, Configuration configuration);

    /**
     * Frees a CommonAbr address in the same way as the other delete_ functions.
     */
    public static final native void delete_CommonAbr(long cPtr);
}
