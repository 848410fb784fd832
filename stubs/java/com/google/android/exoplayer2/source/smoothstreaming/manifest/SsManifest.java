package com.google.android.exoplayer2.source.smoothstreaming.manifest;

import android.net.Uri;

import com.google.android.exoplayer2.Format;

import java.util.List;
import java.util.UUID;

/** Stand-in for ExoPlayer 2.8's SsManifest (not served): a parsed Smooth Streaming manifest. */
public final class SsManifest {
    public final boolean isLive;
    public final long durationUs;
    public final ProtectionElement protectionElement;
    public final StreamElement[] streamElements;

    SsManifest(boolean isLive, long durationUs, ProtectionElement protectionElement, StreamElement[] streamElements) {
        this.isLive = isLive;
        this.durationUs = durationUs;
        this.protectionElement = protectionElement;
        this.streamElements = streamElements;
    }

    /** The DRM system and its header. */
    public static final class ProtectionElement {
        public final UUID uuid;
        public final byte[] data;

        ProtectionElement(UUID uuid, byte[] data) {
            this.uuid = uuid;
            this.data = data;
        }
    }

    /** One stream (StreamIndex): its type, qualities and chunk start times. */
    public static final class StreamElement {
        public final Format[] formats;
        private final String baseUri;
        private final String chunkTemplate;
        private final List<Long> chunkStartTimes;

        StreamElement(String baseUri, String chunkTemplate, Format[] formats, List<Long> chunkStartTimes) {
            this.baseUri = baseUri;
            this.chunkTemplate = chunkTemplate;
            this.formats = formats;
            this.chunkStartTimes = chunkStartTimes;
        }

        public Uri buildRequestUri(int track, int chunkIndex) {
            // An empty start-time list gives 0 for the start time in this stub, while ExoPlayer's
            // StreamElement always reads the list at chunkIndex and fails its state check when
            // that index is out of range.
            String chunkUrl = chunkTemplate.replace("{bitrate}", Integer.toString(formats[track].bitrate))
                    .replace("{Bitrate}", Integer.toString(formats[track].bitrate))
                    .replace("{start time}", chunkStartTimes.isEmpty() ? "0" : chunkStartTimes.get(chunkIndex).toString())
                    .replace("{start_time}", chunkStartTimes.isEmpty() ? "0" : chunkStartTimes.get(chunkIndex).toString());
            return Uri.parse(java.net.URI.create(baseUri).resolve(chunkUrl).toString());
        }
    }
}
