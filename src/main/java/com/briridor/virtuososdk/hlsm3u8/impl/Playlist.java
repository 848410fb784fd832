/*
 * Reads an m3u8 document into an ordered list of elements plus a few header values. parse buffers
 * the whole stream as UTF-8 text, then walks it line by line, carrying state from line to line:
 * the #EXT-X-STREAM-INF waiting for its uri, the #EXT-X-KEY in force, the current #EXTINF duration
 * and title, and the tag lines gathered since the last uri. Each uri line turns that state into a
 * variant or a segment Element, and each #EXT-X-MEDIA line becomes a rendition Element at once.
 * encryptionOf turns the parsed key attributes into an EncryptionInfo.
 */
package com.briridor.virtuososdk.hlsm3u8.impl;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An m3u8 document: a master playlist (variants and renditions) or a media playlist (segments).
 */
public class Playlist {

    private final String rawManifest;
    /**
     * Kept in document order, so renditions, variants and segments stay in the order of their
     * lines; parse wraps the list as unmodifiable.
     */
    private final List<Element> elements;
    private final long targetDuration;
    private final String version;
    private final String playlistType;

    private Playlist(String rawManifest, List<Element> elements, long targetDuration, String version, String playlistType) {
        this.rawManifest = rawManifest;
        this.elements = elements;
        this.targetDuration = targetDuration;
        this.version = version;
        this.playlistType = playlistType;
    }

    public List<Element> getElements() {
        return elements;
    }

    /** The document as it was read. */
    public String getRawManifest() {
        return rawManifest;
    }

    /** #EXT-X-TARGETDURATION in seconds, or 0. */
    public long getTargetDuration() {
        return targetDuration;
    }

    /** #EXT-X-VERSION, or null. */
    public String getVersion() {
        return version;
    }

    /** #EXT-X-PLAYLIST-TYPE (VOD, EVENT), or null. */
    public String getPlaylistType() {
        return playlistType;
    }

    /**
     * Reads a playlist. #EXT-X-KEY lines become the encryption of the segments that follow, and
     * #EXT-X-ENDLIST is dropped; other tag lines before a segment stay with it as raw elements.
     */
    public static Playlist parse(InputStream stream) throws IOException, ParseException {
        // The whole stream is read before any line is looked at, so the raw text can be kept for
        // getRawManifest; parse does not close the stream.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = stream.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        String raw = bytes.toString("UTF-8");

        List<Element> elements = new ArrayList<Element>();
        // Holds the tag lines seen since the last uri line and goes to the next element.
        // Afterwards it is replaced by a new list rather than cleared, because that element keeps
        // this very list.
        List<Element> pendingRaw = new ArrayList<Element>();
        PlaylistInfo pendingVariant = null;
        // Unlike duration and title, this is not reset after a segment: a key stays in force until
        // another #EXT-X-KEY replaces it or, with METHOD=NONE, clears it.
        EncryptionInfo encryption = null;
        float duration = 0;
        String title = null;
        long targetDuration = 0;
        String version = null;
        String playlistType = null;
        boolean headerSeen = false;

        // Splits on \n, \r\n and lone \r line ends alike.
        String[] lines = raw.split("\r?\n|\r");
        for (int n = 0; n < lines.length; n++) {
            String line = lines[n].trim();
            if (line.isEmpty()) {
                continue;
            }
            // Blank lines are skipped above, so the first non-blank line must be the header.
            if (!headerSeen) {
                if (!line.startsWith("#EXTM3U")) {
                    throw new ParseException(line, n + 1, "Playlist does not start with #EXTM3U");
                }
                headerSeen = true;
                // The header joins the raw elements of the first variant or segment.
                pendingRaw.add(Element.raw("#EXTM3U", null));
                continue;
            }
            if (line.startsWith("#EXT")) {
                int colon = line.indexOf(':');
                String tag = colon < 0 ? line : line.substring(0, colon);
                String data = colon < 0 ? null : line.substring(colon + 1);
                String value = data == null ? "" : data.trim();
                try {
                    if ("#EXT-X-STREAM-INF".equals(tag)) {
                        // Not kept as a raw element; the whole line waits for the next uri, which
                        // then becomes a variant playlist.
                        pendingVariant = new PlaylistInfo(line);
                        continue;
                    }
                    if ("#EXT-X-MEDIA".equals(tag)) {
                        MediaInfo media = new MediaInfo(line);
                        // Added straight away, with an empty URI when the line has no URI
                        // attribute.
                        elements.add(Element.media(new URI(media.getUri() == null ? "" : media.getUri()), media));
                        continue;
                    }
                    if ("#EXT-X-KEY".equals(tag)) {
                        encryption = encryptionOf(M3u8ParseUtils.parseAttributes(line));
                        continue;
                    }
                    if ("#EXT-X-ENDLIST".equals(tag)) {
                        continue;
                    }
                    if ("#EXTINF".equals(tag)) {
                        int comma = value.indexOf(',');
                        // For "#EXTINF:9.009,Intro" the value is "9.009,Intro", comma is 5,
                        // duration 9.009 and title "Intro"; for "#EXTINF:10" the duration is 10
                        // and the title null. A non-numeric duration throws NumberFormatException,
                        // reported below as a malformed tag.
                        duration = Float.parseFloat(comma < 0 ? value : value.substring(0, comma));
                        title = comma < 0 ? null : value.substring(comma + 1).trim();
                    } else if ("#EXT-X-TARGETDURATION".equals(tag)) {
                        targetDuration = Long.parseLong(value);
                    } else if ("#EXT-X-VERSION".equals(tag)) {
                        version = value;
                    } else if ("#EXT-X-PLAYLIST-TYPE".equals(tag)) {
                        playlistType = value;
                    }
                } catch (NumberFormatException | URISyntaxException e) {
                    throw new ParseException(line, n + 1, "Malformed tag");
                }
                // Reached for #EXTINF, the three header tags and any unknown #EXT tag; data keeps
                // its untrimmed form.
                pendingRaw.add(Element.raw(tag, data));
                continue;
            }
            // Lines that start with '#' but not with '#EXT'.
            if (line.startsWith("#")) {
                // a comment
                continue;
            }
            URI uri;
            try {
                uri = new URI(line);
            } catch (URISyntaxException e) {
                throw new ParseException(line, n + 1, "Malformed uri");
            }
            // A pending #EXT-X-STREAM-INF makes this uri a variant; otherwise it is a segment with
            // the current duration, title and key.
            if (pendingVariant != null) {
                elements.add(Element.playlist(uri, pendingVariant, pendingRaw));
                pendingVariant = null;
            } else {
                elements.add(Element.segment(uri, duration, title, encryption, pendingRaw));
                duration = 0;
                title = null;
            }
            // Tag lines after the last uri never reach an element; they remain only in the raw
            // text.
            pendingRaw = new ArrayList<Element>();
        }
        // Only input with no non-blank line gets here without a header; line number 0 keeps the
        // line suffix out of the message.
        if (!headerSeen) {
            throw new ParseException("", 0, "Empty playlist");
        }
        return new Playlist(raw, Collections.unmodifiableList(elements), targetDuration, version, playlistType);
    }

    /** The key named by an #EXT-X-KEY's attributes, or null for METHOD=NONE. */
    private static EncryptionInfo encryptionOf(Map<String, String> attributes) throws URISyntaxException {
        // The map comes fresh from parseAttributes, so removing METHOD and URI leaves only the
        // other attributes for extra.
        String method = attributes.remove("method");
        if (method == null || "NONE".equals(method)) {
            return null;
        }
        String uri = attributes.remove("uri");
        List<String> extra = new ArrayList<String>();
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            // IV is hexadecimal; the other key attributes are quoted strings
            String name = attribute.getKey().toUpperCase(Locale.US);
            extra.add(name + "=" + ("IV".equals(name) ? attribute.getValue() : "\"" + attribute.getValue() + "\""));
        }
        // For METHOD=AES-128,URI="k.key",IV=0x1F this gives method AES-128, uri k.key and extra
        // "IV=0x1F". Entries keep their line order because parseAttributes builds a LinkedHashMap;
        // a missing URI becomes an empty URI.
        return new EncryptionInfo(method, new URI(uri == null ? "" : uri), extra.isEmpty() ? null : TextUtils.join(",", extra));
    }
}
