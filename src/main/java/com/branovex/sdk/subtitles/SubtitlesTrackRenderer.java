/*
 * An ExoPlayer text renderer that reads subtitle samples from the source and passes them to a
 * SubtitleParserHelper running on its own "textParser" thread, while the bound SubtitlesView draws
 * for the current position. onEnabled creates the thread and helper and attaches them to the view;
 * onDisabled detaches the view and tears both down. render therefore depends on the helper created
 * between those two calls. The view can be swapped at any time through onComponentViewsChanged,
 * and style changes go to whichever view is current.
 */
package com.branovex.sdk.subtitles;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerControllerPlugin;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.subtitles.SubtitlesStyle;
import com.branovex.android.subtitles.SubtitlesStyleObserver;
import com.branovex.android.utils.ViewScanner;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.FormatHolder;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.text.SubtitleInputBuffer;

import java.util.Collection;

/**
 * Catch subtitle tracks and forwards to SubtitlesView via methods derived by JNI
 */
class SubtitlesTrackRenderer extends BaseRenderer implements Handler.Callback, SubtitlesStyleObserver, PlayerControllerPlugin.ComponentViewListener {
    private static final String TAG = "SubtitlesTrackRenderer";

    /**
     * A shared static object that the plugin's builder also returns. This renderer's support
     * methods delegate to it, so both places give the same answers.
     */
    @NonNull
    public static RendererCapabilities RENDERER_CAPABILITIES = new SubtitlesRendererCapabilities();

    /**
     * Null when no subtitles view is present; render then only logs a warning and keeps feeding
     * the parser.
     */
    @Nullable
    private SubtitlesView view;
    private final FormatHolder formatHolder;
    /**
     * Set when an end-of-stream buffer is read, which stops further reads. onPositionReset clears
     * it so reading resumes after a seek.
     */
    private boolean inputStreamEnded;
    @NonNull
    private final Handler textRendererHandler;
    @NonNull
    private final PlayerController playerController;
    private HandlerThread parserThread;
    private SubtitleParserHelper parserHelper;
    private boolean enabled;

    public SubtitlesTrackRenderer(@NonNull SubtitlesView view, @NonNull Looper textRendererLooper, @NonNull PlayerController playerController) {
        super(C.TRACK_TYPE_TEXT);
        this.view = view;
        // The handler runs on the player's main looper and is handed to the parser helper.
        // handleMessage returns false, so messages fall through to the Handler's own handling.
        this.textRendererHandler = new Handler(textRendererLooper, this);
        this.playerController = playerController;
        this.formatHolder = new FormatHolder();
        // True only between onEnabled and onDisabled. setView checks it to decide whether to hand
        // the helper and image pool to a new view.
        this.enabled = false;
    }

    @Override
    public final int supportsFormat(Format format) throws ExoPlaybackException {
        return RENDERER_CAPABILITIES.supportsFormat(format);
    }

    @Override
    public int supportsMixedMimeTypeAdaptation() throws ExoPlaybackException {
        return RENDERER_CAPABILITIES.supportsMixedMimeTypeAdaptation();
    }

    @Override
    protected void onStreamChanged(Format[] formats, long offsetUs) throws ExoPlaybackException {
        if (this.parserHelper != null) {
            // Only the first format of the new stream is forwarded; if no helper exists yet, the
            // format is not recorded here.
            this.parserHelper.setFormat(formats[0]);
        }
    }

    @Override
    protected void onEnabled(boolean joining) throws ExoPlaybackException {
        super.onEnabled(joining);
        parserThread = new HandlerThread("textParser");
        parserThread.start();
        // The helper runs on the new thread's looper and is given the main-looper handler.
        parserHelper = new SubtitleParserHelper(parserThread.getLooper(), textRendererHandler);
        enabled = true;
        if (view != null) {
            view.setJNIHelper(parserHelper);
            view.setImagePool(parserHelper.imagePool());
        }
    }

    private void setView(@Nullable SubtitlesView view) {
        if (this.view == view) {
            return;
        }
        // While enabled, the old view loses the helper and image pool and is invalidated so it
        // redraws without them, then the new view receives both. While disabled, only the
        // reference changes, and onEnabled attaches it later.
        if (enabled) {
            if (this.view != null) {
                this.view.setJNIHelper(null);
                this.view.setImagePool(null);
                this.view.postInvalidate();
            }

            this.view = view;

            if (this.view != null) {
                this.view.setJNIHelper(parserHelper);
                this.view.setImagePool(parserHelper.imagePool());
            }
        } else {
            this.view = view;
        }
    }

    @Override
    protected void onDisabled() {
        if (view != null) {
            view.setJNIHelper(null);
            view.setImagePool(null);
            view.postInvalidate();
        }
        enabled = false;
        parserHelper.disposeWhenReady();
        parserHelper = null;
        // quitSafely, available from API 18, lets messages already due run before the looper
        // stops. Older versions fall back to quit, which drops pending messages.
        if (Build.VERSION.SDK_INT >= 18) {
            parserThread.quitSafely();
        } else {
            parserThread.quit();
        }
        parserThread = null;
        super.onDisabled();
    }

    @Override
    protected void onPositionReset(long positionUs, boolean joining) throws ExoPlaybackException {
        // After a seek, clears the end-of-stream flag and flushes the helper if one exists.
        inputStreamEnded = false;

        if (parserHelper != null) {
            parserHelper.flush();
        }
    }

    @Override
    public void render(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException {
        // Do nothing if the renderer isn't started.
        if (getState() != STATE_STARTED) {
            return;
        }

        if (view != null) {
            view.update(positionUs);
        } else {
            Log.w(TAG, "No SubtitlesView set to render");
        }

        // At most one sample is read per render call.
        if (!inputStreamEnded) {
            // Null when the helper has no free buffer; nothing is read on that call, but the
            // player position is still sent.
            SubtitleInputBuffer inputBuffer = parserHelper.dequeueInputBuffer();
            String basePath = "";
            if (null != inputBuffer) {
                inputBuffer.clear();
                // Try and read the next subtitle from the source.
                int result = readSource(formatHolder, inputBuffer, false);
                if (result == C.RESULT_BUFFER_READ) {
                    if (inputBuffer.isEndOfStream()) {
                        inputStreamEnded = true;
                    } else {
                        // The offset is copied from the format most recently read into
                        // formatHolder.
                        inputBuffer.subsampleOffsetUs = formatHolder.format.subsampleOffsetUs;
                        inputBuffer.flip();
                    }

                    SubtitleTrack track = playerController.getSubtitleTrack();

                    if (track != null) {
                        basePath = track.getUrl();
                        if (basePath != null) {
                            // Keeps everything before the last slash: "a/b/en.vtt" gives "a/b". A
                            // URL with no slash gives "".
                            int slashIndex = basePath.lastIndexOf("/");
                            basePath = slashIndex >= 0 ? basePath.substring(0, slashIndex) : "";
                        }
                    }
                }
                // The flag is true only when the buffer was actually filled. For other read
                // results the buffer is still handed back to the helper, with basePath "".
                parserHelper.enqueueInputBuffer(inputBuffer, basePath != null ? basePath : "", result == C.RESULT_BUFFER_READ);
            }
            parserHelper.updatePlayerPosition(positionUs);
        }
    }

    @Override
    public boolean isEnded() {
        return true;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onStyleChange(SubtitlesStyle newStyle) {
        if (view != null) {
            view.onStyleChange(newStyle);
        }
    }

    @Override
    public void onComponentViewsChanged(@NonNull PlayerController controller) {
        // Looks up the view by the same id as SUBTITLES_VIEW_ID; a null or replacement view is
        // handled by setView.
        SubtitlesView view = (SubtitlesView) controller.getComponentView(R.id.presto_branovex_subtitles_view);
        setView(view);
    }

    @Override
    public Collection<Pair<Integer, View>> scanComponentViews(@NonNull ViewGroup container) {
        // Delegates to ViewScanner with the subtitles view id and class, so views with that id can
        // be found inside the container.
        return ViewScanner.scanComponentView(container, R.id.presto_branovex_subtitles_view, SubtitlesView.class);
    }


}
