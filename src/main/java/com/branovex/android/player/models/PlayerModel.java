/*
 * Collects the video, audio, subtitle and thumbnail tracks found for the content and records which
 * video quality is playing. Each add method stamps the track with its index before storing it. The
 * list getters return read-only views over the same lists, so later adds show through them.
 * videoTrackChanged looks up an incoming ExoPlayer Format among all video qualities and records
 * the match as current, while setVideoTrackQuality sets it directly. Equality and hashing look
 * only at the video, audio and subtitle lists.
 */
package com.branovex.android.player.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.utils.Log;
import com.google.android.exoplayer2.Format;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PlayerModel {

    private static final String TAG = "PlayerModel";

    /**
     * The list of video tracks
     */
    @NonNull
    private final List<VideoTrack> videoTracks = new ArrayList<>();

    /**
     * The list of audio tracks
     */
    @NonNull
    private final List<AudioTrack> audioTracks = new ArrayList<>();

    /**
     * The list of subtitle tracks
     */
    @NonNull
    private final List<SubtitleTrack> subtitleTracks = new ArrayList<>();


    @NonNull
    private final List<ThumbnailDataTrack> thumbnailDataTracks = new ArrayList<>();

    /**
     * The current track video track quality
     */
    @Nullable
    private VideoTrackQuality currentVideoQuality;

    public void addVideoTrack(@NonNull VideoTrack videoTrack) {
        // The index is the list size before adding, so the first video track gets 0, the next 1,
        // and so on.
        videoTrack.setTrackIndex(videoTracks.size());
        videoTracks.add(videoTrack);
    }

    public void addAudioTrack(@NonNull AudioTrack audioTrack) {
        // Audio indices count per renderer type, not per list position: adding Audio, DtsAudio and
        // Audio in that order assigns 0, 0 and 1. The type comes from each track's codecs at the
        // time of the add.
        int idx = 0;
        for (AudioTrack t : audioTracks) {
            if (t.getType() == audioTrack.getType()) {
                idx++;
            }
        }
        audioTrack.setTrackIndex(idx);
        audioTracks.add(audioTrack);
    }

    public void addAudioTrack(@NonNull AudioTrack audioTrack, int originalGroupIndex, int originalTrackIndex,
                              int originalRenderer) {
        // The original group and track indices are set before delegating, so the stored track
        // already carries them.
        audioTrack.setOriginalGroupIndex(originalGroupIndex);
        audioTrack.setOriginalTrackIndex(originalTrackIndex);
        addAudioTrack(audioTrack);
    }

    public void addSubtitleTrack(@NonNull SubtitleTrack subtitleTrack) {
        // Uses the same position-based indexing as video tracks.
        subtitleTrack.setTrackIndex(subtitleTracks.size());
        subtitleTracks.add(subtitleTrack);
    }

    public void addSubtitleTrack(@NonNull SubtitleTrack subtitleTrack, int originalGroupIndex, int originalTrackIndex,
                                 int originalRenderer) {
        subtitleTrack.setOriginalGroupIndex(originalGroupIndex);
        subtitleTrack.setOriginalTrackIndex(originalTrackIndex);
        addSubtitleTrack(subtitleTrack);
    }

    public void addThumbnailTrack(@NonNull ThumbnailDataTrack thumbnailDataTrack) {
        // Thumbnail tracks get no index and are stored as given.
        this.thumbnailDataTracks.add(thumbnailDataTrack);
    }

    @NonNull
    public List<ThumbnailDataTrack> getThumbnailDataTracks() {
        // This is a read-only view: it reflects later adds, but calling a mutating method on it
        // throws UnsupportedOperationException.
        return Collections.unmodifiableList(thumbnailDataTracks);
    }

    public List<VideoTrack> getVideoTracks() {
        return Collections.unmodifiableList(videoTracks);
    }

    public List<AudioTrack> getAudioTracks() {
        return Collections.unmodifiableList(audioTracks);
    }

    public List<SubtitleTrack> getSubtitleTracks() {
        return Collections.unmodifiableList(subtitleTracks);
    }

    @NonNull
    public List<SubtitleTrack> getSideloadedSubtitleTracks() {
        // Unlike the other getters this returns a snapshot, so subtitles added later do not appear
        // in it.
        ArrayList<SubtitleTrack> subs = new ArrayList<>();
        for (SubtitleTrack s : subtitleTracks) {
            if (s.getSideloaded()) {
                subs.add(s);
            }
        }
        return Collections.unmodifiableList(subs);
    }

    @Nullable
    public SubtitleTrack getSubtitleTrack(int trackIndex) {
        // Out-of-range indices, negatives included, log a warning and return null instead of
        // throwing.
        if (trackIndex >= 0 && trackIndex < subtitleTracks.size()) {
            return subtitleTracks.get(trackIndex);
        } else {
            Log.w(TAG, "Requested unknown subtitle track with index " + trackIndex);
            return null;
        }
    }

    @Nullable
    public AudioTrack getAudioTrack(int trackIndex) {
        // Looks up by position in the single audio list, counting tracks of every renderer type.
        if (trackIndex >= 0 && trackIndex < audioTracks.size()) {
            return audioTracks.get(trackIndex);
        } else {
            Log.w(TAG, "Requested unknown audio track with index " + trackIndex);
            return null;
        }
    }

    @Nullable
    public VideoTrack getVideoTrack(int trackIndex) {
        if (trackIndex >= 0 && trackIndex < videoTracks.size()) {
            return videoTracks.get(trackIndex);
        } else {
            Log.w(TAG, "Requested unknown video track with index " + trackIndex);
        }

        return null;
    }

    @Nullable
    public VideoTrackQuality getCurrentVideoQuality() {
        return currentVideoQuality;
    }

    @Nullable
    public VideoTrackQuality videoTrackChanged(Format format) {
        // Scans tracks and their qualities in insertion order and takes the first quality whose
        // matchesFormat accepts the format, so if two qualities match, the one from the earlier
        // track wins.
        for (VideoTrack t : videoTracks) {

            for (VideoTrackQuality q : t.getQualities()) {
                if (q.matchesFormat(format)) {
                    currentVideoQuality = q;
                    return q;
                }
            }
        }

        // If nothing matches, the current quality is cleared rather than left at its previous
        // value.
        currentVideoQuality = null;
        Log.w(TAG, "Video track change triggered, but no track matches the given format!");
        return null;
    }

    public void setVideoTrackQuality(@Nullable VideoTrackQuality videoTrackQuality) {
        currentVideoQuality = videoTrackQuality;
    }

    @Override
    public int hashCode() {
        // Thumbnails and the current quality are left out, the same fields equals ignores.
        int result = 0;
        result = 31 * result + videoTracks.hashCode();
        result = 31 * result + audioTracks.hashCode();
        result = 31 * result + subtitleTracks.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        PlayerModel m = (PlayerModel) obj;

        // Tracks are compared pairwise in list order with their own equals, so the same tracks
        // added in a different order make two models unequal.
        VideoTrack[] video1 = videoTracks.toArray(new VideoTrack[videoTracks.size()]);
        VideoTrack[] video2 = m.videoTracks.toArray(new VideoTrack[m.videoTracks.size()]);
        if (!Arrays.equals(video1, video2)) {
            return false;
        }

        AudioTrack[] audio1 = audioTracks.toArray(new AudioTrack[audioTracks.size()]);
        AudioTrack[] audio2 = m.audioTracks.toArray(new AudioTrack[m.audioTracks.size()]);
        if(!Arrays.equals(audio1, audio2)) {
            return false;
        }

        SubtitleTrack[] subs1 = subtitleTracks.toArray(new SubtitleTrack[subtitleTracks.size()]);
        SubtitleTrack[] subs2 = m.subtitleTracks.toArray(new SubtitleTrack[m.subtitleTracks.size()]);

        return Arrays.equals(subs1, subs2);
    }
}
