/*
 * Relays ExoPlayer media source events to the SDK. Load started, canceled, completed and failed
 * events, and upstream discards, become the matching fire calls on the controller's player
 * listeners. Downstream format changes go to the controller's audio or video format handlers
 * instead. Each forwarded load or discard event first turns ExoPlayer's track type into an SDK
 * source id through convertTrackTypeToSourceId. For a muxed track, deriveVideoFormat rebuilds the
 * format so that only its video codecs reach the video handler, and the media period lifecycle
 * callbacks do nothing.
 */
package com.branovex.android.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.SdkConsts;
import com.branovex.android.network.ConnectivityRegainedException;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.util.MimeTypes;

import java.io.IOException;

/**
 * Forwards SampleSource events from ExoPlayer to the Player listeners.
 */
class ChunkSampleSourceListener implements MediaSourceEventListener {

    @NonNull
    private final PlayerController playerController;

    ChunkSampleSourceListener(@NonNull final PlayerController controller) {
        this.playerController = controller;
    }

    /**
     * Maps ExoPlayer track types to the SDK source ids expected by the listener fire methods;
     * track type 4 maps to SdkConsts.OTHER.
     */
    private int convertTrackTypeToSourceId(int trackType) {
        switch (trackType) {
            case C.TRACK_TYPE_AUDIO:
                return SdkConsts.AUDIO; // sample source enum
            case C.TRACK_TYPE_VIDEO:
                return SdkConsts.VIDEO; // sample source enum
            case C.TRACK_TYPE_TEXT:
                return SdkConsts.TEXT; // sample source enum
            case 4:
                return SdkConsts.OTHER; // custom
        }
        // Any other track type, including C.TRACK_TYPE_DEFAULT used for muxed streams, yields -1,
        // which the fire methods receive unchanged.
        return -1;
    }

    /**
     * Builds a video-only sample format from a muxed format. It keeps the id, bitrate, input size,
     * dimensions, frame rate, initialization data and DRM data, but filters the codecs string down
     * to video codecs and derives the MIME type from them.
     */
    @NonNull
    private Format deriveVideoFormat(@NonNull final Format format) {

        String videoCodecs = null;
        if (format.codecs != null) {
            // Splits on commas with any surrounding whitespace and also matches trailing
            // whitespace, so "avc1.4d401f , mp4a.40.2 " yields "avc1.4d401f" and "mp4a.40.2",
            // because split drops the trailing empty piece.
            final String[] split = format.codecs.split("(\\s*,\\s*)|(\\s*$)");
            final StringBuilder sb = new StringBuilder();
            for (final String codec : split) {
                // Only codecs that ExoPlayer classifies as video are kept, joined back with plain
                // commas; the example above gives "avc1.4d401f".
                if (MimeTypes.getTrackTypeOfCodec(codec) == C.TRACK_TYPE_VIDEO) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(codec);
                }
            }
            // Empty when no codec is a video codec; videoCodecs stays null only when the format
            // had no codecs string at all.
            videoCodecs = sb.toString();
        }
        return Format.createVideoSampleFormat(format.id,
            MimeTypes.getMediaMimeType(videoCodecs), videoCodecs, format.bitrate,
            format.maxInputSize, format.width, format.height,
            format.frameRate, format.initializationData, format.drmInitData);
    }

    /**
     * Started loads carry no byte count or timing, so only the request, source id, selection data,
     * media time range and attempt counters are forwarded.
     */
    @Override
    public void onLoadStarted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        this.playerController.getPlayerListeners()
                .fireDownloadStarted(loadEventInfo.dataSpec, this.convertTrackTypeToSourceId(mediaLoadData.trackType),
                        mediaLoadData.dataType,
                        mediaLoadData.trackSelectionReason, mediaLoadData.trackFormat,
                        mediaLoadData.mediaStartTimeMs, mediaLoadData.mediaEndTimeMs, loadEventInfo.currentAttempt,
                        loadEventInfo.maxAttempts);

    }

    /**
     * Canceled, completed and error events share one argument order: request, source id, data
     * type, bytes loaded, selection reason, format, media time range, elapsed and load durations,
     * then the attempt counters.
     */
    @Override
    public void onLoadCanceled(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        this.playerController.getPlayerListeners()
                .fireDownloadCanceled(loadEventInfo.dataSpec, this.convertTrackTypeToSourceId(mediaLoadData.trackType),
                        mediaLoadData.dataType, loadEventInfo.bytesLoaded,
                        mediaLoadData.trackSelectionReason, mediaLoadData.trackFormat,
                        mediaLoadData.mediaStartTimeMs, mediaLoadData.mediaEndTimeMs,
                        loadEventInfo.elapsedRealtimeMs, loadEventInfo.loadDurationMs,
                        loadEventInfo.currentAttempt, loadEventInfo.maxAttempts);
    }

    @Override
    public void onLoadCompleted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        this.playerController.getPlayerListeners()
                .fireDownloadCompleted(loadEventInfo.dataSpec, this.convertTrackTypeToSourceId(mediaLoadData.trackType),
                        mediaLoadData.dataType, loadEventInfo.bytesLoaded,
                        mediaLoadData.trackSelectionReason, mediaLoadData.trackFormat,
                        mediaLoadData.mediaStartTimeMs, mediaLoadData.mediaEndTimeMs,
                        loadEventInfo.elapsedRealtimeMs, loadEventInfo.loadDurationMs,
                        loadEventInfo.currentAttempt, loadEventInfo.maxAttempts);
    }

    @Override
    public void onLoadError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        // A ConnectivityRegainedException produces no download error event; wasCanceled and the
        // error itself are never forwarded.
        if (error instanceof ConnectivityRegainedException) {
            return; // do not fire download error
        }

        this.playerController.getPlayerListeners()
                .fireDownloadError(loadEventInfo.dataSpec, this.convertTrackTypeToSourceId(mediaLoadData.trackType),
                        mediaLoadData.dataType, loadEventInfo.bytesLoaded,
                        mediaLoadData.trackSelectionReason, mediaLoadData.trackFormat,
                        mediaLoadData.mediaStartTimeMs, mediaLoadData.mediaEndTimeMs,
                        loadEventInfo.elapsedRealtimeMs, loadEventInfo.loadDurationMs,
                        loadEventInfo.currentAttempt, loadEventInfo.maxAttempts);
    }

    /**
     * Only audio, video and muxed tracks reach the controller, so text and other track types leave
     * its format state untouched.
     */
    @Override
    public void onDownstreamFormatChanged(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
        switch (mediaLoadData.trackType) {
            // The null check guards deriveVideoFormat, which reads the format's fields; the audio
            // and video cases pass trackFormat through without such a check.
            case C.TRACK_TYPE_DEFAULT:
                // Muxed track: keep only the video codecs of the format
                if (mediaLoadData.trackFormat != null) {
                    this.playerController.videoFormatChange(this.deriveVideoFormat(mediaLoadData.trackFormat),
                        mediaLoadData.trackSelectionReason, mediaLoadData.mediaStartTimeMs);
                }
                break;
            case C.TRACK_TYPE_AUDIO:
                this.playerController.audioFormatChange(mediaLoadData.trackFormat,
                    mediaLoadData.trackSelectionReason, mediaLoadData.mediaStartTimeMs);
                break;
            case C.TRACK_TYPE_VIDEO:
                this.playerController.videoFormatChange(mediaLoadData.trackFormat,
                    mediaLoadData.trackSelectionReason, mediaLoadData.mediaStartTimeMs);
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same source id mapping and the same -1 fallback as the load events.
     */
    @Override
    public void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
        this.playerController.getPlayerListeners()
                .fireUpstreamDiscarded(this.convertTrackTypeToSourceId(mediaLoadData.trackType),
                        mediaLoadData.mediaStartTimeMs, mediaLoadData.mediaEndTimeMs);
    }

    @Override
    public void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
    }

    @Override
    public void onMediaPeriodReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
    }

    @Override
    public void onReadingStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
    }

}
