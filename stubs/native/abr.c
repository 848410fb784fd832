/*
 * Stand-in for the player SDK's native library libabr (the common ABR engine behind
 * com.branovex.abr.gen.abrJNI; not in the tree): string settings, the formats and playback state
 * of one selection, a sliding-percentile bandwidth meter and the "NBA" algorithm that picks the
 * format the measured bandwidth and the buffer allow. Only the entry points the Java wrappers
 * call are defined.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) JNICALL Java_com_branovex_abr_gen_abrJNI_##name
#define PTR(type, p) ((type *) (intptr_t) (p))

/* Settings: string keys and values. */
typedef struct {
    int count;
    char **keys;
    char **values;
} Config;

static const char *config_get(Config *c, const char *key) {
    for (int i = 0; c && i < c->count; i++) {
        if (strcmp(c->keys[i], key) == 0) {
            return c->values[i];
        }
    }
    return NULL;
}

static double config_number(Config *c, const char *key, double fallback) {
    const char *value = config_get(c, key);
    return value ? atof(value) : fallback;
}

JNIEXPORT jlong FN(new_1Configuration)(JNIEnv *env, jclass cls) {
    return (jlong) (intptr_t) calloc(1, sizeof(Config));
}

JNIEXPORT void FN(Configuration_1put)(JNIEnv *env, jclass cls, jlong p, jobject self, jstring key, jstring value) {
    Config *c = PTR(Config, p);
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    const char *v = (*env)->GetStringUTFChars(env, value, NULL);
    int i = 0;
    while (i < c->count && strcmp(c->keys[i], k) != 0) {
        i++;
    }
    if (i == c->count) {
        c->keys = realloc(c->keys, sizeof(char *) * (c->count + 1));
        c->values = realloc(c->values, sizeof(char *) * (c->count + 1));
        c->keys[i] = strdup(k);
        c->values[i] = NULL;
        c->count++;
    }
    free(c->values[i]);
    c->values[i] = strdup(v);
    (*env)->ReleaseStringUTFChars(env, key, k);
    (*env)->ReleaseStringUTFChars(env, value, v);
}

JNIEXPORT void FN(delete_1Configuration)(JNIEnv *env, jclass cls, jlong p) {
    Config *c = PTR(Config, p);
    for (int i = 0; i < c->count; i++) {
        free(c->keys[i]);
        free(c->values[i]);
    }
    free(c->keys);
    free(c->values);
    free(c);
}

/* A format as the algorithm sees it. */
typedef struct {
    jlong width;
    jlong height;
    jlong bitrate;
} Format;

JNIEXPORT jlong FN(new_1Format)(JNIEnv *env, jclass cls) {
    return (jlong) (intptr_t) calloc(1, sizeof(Format));
}

JNIEXPORT void FN(delete_1Format)(JNIEnv *env, jclass cls, jlong p) {
    free(PTR(Format, p));
}

#define FORMAT_FIELD(field) \
    JNIEXPORT void FN(Format_1##field##_1set)(JNIEnv *env, jclass cls, jlong p, jobject self, jlong v) { \
        PTR(Format, p)->field = v; } \
    JNIEXPORT jlong FN(Format_1##field##_1get)(JNIEnv *env, jclass cls, jlong p, jobject self) { \
        return PTR(Format, p)->field; }
FORMAT_FIELD(width)
FORMAT_FIELD(height)
FORMAT_FIELD(bitrate)

/* The playback state of one selection; formats are kept lowest bitrate first. */
typedef struct {
    Format *formats;
    int formatCount;
    jlong nowMs, maxBufferSizeMs, seekRangeEndMs, currentBufferSizeMs, lastBufferSizeMs, lastSegmentDownloadMs,
            safeBufferSizeMs, chunkLengthMs, playheadMs, evaluationCounter;
    jboolean isSeeking;
    jdouble playbackSpeed, downloadTimeFactor;
    jint qualitySwitchCount, currentBitrateIdx, previousBitrateIdx;
    char triggerReason[64];
} State;

JNIEXPORT jlong FN(new_1State)(JNIEnv *env, jclass cls) {
    State *s = calloc(1, sizeof(State));
    s->playbackSpeed = 1;
    s->downloadTimeFactor = 1;
    return (jlong) (intptr_t) s;
}

JNIEXPORT void FN(delete_1State)(JNIEnv *env, jclass cls, jlong p) {
    free(PTR(State, p)->formats);
    free(PTR(State, p));
}

JNIEXPORT void FN(State_1addFormat)(JNIEnv *env, jclass cls, jlong p, jobject self, jlong f, jobject format) {
    State *s = PTR(State, p);
    s->formats = realloc(s->formats, sizeof(Format) * (s->formatCount + 1));
    s->formats[s->formatCount++] = *PTR(Format, f);
}

#define STATE_FIELD(field, type) \
    JNIEXPORT void FN(State_1##field##_1set)(JNIEnv *env, jclass cls, jlong p, jobject self, type v) { \
        PTR(State, p)->field = v; } \
    JNIEXPORT type FN(State_1##field##_1get)(JNIEnv *env, jclass cls, jlong p, jobject self) { \
        return PTR(State, p)->field; }
STATE_FIELD(nowMs, jlong)
STATE_FIELD(isSeeking, jboolean)
STATE_FIELD(playbackSpeed, jdouble)
STATE_FIELD(maxBufferSizeMs, jlong)
STATE_FIELD(seekRangeEndMs, jlong)
STATE_FIELD(qualitySwitchCount, jint)
STATE_FIELD(currentBufferSizeMs, jlong)
STATE_FIELD(lastBufferSizeMs, jlong)
STATE_FIELD(lastSegmentDownloadMs, jlong)
STATE_FIELD(safeBufferSizeMs, jlong)
STATE_FIELD(currentBitrateIdx, jint)
STATE_FIELD(previousBitrateIdx, jint)
STATE_FIELD(chunkLengthMs, jlong)
STATE_FIELD(playheadMs, jlong)
STATE_FIELD(downloadTimeFactor, jdouble)
STATE_FIELD(evaluationCounter, jlong)

JNIEXPORT jstring FN(State_1triggerReason_1get)(JNIEnv *env, jclass cls, jlong p, jobject self) {
    return (*env)->NewStringUTF(env, PTR(State, p)->triggerReason);
}

JNIEXPORT void FN(State_1triggerReason_1set)(JNIEnv *env, jclass cls, jlong p, jobject self, jstring v) {
    const char *reason = (*env)->GetStringUTFChars(env, v, NULL);
    strncpy(PTR(State, p)->triggerReason, reason, sizeof(PTR(State, p)->triggerReason) - 1);
    (*env)->ReleaseStringUTFChars(env, v, reason);
}

/*
 * Bandwidth meter: a weighted sliding percentile of the measured bitrates (each sample weighs the
 * square root of its bytes, the oldest samples leave once the weights pass percentileWeight). It
 * reports defaultBitrateEstimate until minSampledBytes were measured, then the percentile, both
 * times estimateFraction.
 */
#define MAX_SAMPLES 256

typedef struct {
    double weight;
    double value;
} Sample;

typedef struct {
    Sample samples[MAX_SAMPLES];
    int count;
    double maxWeight, percentile, fraction;
    jlong minSampledBytes, defaultEstimate, bytesSampled, estimate;
} Meter;

JNIEXPORT jlong FN(new_1DefaultBandwidthMeter)(JNIEnv *env, jclass cls, jlong c, jobject configuration) {
    Config *config = PTR(Config, c);
    Meter *m = calloc(1, sizeof(Meter));
    m->maxWeight = config_number(config, "percentileWeight", 2000);
    m->percentile = config_number(config, "percentile", 0.5);
    m->fraction = config_number(config, "estimateFraction", 1);
    m->minSampledBytes = (jlong) config_number(config, "minSampledBytes", 256 * 1024);
    m->defaultEstimate = (jlong) config_number(config, "defaultBitrateEstimate", 500000);
    m->estimate = m->defaultEstimate;
    return (jlong) (intptr_t) m;
}

/* The meter is its own base class. */
JNIEXPORT jlong FN(DefaultBandwidthMeter_1SWIGUpcast)(JNIEnv *env, jclass cls, jlong p) {
    return p;
}

JNIEXPORT void FN(delete_1DefaultBandwidthMeter)(JNIEnv *env, jclass cls, jlong p) {
    free(PTR(Meter, p));
}

JNIEXPORT void FN(delete_1BandwidthMeter)(JNIEnv *env, jclass cls, jlong p) {
    free(PTR(Meter, p));
}

static int by_value(const void *a, const void *b) {
    double d = ((const Sample *) a)->value - ((const Sample *) b)->value;
    return d < 0 ? -1 : d > 0;
}

static jlong meter_estimate(Meter *m) {
    if (m->bytesSampled < m->minSampledBytes || m->count == 0) {
        return (jlong) (m->defaultEstimate * m->fraction);
    }
    Sample sorted[MAX_SAMPLES];
    double total = 0;
    memcpy(sorted, m->samples, sizeof(Sample) * m->count);
    qsort(sorted, m->count, sizeof(Sample), by_value);
    for (int i = 0; i < m->count; i++) {
        total += sorted[i].weight;
    }
    double target = total * m->percentile;
    double accumulated = 0;
    for (int i = 0; i < m->count; i++) {
        accumulated += sorted[i].weight;
        if (accumulated >= target) {
            return (jlong) (sorted[i].value * m->fraction);
        }
    }
    return (jlong) (sorted[m->count - 1].value * m->fraction);
}

static void meter_push(Meter *m, jlong bytes, jlong elapsedMs) {
    if (elapsedMs <= 0 || bytes <= 0) {
        return;
    }
    double total = 0;
    if (m->count == MAX_SAMPLES) {
        memmove(m->samples, m->samples + 1, sizeof(Sample) * --m->count);
    }
    m->samples[m->count].weight = sqrt((double) bytes);
    m->samples[m->count++].value = bytes * 8000.0 / elapsedMs;
    for (int i = 0; i < m->count; i++) {
        total += m->samples[i].weight;
    }
    while (total > m->maxWeight && m->count > 1) {
        total -= m->samples[0].weight;
        memmove(m->samples, m->samples + 1, sizeof(Sample) * --m->count);
    }
    m->bytesSampled += bytes;
    m->estimate = meter_estimate(m);
}

JNIEXPORT void FN(DefaultBandwidthMeter_1push)(JNIEnv *env, jclass cls, jlong p, jobject self, jlong bytes,
                                             jlong elapsedMs, jboolean flag) {
    meter_push(PTR(Meter, p), bytes, elapsedMs);
}

JNIEXPORT void FN(BandwidthMeter_1push)(JNIEnv *env, jclass cls, jlong p, jobject self, jlong bytes,
                                      jlong elapsedMs, jboolean flag) {
    meter_push(PTR(Meter, p), bytes, elapsedMs);
}

JNIEXPORT jlong FN(DefaultBandwidthMeter_1getEstimateBps)(JNIEnv *env, jclass cls, jlong p, jobject self) {
    return meter_estimate(PTR(Meter, p));
}

JNIEXPORT jlong FN(BandwidthMeter_1getEstimateBps)(JNIEnv *env, jclass cls, jlong p, jobject self) {
    return meter_estimate(PTR(Meter, p));
}

/* The "NBA" algorithm and its settings. */
typedef struct {
    jlong minIncreaseMs;
    jlong maxDecreaseMs;
} Abr;

JNIEXPORT jlong FN(new_1CommonAbr)(JNIEnv *env, jclass cls) {
    return (jlong) (intptr_t) calloc(1, sizeof(Abr));
}

JNIEXPORT void FN(delete_1CommonAbr)(JNIEnv *env, jclass cls, jlong p) {
    free(PTR(Abr, p));
}

JNIEXPORT jboolean FN(CommonAbr_1create)(JNIEnv *env, jclass cls, jlong p, jobject self, jstring name, jlong c,
                                       jobject configuration) {
    const char *algorithm = (*env)->GetStringUTFChars(env, name, NULL);
    jboolean known = strcmp(algorithm, "NBA") == 0;
    (*env)->ReleaseStringUTFChars(env, name, algorithm);
    PTR(Abr, p)->minIncreaseMs = (jlong) config_number(PTR(Config, c), "minDurationQualityIncreaseMs", 10000);
    PTR(Abr, p)->maxDecreaseMs = (jlong) config_number(PTR(Config, c), "maxDurationQualityDecreaseMs", 25000);
    return known;
}

/* The highest format the estimate (scaled to the playback speed) pays for; 0 if none. */
static int ideal_index(State *s, Meter *m) {
    double available = meter_estimate(m) / (s->playbackSpeed > 0 ? s->playbackSpeed : 1);
    int ideal = 0;
    for (int i = 0; i < s->formatCount; i++) {
        if (s->formats[i].bitrate <= available) {
            ideal = i;
        }
    }
    return ideal;
}

static void reason(State *s, const char *why) {
    strncpy(s->triggerReason, why, sizeof(s->triggerReason) - 1);
}

/*
 * The first evaluation takes the ideal format. Later ones step up only with at least
 * minDurationQualityIncreaseMs buffered and no seek running, and step down while less than
 * maxDurationQualityDecreaseMs is buffered, at once below the safe buffer, or one step when the
 * last segment took longer than its duration times downloadTimeFactor.
 */
JNIEXPORT jlong FN(CommonAbr_1evaluate)(JNIEnv *env, jclass cls, jlong p, jobject self, jlong sp, jobject state,
                                      jlong mp, jobject meter) {
    Abr *abr = PTR(Abr, p);
    State *s = PTR(State, sp);
    int current = s->currentBitrateIdx;
    int ideal = ideal_index(s, PTR(Meter, mp));
    if (s->formatCount == 0) {
        reason(s, "no formats");
        return 0;
    }
    if (s->evaluationCounter == 0) {
        reason(s, "initial");
        return ideal;
    }
    if (s->currentBufferSizeMs < s->safeBufferSizeMs && ideal < current) {
        reason(s, "buffer below safe size");
        return ideal;
    }
    if (s->chunkLengthMs > 0 && s->lastSegmentDownloadMs > s->chunkLengthMs * s->downloadTimeFactor && current > 0) {
        reason(s, "slow download");
        return current - 1;
    }
    if (ideal > current) {
        if (s->currentBufferSizeMs >= abr->minIncreaseMs && !s->isSeeking) {
            reason(s, "bandwidth up");
            return ideal;
        }
        reason(s, "buffer too short to switch up");
        return current;
    }
    if (ideal < current && s->currentBufferSizeMs < abr->maxDecreaseMs) {
        reason(s, "bandwidth down");
        return ideal;
    }
    reason(s, "keep");
    return current;
}

/*
 * Recommends the ideal lower format when the running download, at its pace so far, would take
 * longer than the buffer beyond the safe size lasts; otherwise keeps the current one.
 */
JNIEXPORT jlong FN(CommonAbr_1abortDownload)(JNIEnv *env, jclass cls, jlong p, jobject self, jlong sp,
                                           jobject state, jlong mp, jobject meter, jlong bytes,
                                           jlong downloadedBytes, jlong elapsedMs) {
    State *s = PTR(State, sp);
    int current = s->currentBitrateIdx;
    if (current == 0 || downloadedBytes <= 0 || bytes <= downloadedBytes || elapsedMs <= 0) {
        return current;
    }
    double remainingMs = (double) (bytes - downloadedBytes) * elapsedMs / downloadedBytes;
    int ideal = ideal_index(s, PTR(Meter, mp));
    if (remainingMs > s->currentBufferSizeMs - s->safeBufferSizeMs && ideal < current) {
        reason(s, "abort slow download");
        return ideal;
    }
    return current;
}
