/*
 * Stand-in for the subtitles plugin's native library libsubtitlesplugin (the parser and renderer
 * behind com.branovex.sdk.subtitles.SubtitleParserHelper; not in the tree). It parses WebVTT, SRT
 * and TTML text cues (and the printable characters of CEA-608 byte pairs), keeps the cues active
 * at the player position, and draws them through the Java render context: each line centred at
 * the bottom of the video area, with the style's colours, margins, font scale and edge.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) JNICALL Java_com_branovex_sdk_subtitles_SubtitleParserHelper_##name
#define TYPE_WEBVTT 0
#define TYPE_SRT 1
#define TYPE_TTML 2
#define TYPE_CEA608 3
#define CEA608_CUE_US 4000000LL

typedef struct {
    jlong startUs;
    jlong endUs;
    char *text; /* UTF-8, lines separated by '\n' */
} Cue;

typedef struct {
    pthread_mutex_t lock;
    int type;
    Cue *cues;
    int cueCount;
    unsigned char *active; /* per cue: shown at the last position */
    int fontSize, fontSizeRelative;
    float fontScale;
    int margins[4]; /* left, top, right, bottom */
    int foreground, background, window, region, edgeColor;
    int edgeType, edgeThickness, edgeThicknessRelative, edgeBlur, edgeBlurRelative;
    int autoFlow, drawOnCanvas, debug, imageScalingMode;
} Parser;

static Parser *get(JNIEnv *env, jobject self) {
    jfieldID handle = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "handle", "J");
    return (Parser *) (intptr_t) (*env)->GetLongField(env, self, handle);
}

static void set(JNIEnv *env, jobject self, Parser *p) {
    jfieldID handle = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "handle", "J");
    (*env)->SetLongField(env, self, handle, (jlong) (intptr_t) p);
}

static void clear_cues(Parser *p) {
    for (int i = 0; i < p->cueCount; i++) {
        free(p->cues[i].text);
    }
    free(p->cues);
    free(p->active);
    p->cues = NULL;
    p->active = NULL;
    p->cueCount = 0;
}

static void add_cue(Parser *p, jlong startUs, jlong endUs, const char *text) {
    p->cues = realloc(p->cues, sizeof(Cue) * (p->cueCount + 1));
    p->active = realloc(p->active, p->cueCount + 1);
    p->cues[p->cueCount].startUs = startUs;
    p->cues[p->cueCount].endUs = endUs;
    p->cues[p->cueCount].text = strdup(text);
    p->active[p->cueCount++] = 0;
}

JNIEXPORT void FN(nativeInit)(JNIEnv *env, jclass cls) {
}

JNIEXPORT void FN(createInstance)(JNIEnv *env, jobject self) {
    Parser *p = calloc(1, sizeof(Parser));
    pthread_mutex_init(&p->lock, NULL);
    p->fontScale = 1;
    p->foreground = (int) 0xFFFFFFFF;
    p->background = (int) 0xFF000000;
    set(env, self, p);
}

JNIEXPORT void FN(disposeInstance)(JNIEnv *env, jobject self) {
    Parser *p = get(env, self);
    if (p != NULL) {
        set(env, self, NULL);
        clear_cues(p);
        pthread_mutex_destroy(&p->lock);
        free(p);
    }
}

JNIEXPORT void FN(clearPool)(JNIEnv *env, jobject self) {
    Parser *p = get(env, self);
    pthread_mutex_lock(&p->lock);
    clear_cues(p);
    pthread_mutex_unlock(&p->lock);
}

JNIEXPORT void FN(setType)(JNIEnv *env, jobject self, jint type) {
    get(env, self)->type = type;
}

/* Copies text without markup: tags dropped (TTML <br/> becomes a line break), entities decoded. */
static void append_plain(char *out, size_t *length, const char *text, size_t n) {
    static const char *entities[][2] = {{"&amp;", "&"}, {"&lt;", "<"}, {"&gt;", ">"}, {"&quot;", "\""},
                                        {"&apos;", "'"}, {"&nbsp;", " "}};
    for (size_t i = 0; i < n; i++) {
        if (text[i] == '<') {
            const char *end = memchr(text + i, '>', n - i);
            if (end == NULL) {
                break;
            }
            if (strncmp(text + i, "<br", 3) == 0) {
                out[(*length)++] = '\n';
            }
            i = end - text;
            continue;
        }
        int decoded = 0;
        for (size_t e = 0; e < sizeof(entities) / sizeof(entities[0]) && text[i] == '&'; e++) {
            size_t len = strlen(entities[e][0]);
            if (i + len <= n && strncmp(text + i, entities[e][0], len) == 0) {
                out[(*length)++] = entities[e][1][0];
                i += len - 1;
                decoded = 1;
                break;
            }
        }
        if (!decoded && text[i] != '\r') {
            out[(*length)++] = text[i];
        }
    }
    out[*length] = 0;
}

/* "hh:mm:ss.fff", "mm:ss.fff" (',' also accepted) or "hh:mm:ss:ff" frames at 30 fps; -1 if none. */
static jlong clock_time_us(const char *s, const char **end) {
    long fields[4] = {0, 0, 0, 0};
    int count = 0;
    double fraction = 0;
    const char *c = s;
    while (count < 4) {
        char *next;
        long value = strtol(c, &next, 10);
        if (next == c) {
            break;
        }
        fields[count++] = value;
        c = next;
        if (*c == ':') {
            c++;
        } else {
            break;
        }
    }
    if (count < 2) {
        return -1;
    }
    if (*c == '.' || *c == ',') {
        char *next;
        const char *start = c + 1;
        long digits = strtol(start, &next, 10);
        fraction = digits;
        for (const char *d = start; d < next; d++) {
            fraction /= 10;
        }
        c = next;
    }
    if (end) {
        *end = c;
    }
    double seconds;
    if (count == 4) {
        seconds = fields[0] * 3600 + fields[1] * 60 + fields[2] + fields[3] / 30.0;
    } else if (count == 3) {
        seconds = fields[0] * 3600 + fields[1] * 60 + fields[2] + fraction;
    } else {
        seconds = fields[0] * 60 + fields[1] + fraction;
    }
    return (jlong) (seconds * 1000000);
}

/* WebVTT and SRT: blocks of "start --> end" and text lines, separated by blank lines. */
static int parse_cues(Parser *p, const char *text, jlong offsetUs) {
    int parsed = 0;
    const char *line = text;
    while (*line) {
        const char *eol = strchr(line, '\n');
        size_t n = eol ? (size_t) (eol - line) : strlen(line);
        const char *arrow = memmem(line, n, "-->", 3);
        if (arrow != NULL) {
            jlong start = clock_time_us(line, NULL);
            const char *after = arrow + 3;
            while (*after == ' ') {
                after++;
            }
            jlong end = clock_time_us(after, NULL);
            char *body = malloc(strlen(text) + 1);
            size_t length = 0;
            body[0] = 0;
            line = eol ? eol + 1 : line + n;
            while (*line && *line != '\n' && *line != '\r') {
                eol = strchr(line, '\n');
                n = eol ? (size_t) (eol - line) : strlen(line);
                if (length > 0) {
                    body[length++] = '\n';
                }
                append_plain(body, &length, line, n);
                line = eol ? eol + 1 : line + n;
            }
            if (start >= 0 && end > start) {
                add_cue(p, start + offsetUs, end + offsetUs, body);
                parsed++;
            }
            free(body);
            continue;
        }
        line = eol ? eol + 1 : line + n;
    }
    return parsed;
}

/* A TTML time expression: clock time, or a number with h, m, s or ms; -1 if none. */
static jlong ttml_time_us(const char *s) {
    char *unit;
    double value = strtod(s, &unit);
    if (unit == s) {
        return -1;
    }
    if (*unit == ':') {
        return clock_time_us(s, NULL);
    }
    if (strncmp(unit, "ms", 2) == 0) {
        return (jlong) (value * 1000);
    }
    if (*unit == 'h') {
        return (jlong) (value * 3600000000.0);
    }
    if (*unit == 'm') {
        return (jlong) (value * 60000000.0);
    }
    return (jlong) (value * 1000000);
}

static jlong attribute_time(const char *tag, size_t n, const char *name) {
    char pattern[16];
    snprintf(pattern, sizeof(pattern), " %s=\"", name);
    const char *at = memmem(tag, n, pattern, strlen(pattern));
    return at ? ttml_time_us(at + strlen(pattern)) : -1;
}

/* TTML: each <p> with begin and end (or dur) is a cue. */
static int parse_ttml(Parser *p, const char *text, jlong offsetUs) {
    int parsed = 0;
    const char *c = text;
    while ((c = strstr(c, "<p")) != NULL) {
        if (c[2] != ' ' && c[2] != '>') {
            c += 2;
            continue;
        }
        const char *tagEnd = strchr(c, '>');
        const char *close = tagEnd ? strstr(tagEnd, "</p>") : NULL;
        if (close == NULL) {
            break;
        }
        size_t tagLength = tagEnd - c;
        jlong begin = attribute_time(c, tagLength, "begin");
        jlong end = attribute_time(c, tagLength, "end");
        jlong dur = attribute_time(c, tagLength, "dur");
        if (end < 0 && dur >= 0 && begin >= 0) {
            end = begin + dur;
        }
        char *body = malloc(close - tagEnd + 1);
        size_t length = 0;
        append_plain(body, &length, tagEnd + 1, close - tagEnd - 1);
        if (begin >= 0 && end > begin) {
            add_cue(p, begin + offsetUs, end + offsetUs, body);
            parsed++;
        }
        free(body);
        c = close + 4;
    }
    return parsed;
}

JNIEXPORT void FN(parseString)(JNIEnv *env, jobject self, jstring text, jstring baseUrl, jlong offsetUs) {
    Parser *p = get(env, self);
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    pthread_mutex_lock(&p->lock);
    int parsed = p->type == TYPE_TTML ? parse_ttml(p, chars, offsetUs) : parse_cues(p, chars, offsetUs);
    pthread_mutex_unlock(&p->lock);
    (*env)->ReleaseStringUTFChars(env, text, chars);
    if (parsed == 0) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/Exception"), "No subtitle cues found");
    }
}

/* CEA-608: the printable characters of the byte pairs become a caption shown for four seconds. */
JNIEXPORT void FN(parseByteArray)(JNIEnv *env, jobject self, jbyteArray bytes, jlong offsetUs) {
    Parser *p = get(env, self);
    jsize n = (*env)->GetArrayLength(env, bytes);
    jbyte *data = (*env)->GetByteArrayElements(env, bytes, NULL);
    char *caption = malloc(n + 1);
    int length = 0;
    for (jsize i = 0; i < n; i++) {
        int c = data[i] & 0x7F;
        if (c >= 0x20 && c < 0x7F) {
            caption[length++] = (char) c;
        }
    }
    caption[length] = 0;
    (*env)->ReleaseByteArrayElements(env, bytes, data, JNI_ABORT);
    if (length > 0) {
        pthread_mutex_lock(&p->lock);
        if (p->cueCount > 0 && p->cues[p->cueCount - 1].endUs > offsetUs) {
            p->cues[p->cueCount - 1].endUs = offsetUs;
        }
        add_cue(p, offsetUs, offsetUs + CEA608_CUE_US, caption);
        pthread_mutex_unlock(&p->lock);
    }
    free(caption);
}

#define SETTER(name, type, statement) \
    JNIEXPORT void FN(name)(JNIEnv *env, jobject self, type value) { Parser *p = get(env, self); statement; }
#define COLOR_SETTER(name, field) \
    JNIEXPORT void FN(name)(JNIEnv *env, jobject self, jint argb, jboolean force) { get(env, self)->field = argb; }

JNIEXPORT void FN(setRenderFontSize)(JNIEnv *env, jobject self, jint size, jboolean isSet) {
    get(env, self)->fontSize = isSet ? size : 0;
}
SETTER(setRenderFontScale, jfloat, p->fontScale = value)
SETTER(setRenderLeftMargin, jint, p->margins[0] = value)
SETTER(setRenderTopMargin, jint, p->margins[1] = value)
SETTER(setRenderRightMargin, jint, p->margins[2] = value)
SETTER(setRenderBottomMargin, jint, p->margins[3] = value)
COLOR_SETTER(setRenderForegroundColor, foreground)
COLOR_SETTER(setRenderBackgroundColor, background)
COLOR_SETTER(setRenderWindowColor, window)
COLOR_SETTER(setRenderRegionColor, region)
COLOR_SETTER(setRenderEdgeColor, edgeColor)
SETTER(setRenderEdgeType, jint, p->edgeType = value)
SETTER(enableRenderAutoFlowText, jboolean, p->autoFlow = value)
SETTER(enableRenderDrawOnCanvasArea, jboolean, p->drawOnCanvas = value)
SETTER(enableDebugRendering, jboolean, p->debug = value)
SETTER(setImageScalingMode, jint, p->imageScalingMode = value)

JNIEXPORT void FN(setRenderEdgeThickness)(JNIEnv *env, jobject self, jint thickness, jboolean relative) {
    get(env, self)->edgeThickness = thickness;
    get(env, self)->edgeThicknessRelative = relative;
}

JNIEXPORT void FN(setRenderEdgeBlurRadius)(JNIEnv *env, jobject self, jint radius, jboolean relative) {
    get(env, self)->edgeBlur = radius;
    get(env, self)->edgeBlurRelative = relative;
}

/* Marks the cues shown at the position; true when that set changed. */
JNIEXPORT jboolean FN(updateRenderModel)(JNIEnv *env, jobject self, jlong positionUs) {
    Parser *p = get(env, self);
    jboolean changed = JNI_FALSE;
    pthread_mutex_lock(&p->lock);
    for (int i = 0; i < p->cueCount; i++) {
        unsigned char shown = p->cues[i].startUs <= positionUs && positionUs < p->cues[i].endUs;
        if (shown != p->active[i]) {
            p->active[i] = shown;
            changed = JNI_TRUE;
        }
    }
    pthread_mutex_unlock(&p->lock);
    return changed;
}

typedef struct {
    JNIEnv *env;
    jobject context;
    jobject font;
    jmethodID measure, drawText, drawRect;
} Painter;

static float text_width(Painter *g, const char *text) {
    jstring s = (*g->env)->NewStringUTF(g->env, text);
    float width = (*g->env)->CallFloatMethod(g->env, g->font, g->measure, s);
    (*g->env)->DeleteLocalRef(g->env, s);
    return width;
}

static void fill(Painter *g, float l, float t, float r, float b, int color, jboolean filled) {
    if (((unsigned) color >> 24) != 0) {
        (*g->env)->CallVoidMethod(g->env, g->context, g->drawRect, (jint) l, (jint) t, (jint) r, (jint) b, color,
                                  (jfloat) (((unsigned) color >> 24) / 255.0), filled);
    }
}

/*
 * Splits the shown text into lines (0-terminated in place in the copy), wrapping at spaces to the
 * available width when auto flow is on; returns the line count.
 */
static int layout(Painter *g, char *copy, char **lines, int max, float width, int autoFlow) {
    int count = 0;
    for (char *line = strtok(copy, "\n"); line != NULL && count < max; line = strtok(NULL, "\n")) {
        while (autoFlow && text_width(g, line) > width && count < max - 1) {
            char *cut = NULL;
            for (char *space = strchr(line, ' '); space != NULL; space = strchr(space + 1, ' ')) {
                *space = 0;
                int fits = text_width(g, line) <= width;
                *space = ' ';
                if (!fits) {
                    break;
                }
                cut = space;
            }
            if (cut == NULL) {
                break;
            }
            *cut = 0;
            lines[count++] = line;
            line = cut + 1;
        }
        lines[count++] = line;
    }
    return count;
}

JNIEXPORT void FN(render)(JNIEnv *env, jobject self, jobject context, jobject imagePool) {
    Parser *p = get(env, self);
    jclass contextClass = (*env)->GetObjectClass(env, context);
    int canvasWidth = (*env)->CallIntMethod(env, context, (*env)->GetMethodID(env, contextClass, "getCanvasWidth", "()I"));
    int canvasHeight = (*env)->CallIntMethod(env, context, (*env)->GetMethodID(env, contextClass, "getCanvasHeight", "()I"));
    int videoWidth = (*env)->CallIntMethod(env, context, (*env)->GetMethodID(env, contextClass, "getVideoWidth", "()I"));
    int videoHeight = (*env)->CallIntMethod(env, context, (*env)->GetMethodID(env, contextClass, "getVideoHeight", "()I"));
    if (canvasWidth <= 0 || canvasHeight <= 0) {
        return;
    }
    /* The area the cues go in: the video, centred in the canvas, unless drawing on the whole canvas. */
    int areaWidth = !p->drawOnCanvas && videoWidth > 0 ? videoWidth : canvasWidth;
    int areaHeight = !p->drawOnCanvas && videoHeight > 0 ? videoHeight : canvasHeight;
    float left = (canvasWidth - areaWidth) / 2.0f + p->margins[0];
    float right = (canvasWidth + areaWidth) / 2.0f - p->margins[2];
    float bottom = (canvasHeight + areaHeight) / 2.0f - areaHeight * 0.08f - p->margins[3];
    float top = (canvasHeight - areaHeight) / 2.0f + p->margins[1];
    float fontSize = (p->fontSize > 0 ? p->fontSize : areaHeight * 0.0533f) * p->fontScale;
    int thickness = p->edgeThicknessRelative ? (int) (fontSize * p->edgeThickness / 100) : p->edgeThickness;
    int blur = p->edgeBlurRelative ? (int) (fontSize * p->edgeBlur / 100) : p->edgeBlur;

    jclass fontClass = (*env)->FindClass(env, "com/branovex/sdk/subtitles/FontContext");
    jmethodID fontInit = (*env)->GetMethodID(env, fontClass, "<init>",
            "(Lcom/branovex/sdk/subtitles/SubtitlesRenderContext;ILjava/lang/String;FZZZZZZIIII)V");
    Painter g = {env, context, NULL, (*env)->GetMethodID(env, fontClass, "measureTextWidth", "(Ljava/lang/String;)F"),
                 (*env)->GetMethodID(env, contextClass, "drawTextFragment",
                                     "(FFLjava/lang/String;Lcom/branovex/sdk/subtitles/FontContext;)V"),
                 (*env)->GetMethodID(env, contextClass, "drawRect", "(IIIIIFZ)V")};
    g.font = (*env)->NewObject(env, fontClass, fontInit, context, p->foreground, (*env)->NewStringUTF(env, "default"),
                               fontSize, JNI_FALSE, JNI_FALSE, JNI_FALSE, JNI_FALSE, JNI_FALSE, JNI_FALSE, thickness,
                               blur, p->edgeColor, p->edgeType);
    if (g.font == NULL) {
        return;
    }
    float ascent = (*env)->CallFloatMethod(env, g.font, (*env)->GetMethodID(env, fontClass, "ascent", "()F"));
    float descent = (*env)->CallFloatMethod(env, g.font, (*env)->GetMethodID(env, fontClass, "descent", "()F"));
    float lineHeight = ascent + descent;

    pthread_mutex_lock(&p->lock);
    size_t total = 1;
    for (int i = 0; i < p->cueCount; i++) {
        total += p->active[i] ? strlen(p->cues[i].text) + 1 : 0;
    }
    char *shown = calloc(total, 1);
    for (int i = 0; i < p->cueCount; i++) {
        if (p->active[i]) {
            strcat(strcat(shown, *shown ? "\n" : ""), p->cues[i].text);
        }
    }
    pthread_mutex_unlock(&p->lock);

    char *lines[64];
    int count = layout(&g, shown, lines, 64, right - left, p->autoFlow);
    float blockTop = bottom - count * lineHeight;
    if (count > 0) {
        float padding = fontSize / 4;
        fill(&g, left, top, right, bottom + padding, p->region, JNI_TRUE);
        fill(&g, left, blockTop - padding, right, bottom + padding, p->window, JNI_TRUE);
    }
    for (int i = 0; i < count; i++) {
        float width = text_width(&g, lines[i]);
        float x = left + (right - left - width) / 2;
        float lineTop = blockTop + i * lineHeight;
        fill(&g, x - fontSize / 4, lineTop, x + width + fontSize / 4, lineTop + lineHeight, p->background, JNI_TRUE);
        if (p->debug) {
            fill(&g, x, lineTop, x + width, lineTop + lineHeight, (int) 0xFFFF0000, JNI_FALSE);
        }
        jstring text = (*env)->NewStringUTF(env, lines[i]);
        (*env)->CallVoidMethod(env, context, g.drawText, x, lineTop + ascent, text, g.font);
        (*env)->DeleteLocalRef(env, text);
    }
    free(shown);
}
