package com.google.android.exoplayer2.source.smoothstreaming.manifest;

import android.net.Uri;
import android.util.Base64;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.util.MimeTypes;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Stand-in for ExoPlayer 2.8's SsManifestParser (not served): parses SmoothStreamingMedia, StreamIndex, QualityLevel, c and Protection. */
public final class SsManifestParser {

    public SsManifest parse(Uri uri, InputStream inputStream) throws IOException {
        try {
            XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
            xpp.setInput(inputStream, null);
            long timescale = 10000000;
            long duration = 0;
            boolean live = false;
            SsManifest.ProtectionElement protection = null;
            List<SsManifest.StreamElement> streams = new ArrayList<>();
            String type = null;
            String url = null;
            List<Format> formats = null;
            List<Long> starts = null;
            long nextStart = 0;
            for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String name = xpp.getName();
                    if ("SmoothStreamingMedia".equals(name)) {
                        timescale = attribute(xpp, "TimeScale", timescale);
                        duration = attribute(xpp, "Duration", 0);
                        live = "TRUE".equalsIgnoreCase(xpp.getAttributeValue(null, "IsLive"));
                    } else if ("ProtectionHeader".equals(name)) {
                        String systemId = xpp.getAttributeValue(null, "SystemID").replace("{", "").replace("}", "");
                        protection = new SsManifest.ProtectionElement(UUID.fromString(systemId),
                                Base64.decode(xpp.nextText(), Base64.DEFAULT));
                    } else if ("StreamIndex".equals(name)) {
                        type = xpp.getAttributeValue(null, "Type");
                        url = xpp.getAttributeValue(null, "Url");
                        formats = new ArrayList<>();
                        starts = new ArrayList<>();
                        nextStart = 0;
                    } else if ("QualityLevel".equals(name) && formats != null) {
                        formats.add(format(xpp, type, formats.size()));
                    } else if ("c".equals(name) && starts != null) {
                        long start = attribute(xpp, "t", nextStart);
                        long chunkDuration = attribute(xpp, "d", 0);
                        long repeats = attribute(xpp, "r", 1);
                        for (int i = 0; i < repeats; i++) {
                            starts.add(start + i * chunkDuration);
                        }
                        nextStart = start + repeats * chunkDuration;
                    }
                } else if (event == XmlPullParser.END_TAG && "StreamIndex".equals(xpp.getName())) {
                    streams.add(new SsManifest.StreamElement(uri.toString(), url, formats.toArray(new Format[0]),
                            starts));
                    formats = null;
                    starts = null;
                }
            }
            return new SsManifest(live, live || duration == 0 ? C.TIME_UNSET : duration * 1000000 / timescale,
                    protection, streams.toArray(new SsManifest.StreamElement[0]));
        } catch (XmlPullParserException | RuntimeException e) {
            throw new ParserException(e);
        }
    }

    private static Format format(XmlPullParser xpp, String type, int index) {
        String fourCc = xpp.getAttributeValue(null, "FourCC");
        // Only these FourCC codes get a sample MIME type in this stub and any other gives null,
        // while ExoPlayer's parser maps more codes, such as the other AVC and AAC codes and DFXP
        // for TTML.
        String mimeType = fourCc == null ? null : fourCc.equalsIgnoreCase("H264") || fourCc.equalsIgnoreCase("AVC1")
                ? MimeTypes.VIDEO_H264 : fourCc.equalsIgnoreCase("AACL") || fourCc.equalsIgnoreCase("AACH")
                ? MimeTypes.AUDIO_AAC : fourCc.equalsIgnoreCase("TTML") ? MimeTypes.APPLICATION_TTML : null;
        boolean video = "video".equals(type);
        // Every stream that is not video gets the audio MP4 container here, text included, while
        // ExoPlayer's parser gives text streams the application MP4 container.
        return new Format(Integer.toString(index), null, video ? MimeTypes.VIDEO_MP4 : MimeTypes.AUDIO_MP4, mimeType,
                null, (int) attribute(xpp, "Bitrate", Format.NO_VALUE), Format.NO_VALUE,
                (int) attribute(xpp, "MaxWidth", Format.NO_VALUE), (int) attribute(xpp, "MaxHeight", Format.NO_VALUE),
                Format.NO_VALUE, Format.NO_VALUE, (int) attribute(xpp, "Channels", Format.NO_VALUE),
                (int) attribute(xpp, "SamplingRate", Format.NO_VALUE), 0, xpp.getAttributeValue(null, "Language"),
                Format.NO_VALUE, Format.OFFSET_SAMPLE_RELATIVE, null, null, null);
    }

    private static long attribute(XmlPullParser xpp, String name, long defaultValue) {
        String value = xpp.getAttributeValue(null, name);
        return value == null ? defaultValue : Long.parseLong(value);
    }
}
