package com.branovex.sdk.subtitles;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.utils.Log;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.text.SubtitleInputBuffer;
import com.google.android.exoplayer2.util.MimeTypes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.PriorityQueue;

/**
 * Wraps the native parser lib.
 */
class SubtitleParserHelper implements Handler.Callback {
    private static final String TAG = "SubtitleParserHelper";
    static {
        nativeInit();
    }


    /**
     * Passed as-is to setType; TYPE_UNKNOWN is never passed.
     */
    static final int TYPE_UNKNOWN = -1;
    static final int TYPE_WEBVTT = 0;
    static final int TYPE_SRT = 1;
    static final int TYPE_TTML = 2;
    static final int TYPE_CEA608 = 3;

    /**
     * Values for setRenderEdgeType and FontContext.edgeType.
     */
    static final int EDGE_TYPE_NONE = 0;
    static final int EDGE_TYPE_OUTLINE = 1;
    static final int EDGE_TYPE_DROP_SHADOW = 2;
    static final int EDGE_TYPE_RAISED = 3;
    static final int EDGE_TYPE_DEPRESSED = 4;

    /**
     * Retain the source aspect ratio, using the smallest scale that fits the whole media. Letterboxing may be required.
     */
    static final int IMAGE_SCALE_FILL = 0;

    /**
     * Retain the source aspect ratio, filling all horizontal space, scaling the image to the smallest size that fits
     * the screen, while aligning to the bottom of the caption window. The top may be clipped.
     */
    static final int IMAGE_SCALE_WIDTH_BOTTOM = 1;

    /**
     * Retain the source aspect ratio, filling horizontal space, scaling the image to the smallest size that fits the
     * screen, while aligning to the top of the caption window. The bottom may be clipped.
     */
    static final int IMAGE_SCALE_WIDTH_TOP = 2;

    /**
     * Scale the image to fit a caption window, position the image top-left of the caption window.
     */
    static final int IMAGE_SCALE_FIT = 3;

    /**
     * Source-only markers with no listed values, so nothing is checked at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EdgeType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ScalingMode {
    }

    /**
     * Written on the caller's thread by enqueueInputBuffer and read on the parser thread when text
     * samples are parsed.
     */
    private String baseUrl;

    private final Handler parserHandler;
    private final Handler rendererHandler;

    private long handle;
    private final ImagePool imagePool;

    @Nullable
    private volatile HelperFlavour helperFlavour;

    private static final int MSG_FORMAT = 0;
    private static final int MSG_SAMPLE = 1;
    private static final int MSG_DISPOSE = 2;
    private static final int MSG_POSITION = 3;
    private static final int MSG_FLUSH = 4;

    /**
     * The looper decides which thread handles format, sample, position, flush and dispose
     * messages.
     */
    public SubtitleParserHelper(@NonNull Looper looper, Handler rendererHandler) {
        this.rendererHandler = rendererHandler;
        parserHandler = new Handler(looper, this);
        imagePool = new ImagePool();
        createInstance();
    }

    ImagePool imagePool() {
        return imagePool;
    }

    /**
     * <p>Disposes this instance.</p>
     * <p>This method is safe to call from any thread</p>
     */
    synchronized void disposeWhenReady() {
        // Queued behind earlier messages, so samples already sent are handled before disposal.
        parserHandler.obtainMessage(MSG_DISPOSE).sendToTarget();
    }

    /**
     * <p>Flushes this instance</p>
     * <p>This method is safe to call from any thread</p>
     */
    void flush() {
        parserHandler.obtainMessage(MSG_FLUSH).sendToTarget();
    }

    /**
     * Returns a subtitle input buffer if one can be dequeued else {@code null}.
     */
    @Nullable
    SubtitleInputBuffer dequeueInputBuffer() {
        // Null until a supported format has been handled, and again after an unsupported one.
        HelperFlavour flavour = helperFlavour;
        return flavour != null ? flavour.dequeueInputBuffer() : null;
    }

    /**
     * Enqueue an input buffer to be asynchronously parsed and handled.
     */
    void enqueueInputBuffer(@NonNull SubtitleInputBuffer inputBuffer, @NonNull String streamUrl, boolean isParsed) {
        // Overwritten by every sample; a sample uses whatever value is set when its message is
        // handled.
        this.baseUrl = streamUrl;

        // Message carries ints, so isParsed is packed into arg1 as 1 or 0.
        parserHandler.obtainMessage(MSG_SAMPLE, isParsed ? 1 : 0, 0, inputBuffer).sendToTarget();
    }

    void setFormat(Format format) {
        parserHandler.obtainMessage(MSG_FORMAT, format).sendToTarget();
    }

    void updatePlayerPosition(long positionUs) {
        parserHandler.obtainMessage(MSG_POSITION, Long.valueOf(positionUs)).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_FORMAT:
                handleFormat((Format) msg.obj);
                break;
            case MSG_SAMPLE:
                handleSample((SubtitleInputBuffer) msg.obj, msg.arg1 == 1);
                break;
            case MSG_DISPOSE:
                disposeInstance();
                break;
            case MSG_POSITION:
                handlePosition((Long) msg.obj);
                break;
            case MSG_FLUSH:
                handleFlush();
                break;
        }
        // Returning true for every code, including unknown ones, keeps the Handler's own
        // handleMessage from running.
        return true;
    }

    private void handleFlush() {
        if (helperFlavour != null) {
            helperFlavour.flush();
        }
    }

    private void handleFormat(Format subtitleSampleFormat) {
        int type = TYPE_UNKNOWN;
        // Cleared first, so a null or unknown format leaves no flavour. Later samples, positions
        // and flushes are then ignored.
        helperFlavour = null;
        if (subtitleSampleFormat != null) {
            if (MimeTypes.TEXT_VTT.equals(subtitleSampleFormat.sampleMimeType)) {
                type = TYPE_WEBVTT;
            } else if (MimeTypes.APPLICATION_TTML.equals(subtitleSampleFormat.sampleMimeType)) {
                type = TYPE_TTML;
            } else if ("text/plain".equals(subtitleSampleFormat.sampleMimeType)) {
                // Plain text tracks are parsed as SRT.
                type = TYPE_SRT;
            } else if (MimeTypes.APPLICATION_CEA608.equals(subtitleSampleFormat.sampleMimeType)) {
                type = TYPE_CEA608;
            } else {
                Log.e(TAG, "Unknown mime type for subtitle track: " + subtitleSampleFormat.sampleMimeType);
            }
        }
        if (type != TYPE_UNKNOWN) {
            if (type==TYPE_CEA608) {
                helperFlavour = new Cea608Flavour();
            } else {
                helperFlavour = new CommonFlavour(type);
            }
            // The native type is set only for recognised formats.
            setType(type);
        }
    }

    private void handleSample(SubtitleInputBuffer inputBuffer, boolean isParsed) {
        if (helperFlavour != null) {
            helperFlavour.enqueueInputBuffer(inputBuffer, isParsed);
        }
    }

    private void handlePosition(long positionUs) {
        if (helperFlavour != null) {
            helperFlavour.onPlayerPositionUpdated(positionUs);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Releases the native instance if the object is collected.
        super.finalize();
        disposeInstance();
    }


    //region Methods
    private native static void nativeInit();

    private native void createInstance();

    private native void disposeInstance();

    native void clearPool();


    /**
     * Parses a RAW subtitle text file.
     */
    native void parseString(String text, String baseUrl, long jsonSState) throws Exception;

    /**
     * Callers here pass the sample's time offset in microseconds as the last argument.
     */
    native void parseByteArray(byte[] bytes, long jsonSState) throws Exception;

    native void setType(int type);

    native void setRenderFontSize(int fontSize, boolean isRelative);

    native void setRenderFontScale(float fontScale);

    native void setRenderLeftMargin(int left);

    native void setRenderTopMargin(int top);

    native void setRenderRightMargin(int right);

    native void setRenderBottomMargin(int bottom);

    native void setRenderForegroundColor(int argb, boolean force);

    native void setRenderBackgroundColor(int argb, boolean force);

    native void setRenderWindowColor(int argb, boolean force);

    native void setRenderRegionColor(int argb, boolean force);

    native void setRenderEdgeType(@EdgeType int type);

    native void setRenderEdgeColor(int argb, boolean force);

    native void setRenderEdgeThickness(int thickness, boolean relative);

    native void setRenderEdgeBlurRadius(int blurRadius, boolean relative);

    native void enableRenderAutoFlowText(boolean enabled);

    native void enableRenderDrawOnCanvasArea(boolean enabled);

    native void enableDebugRendering(boolean enabled);

    native boolean updateRenderModel(long playerPosition);

    native void render(SubtitlesRenderContext renderContext, ImagePool imagePool);

    //endregion

    //region Caption options
    native void setImageScalingMode(@ScalingMode int mode);
    //endregion

    /**
     * Abstract the differences between general text based track input data and CEA-608 track data, where sets of sample
     * data is used to assemble and update the display contents over time.
     */
    private interface HelperFlavour {
        /**
         * Returns a {@link SubtitleInputBuffer} if one is available to queue a caption to be parsed.
         * @return An available input buffer, or null if one is not currently available.
         */
        @Nullable SubtitleInputBuffer dequeueInputBuffer();

        /**
         * Enqueue the buffer for processing.
         *
         * @param inputBuffer Buffer of caption data.
         * @param isParsed    Whether the buffer data should be handed to the native parser.
         */
        void enqueueInputBuffer(@NonNull SubtitleInputBuffer inputBuffer, boolean isParsed);


        /**
         * Notify the current position in the media. This does not necessarily indicate when to that play position, that
         * is the renderModel's responsibility.
         *
         * @param positionUs The playhead position.
         */
        void onPlayerPositionUpdated(long positionUs);

        /**
         * Flush residual inputData for new stream
         */
        void flush();
    }

    /**
     * Implementation of {@link HelperFlavour} for shared/common parsing needs with text formats.
     */
    private class CommonFlavour implements HelperFlavour {

        /**
         * A single buffer is shared. Dequeue hands it out and leaves null until enqueue returns
         * it, so at most one text sample is in flight.
         */
        private SubtitleInputBuffer inputBuffer= new SubtitleInputBuffer();
        private int type;

        CommonFlavour(int type) {
            this.type = type;
        }

        @Override
        @Nullable
        public synchronized SubtitleInputBuffer dequeueInputBuffer() {
            SubtitleInputBuffer existingBuffer = inputBuffer;
            inputBuffer = null;
            return existingBuffer;
        }

        @Override
        public void enqueueInputBuffer(@NonNull SubtitleInputBuffer inputBuffer, boolean isParsed) {
            if (isParsed) {
                // Long.MAX_VALUE in subsampleOffsetUs marks no offset, so the sample's own time is
                // used instead.
                long sstime = inputBuffer.subsampleOffsetUs == Long.MAX_VALUE
                        ? inputBuffer.timeUs
                        : inputBuffer.subsampleOffsetUs;
                try {
                    // Only bytes up to the buffer's limit are read, decoded with the platform
                    // default charset.
                    String subtitleString = new String(inputBuffer.data.array(), 0, inputBuffer.data.limit());
                    // Parse errors are swallowed, so a bad sample is dropped but its buffer is
                    // still returned.
                    parseString(subtitleString, baseUrl, sstime);
                } catch (Exception e) {
                    // Nothing to do.
                }
            }
            // The buffer is returned even when it was not parsed, so the caller can dequeue it
            // again.
            synchronized (this) {
                this.inputBuffer = inputBuffer;
            }
        }

        @Override
        public void onPlayerPositionUpdated(long updatedPositionUs) {
        }

        @Override
        public void flush() {
            // Clears the native pool, then sets the type again so parsing restarts for the new
            // stream.
            clearPool();
            setType(type);
        }
    }

    /**
     * Implementation of {@link HelperFlavour} for specialized CEA-608 handling.
     */
    private class Cea608Flavour implements HelperFlavour {
        /**
         * Ten buffers circulate. Dequeue returns null while all of them are queued or held by the
         * caller.
         */
        private static final int NUM_INPUT_BUFFERS = 10;

        // user synchronized this in the dequeue/enqueue methods
        private final LinkedList<CeaInputBuffer> availableInputBuffers = new LinkedList<>();
        // only manipulated on parser thread
        private final PriorityQueue<CeaInputBuffer> queuedInputBuffers = new PriorityQueue<>();

        private long queuedInputBufferCount; // only touched on parser thread

        Cea608Flavour() {
            for (int i = 0; i < NUM_INPUT_BUFFERS; ++i) {
                availableInputBuffers.add(new CeaInputBuffer());
            }
        }

        @Override
        @Nullable
        public synchronized SubtitleInputBuffer dequeueInputBuffer() {
            return availableInputBuffers.isEmpty() ? null : availableInputBuffers.pollFirst();
        }

        @Override
        public void enqueueInputBuffer(@NonNull SubtitleInputBuffer inputBuffer, boolean isParsed) {
            if (inputBuffer instanceof CeaInputBuffer) {
                CeaInputBuffer ceaInputBuffer = (CeaInputBuffer) inputBuffer;
                // The counter is taken for every buffer and breaks ties between equal timestamps
                // in arrival order.
                ceaInputBuffer.queuedInputBufferCount = queuedInputBufferCount++;
                // Decode-only and unparsed buffers are recycled at once without being parsed.
                if (isParsed && !inputBuffer.isDecodeOnly()) {
                    queuedInputBuffers.add(ceaInputBuffer);
                } else {
                    synchronized (this) {
                        availableInputBuffers.add(ceaInputBuffer);
                    }
                }
            }
        }

        @Override
        public void onPlayerPositionUpdated(long updatedPositionUs) {
            // Parses buffers whose time has been reached, in queue order. The loop stops at the
            // first later buffer because everything after it is later too.
            while (!queuedInputBuffers.isEmpty()) {
                CeaInputBuffer inputBuffer = queuedInputBuffers.peek();
                if (inputBuffer.timeUs <= updatedPositionUs) {
                    queuedInputBuffers.poll();
                    long sstime = inputBuffer.subsampleOffsetUs == Long.MAX_VALUE
                            ? inputBuffer.timeUs
                            : inputBuffer.subsampleOffsetUs;
                    try {
                        parseByteArray(Arrays.copyOf(inputBuffer.data.array(), inputBuffer.data.limit()), sstime);
                    } catch (Exception e) {
                        // Nothing to do.
                    }

                    // Recycled even when parsing threw.
                    synchronized (this) {
                        availableInputBuffers.add(inputBuffer);
                    }
                } else {
                    break;
                }
            }
        }

        @Override
        public synchronized void flush() {
            while (!queuedInputBuffers.isEmpty()) {
                CeaInputBuffer inputBuffer = queuedInputBuffers.poll();
                availableInputBuffers.add(inputBuffer);
            }
            queuedInputBufferCount = 0;

            clearPool();
            setType(TYPE_CEA608);
        }
    }


    /**
     * Orders buffers with end-of-stream after all others, then by time, then by enqueue order.
     */
    private static final class CeaInputBuffer extends SubtitleInputBuffer implements Comparable<CeaInputBuffer> {
        private long queuedInputBufferCount;

        @Override
        public int compareTo(@NonNull CeaInputBuffer other) {
            boolean thisEOS = this.isEndOfStream();
            boolean otherEOS = other.isEndOfStream();
            if (thisEOS != otherEOS) {
                return this.isEndOfStream() ? 1 : -1;
            }
            long timeDifferenceUs = this.timeUs - other.timeUs;
            if (timeDifferenceUs == 0) {
                timeDifferenceUs = this.queuedInputBufferCount - other.queuedInputBufferCount;
                if (timeDifferenceUs == 0) {
                    return 0;
                }
            }
            // Only the sign of the long difference is returned, so it is never truncated to an
            // int.
            return timeDifferenceUs > 0 ? 1 : -1;
        }
    }
}
