package com.branovex.sdk.googlecast;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.PlayerModel;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.VideoTrack;
import com.branovex.android.player.models.VideoTrackQuality;

import java.util.Collections;
import java.util.List;

/**
 * Class representing the status of the Cast player
 */
public final class RemotePlayerState {

    private final PlayerModel playerModel;
    private final AudioTrack audioTrack;
    private final SubtitleTrack subtitleTrack;
    private final VideoTrack videoTrack;
    private final VideoTrackQuality quality;

    /**
     * An immutable snapshot taken by getCurrentPlayerState; it does not follow later changes on
     * the receiver.
     */
    RemotePlayerState(PlayerModel playerModel, AudioTrack audioTrack, SubtitleTrack subtitleTrack, VideoTrack videoTrack, VideoTrackQuality quality) {
        this.playerModel = playerModel;
        this.audioTrack = audioTrack;
        this.subtitleTrack = subtitleTrack;
        this.videoTrack = videoTrack;
        this.quality = quality;
    }

    /**
     * Returns all the available audio tracks.
     *
     * @return a list, never {@code null}
     */
    @NonNull
    public List<AudioTrack> getAudioTracks() {
        // Delegates to the model built from the receiver's media info at query time, so the list
        // is empty when no media info was available.
        return playerModel.getAudioTracks();
    }

    /**
     * Returns the current audio track.
     *
     * @return an audio track, could be {@code null}
     */
    @Nullable
    public AudioTrack getAudioTrack() {
        return audioTrack;
    }

    /**
     * Returns all the available video tracks.
     *
     * @return a list that, ideally, should always contain a single object, never {@code null}
     */
    @NonNull
    public List<VideoTrack> getVideoTracks() {
        return playerModel.getVideoTracks();
    }

    /**
     * Returns the current video track.
     *
     * @return a video track, could be {@code null}
     */
    @Nullable
    public VideoTrack getVideoTrack() {
        return videoTrack;
    }

    /**
     * Returns all the available video qualities.
     *
     * @return a list of qualities, empty if there is no video track
     */
    @NonNull
    public List<VideoTrackQuality> getVideoQualities() {
        // Only index 0 is read because getCurrentPlayerState puts every remote video quality into
        // one VideoTrack; the list is empty when there is no video track.
        VideoTrack videoTrack = playerModel.getVideoTrack(0);
        if (videoTrack == null) {
            return Collections.emptyList();
        }
        return videoTrack.getQualities();
    }

    /**
     * Returns the current video quality.
     *
     * @return the video quality, may be {@code null}
     */
    @Nullable
    public VideoTrackQuality getVideoQuality() {
        return quality;
    }

    /**
     * Returns all the available subtitle tracks.
     *
     * @return a list, never {@code null}.
     */
    @NonNull
    public List<SubtitleTrack> getSubtitleTracks() {
        return playerModel.getSubtitleTracks();
    }

    /**
     * Returns the current subtitle track.
     * This can be {@code null} in case no subtitle is selected.
     *
     * @return a subtitle track, may be {@code null}
     */
    @Nullable
    public SubtitleTrack getSubtitleTrack() {
        return subtitleTrack;
    }
}
