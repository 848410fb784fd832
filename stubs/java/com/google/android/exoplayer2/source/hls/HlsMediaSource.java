package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.ManifestSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.RetryCounter;
import com.google.android.exoplayer2.util.MimeTypes;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for ExoPlayer 2.8's HlsMediaSource (not served): reads the master playlist (variants,
 * audio and subtitle renditions) and the length of the first media playlist (its #EXTINF sum;
 * live while it has no #EXT-X-ENDLIST).
 */
public final class HlsMediaSource extends ManifestSource<HlsManifest> {
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    public HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory, RetryCounter retryCounter,
                          long livePresentationDelayMs, Handler eventHandler, MediaSourceEventListener eventListener) {
        super(manifestUri, dataSourceFactory, retryCounter, livePresentationDelayMs, eventHandler, eventListener);
    }

    @Override
    protected HlsManifest parse(Uri uri, InputStream inputStream) throws IOException {
        List<String> lines = readLines(inputStream);
        List<HlsMasterPlaylist.HlsUrl> variants = new ArrayList<>();
        List<HlsMasterPlaylist.HlsUrl> audios = new ArrayList<>();
        List<HlsMasterPlaylist.HlsUrl> subtitles = new ArrayList<>();
        String mediaPlaylist = null;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (line.startsWith("#EXT-X-STREAM-INF:") && i + 1 < lines.size()) {
                String codecs = attribute(line, "CODECS");
                String resolution = attribute(line, "RESOLUTION");
                String rate = attribute(line, "FRAME-RATE");
                int width = resolution == null ? Format.NO_VALUE : Integer.parseInt(resolution.split("x")[0]);
                int height = resolution == null ? Format.NO_VALUE : Integer.parseInt(resolution.split("x")[1]);
                String url = lines.get(++i);
                variants.add(new HlsMasterPlaylist.HlsUrl(url, new Format(Integer.toString(variants.size()), null,
                        "application/x-mpegURL", MimeTypes.getVideoMediaMimeType(codecs), codecs,
                        Integer.parseInt(attribute(line, "BANDWIDTH")), Format.NO_VALUE, width, height,
                        rate == null ? Format.NO_VALUE : Float.parseFloat(rate), Format.NO_VALUE, Format.NO_VALUE,
                        Format.NO_VALUE, 0, null, Format.NO_VALUE, Format.OFFSET_SAMPLE_RELATIVE, null, null, null)));
                mediaPlaylist = mediaPlaylist == null ? url : mediaPlaylist;
            } else if (line.startsWith("#EXT-X-MEDIA:")) {
                // Only SUBTITLES renditions and AUDIO renditions that have a URI are kept, so
                // CLOSED-CAPTIONS entries are dropped, whereas ExoPlayer's playlist parser turns
                // them into muxed caption formats of the variants.
                String type = attribute(line, "TYPE");
                boolean subtitle = "SUBTITLES".equals(type);
                Format format = new Format(attribute(line, "GROUP-ID") + ":" + attribute(line, "NAME"),
                        attribute(line, "NAME"), "application/x-mpegURL", subtitle ? MimeTypes.TEXT_VTT : null, null,
                        Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE,
                        Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE,
                        "YES".equals(attribute(line, "DEFAULT")) ? Format.SELECTION_FLAG_DEFAULT : 0,
                        attribute(line, "LANGUAGE"), Format.NO_VALUE, Format.OFFSET_SAMPLE_RELATIVE, null, null, null);
                HlsMasterPlaylist.HlsUrl rendition = new HlsMasterPlaylist.HlsUrl(attribute(line, "URI"), format);
                if (subtitle) {
                    subtitles.add(rendition);
                } else if ("AUDIO".equals(type) && rendition.url != null) {
                    audios.add(rendition);
                }
            }
        }
        // A media playlist given directly yields no variants, so its own lines give the length and
        // no variant track group is made below, whereas ExoPlayer wraps such a playlist as a
        // master playlist of one variant.
        if (variants.isEmpty()) {
            return newManifest(uri, variants, audios, subtitles, lines);
        }
        DataSource dataSource = getDataSourceFactory().createDataSource();
        Uri mediaUri = Uri.parse(java.net.URI.create(uri.toString()).resolve(mediaPlaylist).toString());
        try (InputStream media = new DataSourceInputStream(dataSource, new DataSpec(mediaUri))) {
            return newManifest(uri, variants, audios, subtitles, readLines(media));
        }
    }

    private static HlsManifest newManifest(Uri uri, List<HlsMasterPlaylist.HlsUrl> variants,
                                           List<HlsMasterPlaylist.HlsUrl> audios,
                                           List<HlsMasterPlaylist.HlsUrl> subtitles, List<String> mediaLines) {
        double seconds = 0;
        boolean ended = false;
        for (String line : mediaLines) {
            if (line.startsWith("#EXTINF:")) {
                seconds += Double.parseDouble(line.substring(8).split(",")[0]);
            }
            ended |= line.startsWith("#EXT-X-ENDLIST");
        }
        return new HlsManifest(new HlsMasterPlaylist(uri.toString(), variants, audios, subtitles),
                (long) (seconds * 1000000), !ended);
    }

    private static String attribute(String line, String name) {
        Matcher matcher = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
        while (matcher.find()) {
            if (matcher.group(1).equals(name)) {
                return matcher.group(2).replace("\"", "");
            }
        }
        return null;
    }

    private static List<String> readLines(InputStream inputStream) throws IOException {
        List<String> lines = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        for (String line; (line = reader.readLine()) != null; ) {
            if (!line.trim().isEmpty()) {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    @Override
    protected TrackGroupArray getTrackGroups(HlsManifest manifest) {
        List<TrackGroup> groups = new ArrayList<>();
        List<HlsMasterPlaylist.HlsUrl> variants = manifest.masterPlaylist.variants;
        if (!variants.isEmpty()) {
            Format[] formats = new Format[variants.size()];
            for (int i = 0; i < formats.length; i++) {
                formats[i] = variants.get(i).format;
            }
            groups.add(new TrackGroup(formats));
        }
        for (HlsMasterPlaylist.HlsUrl rendition : manifest.masterPlaylist.audios) {
            groups.add(new TrackGroup(rendition.format));
        }
        for (HlsMasterPlaylist.HlsUrl rendition : manifest.masterPlaylist.subtitles) {
            groups.add(new TrackGroup(rendition.format));
        }
        return new TrackGroupArray(groups.toArray(new TrackGroup[0]));
    }

    @Override
    protected long getDurationUs(HlsManifest manifest) {
        return manifest.durationUs;
    }

    @Override
    protected boolean isDynamic(HlsManifest manifest) {
        return manifest.live;
    }
}
