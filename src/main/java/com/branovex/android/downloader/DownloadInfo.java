/*
 * Persists which tracks were downloaded for a manifest as a JSON file named download.info in the
 * manifest's directory, and reads that file back for playback. write encodes audio and subtitle
 * tracks as composite group/track indices through TrackIndexConverter, stores video indices as
 * given, and serialises side-loaded subtitle tracks as objects tagged with type 2. load reverses
 * this, parsing each key separately so that one bad key leaves only its own list null. The audio
 * and subtitle getters decode the composite indices into TrackIndexOverride lists on each call.
 */
package com.branovex.android.downloader;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.player.TrackIndexOverride;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.Track;
import com.branovex.utils.IOUtils;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadInfo {
    private static final String TAG = "ContentValues";
    private static final String AUDIO_TRACKS_KEY = "audioTracks";
    private static final String VIDEO_TRACKS_KEY = "videoTracks";
    private static final String TEXT_TRACKS_KEY = "textTracks";
    private static final String SIDELOADED_TRACKS_KEY = "sideloadedTracks";
    private static final String KEY_SUBTITLE_URL = "SUBTITLE_URL";
    private static final String KEY_SUBTITLE_LANGUAGE = "SUBTITLE_LANGUAGE";
    private static final String KEY_SUBTITLE_NAME = "SUBTITLE_NAME";
    private static final String KEY_SUBTITLE_MIME = "SUBTITLE_MIME";
    /**
     * This is the type tag stored with each side-loaded entry. write uses 2 for subtitles, and
     * readSideloadedArray accepts only that value.
     */
    private static final String KEY_SIDELOADED_TRACK_TYPE = "type";
    /**
     * Both load and write place this file in the parent directory of the manifest.
     */
    static final String FILE_NAME = "download.info";

    /**
     * These are video indices exactly as passed to write, not composite ones. The field is null
     * when no info file was read or the key failed to parse.
     */
    @Nullable
    public final int[] videoTracks;
    /**
     * Holds composite indices as produced by toCompositeIndexArray. Null means the data was absent
     * or unreadable, while an empty array means the file held an empty list.
     */
    @Nullable
    private final int[] audioTracks;
    @Nullable
    private final int[] subtitleTracks;
    /**
     * Only SubtitleTrack entries survive a write/load round trip.
     */
    @Nullable
    private final List<Track> sideloadedTracks;


    private DownloadInfo(@Nullable int[] videoTracks, @Nullable int[] audioTracks, @Nullable int[] subtitleTracks, @Nullable List<Track> sideloadedTracks) {
        this.videoTracks = videoTracks;
        this.audioTracks = audioTracks;
        this.subtitleTracks = subtitleTracks;
        this.sideloadedTracks = sideloadedTracks;
    }

    /**
     * Builds a new list on every call and returns null when no audio data was loaded.
     */
    @Nullable
    public List<TrackIndexOverride> getAudioTracks() {
        return fromCompositeIndexArray(audioTracks);
    }

    @Nullable
    public List<TrackIndexOverride> getSubtitleTracks() {
        return fromCompositeIndexArray(subtitleTracks);
    }

    /**
     * Returns the stored list itself. When it was read from an empty JSON array, it is
     * Collections.emptyList, which cannot be modified.
     */
    @Nullable
    public List<Track> getSideloadedTracks() {
        return sideloadedTracks;
    }

    /**
     * If the {@code manifestPath} points to a local file and there is a file called "{@link #FILE_NAME}"
     * next to it it's contents will be parsed and returned, otherwise a new instance with empty
     * content will be returned.
     *
     * @param manifestPath the path to the Manifest file
     * @return the {@link DownloadInfo} object containing the data
     */
    public @NonNull
    static DownloadInfo load(String manifestPath) {
        // A null or empty path yields an instance with every field null, as do the URI checks
        // below.
        if (manifestPath == null || manifestPath.isEmpty()) {
            return new DownloadInfo(null, null, null, null);
        }

        Uri manifestUri;
        try {
            // Any exception from a malformed string falls back to empty info instead of
            // propagating.
            manifestUri = Uri.parse(manifestPath);
        } catch (Exception e) {
            return new DownloadInfo(null, null, null, null);
        }
        // Only local file URIs, meaning those with no scheme or the file scheme, can have an info
        // file beside them; any other URI gets empty info. For example, /data/x/manifest.mpd is
        // accepted and maps to /data/x/download.info.
        if (!Util.isLocalFileUri(manifestUri)) {
            return new DownloadInfo(null, null, null, null);
        }

        final File fileInfo = new File(new File(manifestUri.getPath()).getParentFile(), FILE_NAME);
        JSONObject content = null;
        int[] playbackVideoTracks = null;
        int[] playbackAudioTracks = null;
        int[] playbackTextTracks = null;
        List<Track> playbackSideloadedTracks = null;
        // A missing file is not an error: all four lists simply stay null.
        if (fileInfo.exists()) {
            BufferedInputStream inputStream = null;
            try {
                inputStream = new BufferedInputStream(new FileInputStream(fileInfo));
                content = new JSONObject(IOUtils.toString(inputStream));
            } catch (Exception e) {
                Log.e(TAG, "Unable to parse download.info: " + e.getMessage());
            } finally {
                IOUtils.closeQuietly(inputStream);
            }
            if (content != null) {
                // Each key is read in its own try block. A missing or malformed key nulls only
                // that one list, and the others still load.
                try {
                    playbackVideoTracks = readJSONIntArray(content.getJSONArray(VIDEO_TRACKS_KEY));
                } catch (Exception e) {
                    Log.w(TAG, "Unable to parse download.info video tracks: " + e.getMessage());
                }

                try {
                    playbackAudioTracks = readJSONIntArray(content.getJSONArray(AUDIO_TRACKS_KEY));
                } catch (Exception e) {
                    Log.w(TAG, "Unable to parse download.info audio tracks: " + e.getMessage());
                }

                try {
                    playbackTextTracks = readJSONIntArray(content.getJSONArray(TEXT_TRACKS_KEY));
                } catch (Exception e) {
                    Log.w(TAG, "Unable to parse download.info text tracks: " + e.getMessage());
                }

                try {
                    playbackSideloadedTracks = readSideloadedArray(content.getJSONArray(SIDELOADED_TRACKS_KEY));
                } catch (Exception e) {
                    Log.w(TAG, "Unable to parse download.info sideloaded tracks: " + e.getMessage());
                }
            }

        }
        return new DownloadInfo(playbackVideoTracks, playbackAudioTracks, playbackTextTracks, playbackSideloadedTracks);

    }


    /**
     * Stores a JSON file call "{@link #FILE_NAME}" next to the file identified by {@code manifestPath}.
     *
     * @param manifestPath      the path to the Manifest file
     * @param downloadedTracks  information about the downloaded tracks
     * @param audioTracks       information about the downloaded audio tracks
     * @param subtitleTracks    information about the downloaded subtitle tracks
     * @param sideloadedTracks  information about the downloaded additional side-loaded subtitles
     * @throws IOException when the output files couldn't be written
     */
    public static void write(String manifestPath, int[] downloadedTracks, Track[] audioTracks, Track[] subtitleTracks, Track[] sideloadedTracks) throws IOException {
        JSONObject obj = new JSONObject();
        BufferedWriter fileWriter = null;
        try {

            obj.put(VIDEO_TRACKS_KEY, toJSONArray(downloadedTracks));
            // toCompositeIndexArray returns null for a null array, and the int[] overload writes
            // that as an empty JSON array. load therefore reads it back as an empty array, not
            // null.
            obj.put(AUDIO_TRACKS_KEY, toJSONArray(toCompositeIndexArray(audioTracks)));
            obj.put(TEXT_TRACKS_KEY, toJSONArray(toCompositeIndexArray(subtitleTracks)));
            obj.put(SIDELOADED_TRACKS_KEY, toJSONArray(sideloadedTracks));
            // Here manifestPath is used directly as a filesystem path rather than parsed as a URI,
            // so a plain path is needed for the file to land beside the manifest.
            final File fileInfo = new File(new File(manifestPath).getParentFile(), FILE_NAME);
            // FileWriter replaces the contents of any existing info file.
            fileWriter = new BufferedWriter(new FileWriter(fileInfo));
            fileWriter.write(obj.toString());
        } catch (JSONException e) {
            throw new IOException("Error while writing Manifest meta-data: " + e.getMessage());
        } finally {
            IOUtils.closeQuietly(fileWriter);
        }
    }

    /**
     * Serialises only SubtitleTrack instances. Null entries and other Track types are dropped, so
     * load will not return them.
     */
    private static JSONArray toJSONArray(Track[] sideloadedTracks) {
        final JSONArray arr = new JSONArray();
        if (sideloadedTracks != null) {
            // A single try covers the whole loop, so a JSONException stops at that track, and the
            // array keeps the entries added before it.
            try {
                for (Track t : sideloadedTracks) {
                    if (t != null) {
                        JSONObject o = new JSONObject();
                        if (t instanceof SubtitleTrack) {
                            final SubtitleTrack subtitleTrack = (SubtitleTrack) t;
                            o.put(KEY_SUBTITLE_URL, subtitleTrack.getUrl());
                            o.put(KEY_SUBTITLE_MIME, subtitleTrack.getMimeType());
                            o.put(KEY_SUBTITLE_LANGUAGE, subtitleTrack.getLanguage());
                            o.put(KEY_SUBTITLE_NAME, subtitleTrack.getName());
                            // subtitle track type
                            o.put(KEY_SIDELOADED_TRACK_TYPE, 2);
                            arr.put(o);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arr;
    }

    private static JSONArray toJSONArray(int[] tracks) {
        final JSONArray arr = new JSONArray();
        // Null and empty input both produce an empty JSON array.
        if (tracks != null && tracks.length > 0) {
            for (int t : tracks) {
                arr.put(t);
            }
        }
        return arr;
    }

    /**
     * This is the inverse of the int[] toJSONArray: a null or empty JSON array gives a zero-length
     * int[]. An element that cannot be read as an int throws, and load catches that and leaves the
     * list null.
     */
    private static int[] readJSONIntArray(JSONArray arr) throws JSONException {
        if (arr != null && arr.length() != 0) {
            final int[] r = new int[arr.length()];
            for (int i = 0; i < r.length; i++) {
                r[i] = arr.getInt(i);
            }
            return r;
        }
        return new int[0];
    }

    /**
     * Each entry is parsed on its own. A malformed object, a missing key or an unknown type is
     * logged and skipped, so the result can be shorter than the JSON array.
     */
    private static List<Track> readSideloadedArray(JSONArray arr) {
        if (arr != null && arr.length() != 0) {
            final List<Track> ret = new ArrayList<Track>(arr.length());
            for (int i = 0; i < arr.length(); i++) {
                Track t = null;
                try {
                    JSONObject o = arr.getJSONObject(i);
                    int type = o.getInt(KEY_SIDELOADED_TRACK_TYPE);
                    final int TRACK_TYPE_SUBTITLE = 2;
                    switch (type) {
                        case TRACK_TYPE_SUBTITLE:
                            final SubtitleTrack subtitleTrack = new SubtitleTrack();
                            subtitleTrack.setUrl(o.getString(KEY_SUBTITLE_URL));
                            subtitleTrack.setLanguage(o.getString(KEY_SUBTITLE_LANGUAGE));
                            subtitleTrack.setName(o.getString(KEY_SUBTITLE_NAME));
                            subtitleTrack.setMimeType(o.getString(KEY_SUBTITLE_MIME));
                            t = subtitleTrack;
                            break;
                        default:
                            Log.e(TAG, "Unsupported track type: " + type);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Exception while reading sideloaded track.");
                    e.printStackTrace();
                } finally {
                    // t is assigned only after every field is set, so a failure part way through
                    // adds nothing.
                    if (t != null) {
                        ret.add(t);
                    }
                }
            }
            return ret;
        }
        // Unlike the list built above, this empty list cannot be modified.
        return Collections.emptyList();
    }

    @Nullable
    private List<TrackIndexOverride> fromCompositeIndexArray(@Nullable int[] trackArray) {
        List<TrackIndexOverride> tracks = null;
        // For example, track 2 in group 1 is stored as 0x2F001. The converter strips the 0xF000
        // marker, then reads group 1 from the low 16 bits and track 2 from the high 16 bits.
        if (trackArray != null) {
            tracks = new ArrayList<TrackIndexOverride>();
            for (int index : trackArray) {
                int track = TrackIndexConverter.toTrackFromCompositeIndex(index);
                int group = TrackIndexConverter.toTrackGroupFromCompositeIndex(index);

                // Without the marker bits, both parts decode to -1, and the raw value is passed as
                // the group with track 0; for example, 3 becomes (3, 0).
                boolean isSingleTrack = track == -1 && group == -1;
                if (isSingleTrack) {
                    tracks.add(new TrackIndexOverride(index, 0));
                } else {
                    tracks.add(new TrackIndexOverride(group, track));
                }
            }
        }
        return tracks;
    }

    @Nullable
    private static int[] toCompositeIndexArray(@Nullable Track[] tracks) {
        int[] trackArray = null;

        if (tracks != null) {
            // Non-null tracks are counted first so the array is sized exactly. Because nulls are
            // skipped, positions in the result need not match positions in tracks.
            int count = 0;
            for (Track t : tracks) {
                if (t != null) {
                    count++;
                }
            }
            trackArray = new int[count];
            int j = 0;
            for (int i = 0; i < tracks.length; i++) {
                if (tracks[i] != null) {
                    // Each entry packs the track's original group and track index into one int.
                    trackArray[j++] = TrackIndexConverter.toCompositeIndex(tracks[i].getOriginalGroupIndex(), tracks[i].getOriginalTrackIndex());
                }
            }
        }
        return trackArray;
    }

}
