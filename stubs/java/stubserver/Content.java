/*
 * Answers media and image requests by path. `serve` tests the path against the MEDIA and IMAGE
 * patterns and returns false for anything else, so the caller can try other handlers. Both
 * `manifest` and `file` read the media description through `media()`, which parses media.json once
 * under the class lock and keeps it. The SegmentBase ranges written into a manifest therefore come
 * from the same `file()` build that a later .mp4 request repeats byte for byte. Each .mp4 request
 * rebuilds the whole file in memory and then slices the requested range. Image requests paint one
 * hue, chosen from the low byte of the id's hash code.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the CDN that serves the titles: for each title of the catalogue a static DASH
 * manifest ({@code /content/{slug}/manifest.mpd}, optional {@code ?quality=ALTA|MEDIA|BAJA}) and one
 * fragmented MP4 per representation ({@code /content/{slug}/{id}.mp4}, byte ranges served) made by
 * code from stubs/data/media.json: an init segment (ftyp, moov with the codec configuration and, for
 * titles with drm, a Widevine pssh box), a sidx, then a moof+mdat per segment holding clear filler
 * samples. Also the title art ({@code /img/{id}/{WxH}.png}): a plain block of one colour per title.
 */
class Content {

    static final String WIDEVINE = "edef8ba9-79d6-4ace-a3c8-27dcd51d21ed";
    private static final Pattern MEDIA = Pattern.compile("/content/([^/]+)/(manifest\\.mpd|(\\w+)\\.mp4)");
    private static final Pattern IMAGE = Pattern.compile("/img/(\\w+)/(\\d+)X(\\d+)\\.png");
    private static JsonObject media;

    static boolean serve(StubServers.Call call) throws IOException {
        Matcher m = MEDIA.matcher(call.path);
        Matcher image = IMAGE.matcher(call.path);
        if (m.matches()) {
            JsonObject title = Catalogue.find(m.group(1));
            JsonObject rep = m.group(3) == null ? null : representation(m.group(3));
            if (title == null || m.group(3) != null && rep == null) {
                call.reply(404, "text/plain", "unknown title or representation");
            } else if (rep == null) {
                call.reply(200, "application/dash+xml", manifest(title, call.query.get("quality")));
            } else {
                ranged(call, file(title, rep).bytes);
            }
        } else if (image.matches()) {
            BufferedImage img = new BufferedImage(Integer.parseInt(image.group(2)), Integer.parseInt(image.group(3)), BufferedImage.TYPE_INT_RGB);
            Color colour = Color.getHSBColor((image.group(1).hashCode() & 0xff) / 255f, 0.5f, 0.6f);
            for (int y = 0; y < img.getHeight(); y++) {
                for (int x = 0; x < img.getWidth(); x++) {
                    img.setRGB(x, y, colour.getRGB());
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            call.reply(200, "image/png", png.toByteArray());
        } else {
            return false;
        }
        return true;
    }

    static synchronized JsonObject media() throws IOException {
        if (media == null) {
            media = new JsonParser().parse(new String(Files.readAllBytes(StubServers.data("media.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        return media;
    }

    private static JsonObject representation(String id) throws IOException {
        for (String kind : new String[] {"video", "audio"}) {
            for (JsonElement rep : media().getAsJsonArray(kind)) {
                if (rep.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return rep.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** Answers a Range request with 206 and that part, else the whole file. */
    private static void ranged(StubServers.Call call, byte[] bytes) throws IOException {
        call.exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        // Only the single forms "bytes=N-" and "bytes=N-M" match here. A suffix range such as
        // "bytes=-500" or a list of several ranges, both allowed in HTTP range requests, gets the
        // whole file with 200 instead of a 206 part. A missing Range header becomes the string
        // "null", fails the match and also gets the whole file.
        Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(call.header("Range")));
        if (!range.matches()) {
            call.reply(200, "video/mp4", bytes);
            return;
        }
        int from = Integer.parseInt(range.group(1));
        int to = range.group(2).isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(range.group(2)), bytes.length - 1);
        if (from > to) {
            call.exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
            call.reply(416, "video/mp4", new byte[0]);
            return;
        }
        call.exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        call.reply(206, "video/mp4", Arrays.copyOfRange(bytes, from, to + 1));
    }

    /** The key id of a protected title, made from its slug. */
    static UUID keyId(String slug) {
        try {
            return UUID.nameUUIDFromBytes(MessageDigest.getInstance("SHA-1").digest(slug.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean drm(JsonObject title) {
        return title.has("drm") && title.get("drm").getAsBoolean();
    }

    static String manifest(JsonObject title, String quality) throws IOException {
        JsonObject media = media();
        JsonArray videos = media.getAsJsonArray("video");
        int seconds = media.get("seconds").getAsInt();
        List<JsonObject> picked = new ArrayList<>();
        for (int i = 0; i < videos.size(); i++) {
            // BAJA keeps the lowest representation, MEDIA the middle one, ALTA the highest, else all
            int wanted = "BAJA".equals(quality) ? 0 : "MEDIA".equals(quality) ? videos.size() / 2
                    : "ALTA".equals(quality) ? videos.size() - 1 : i;
            if (wanted == i) {
                picked.add(videos.get(i).getAsJsonObject());
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" xmlns:cenc=\"urn:mpeg:cenc:2013\" type=\"static\"")
                .append(" profiles=\"urn:mpeg:dash:profile:isoff-on-demand:2011\" minBufferTime=\"PT2S\"")
                .append(" mediaPresentationDuration=\"PT").append(seconds).append("S\">\n")
                .append(" <Period duration=\"PT").append(seconds).append("S\">\n");
        adaptationSet(xml, title, "video", picked);
        List<JsonObject> audio = new ArrayList<>();
        media.getAsJsonArray("audio").forEach(a -> audio.add(a.getAsJsonObject()));
        adaptationSet(xml, title, "audio", audio);
        xml.append(" </Period>\n</MPD>\n");
        return xml.toString();
    }

    private static void adaptationSet(StringBuilder xml, JsonObject title, String kind, List<JsonObject> reps) {
        JsonObject first = reps.get(0);
        boolean video = kind.equals("video");
        xml.append("  <AdaptationSet id=\"").append(video ? 1 : 2).append("\" contentType=\"").append(kind)
                .append("\" mimeType=\"").append(kind).append("/mp4\" segmentAlignment=\"true\" startWithSAP=\"1\"");
        if (!video) {
            xml.append(" lang=\"").append(first.get("lang").getAsString())
                    .append("\" audioSamplingRate=\"").append(first.get("rate").getAsInt()).append('"');
        }
        xml.append(">\n");
        if (drm(title)) {
            String slug = title.get("slug").getAsString();
            xml.append("   <ContentProtection schemeIdUri=\"urn:mpeg:dash:mp4protection:2011\" value=\"cenc\" cenc:default_KID=\"")
                    .append(keyId(slug)).append("\"/>\n")
                    .append("   <ContentProtection schemeIdUri=\"urn:uuid:").append(WIDEVINE).append("\"><cenc:pssh>")
                    .append(Base64.getEncoder().encodeToString(pssh(slug))).append("</cenc:pssh></ContentProtection>\n");
        }
        if (!video) {
            xml.append("   <AudioChannelConfiguration schemeIdUri=\"urn:mpeg:dash:23003:3:audio_channel_configuration:2011\" value=\"")
                    .append(first.get("channels").getAsInt()).append("\"/>\n");
        }
        for (JsonObject rep : reps) {
            Mp4 file = file(title, rep);
            String id = rep.get("id").getAsString();
            xml.append("   <Representation id=\"").append(id).append("\" bandwidth=\"").append(rep.get("bandwidth").getAsInt())
                    .append("\" codecs=\"").append(codecs(rep)).append('"');
            if (video) {
                xml.append(" width=\"").append(rep.get("width").getAsInt()).append("\" height=\"").append(rep.get("height").getAsInt())
                        .append("\" frameRate=\"").append(rep.get("fps").getAsInt()).append('"');
            }
            xml.append(">\n    <BaseURL>").append(id).append(".mp4</BaseURL>\n")
                    .append("    <SegmentBase timescale=\"").append(file.timescale).append("\" indexRange=\"")
                    .append(file.initEnd + 1).append('-').append(file.indexEnd).append("\">")
                    .append("<Initialization range=\"0-").append(file.initEnd).append("\"/></SegmentBase>\n")
                    .append("   </Representation>\n");
        }
        xml.append("  </AdaptationSet>\n");
    }

    private static String codecs(JsonObject rep) {
        return rep.has("fps") ? String.format("avc1.42c0%02x", rep.get("level").getAsInt()) : "mp4a.40.2";
    }

    /** A representation's file and where its init segment and index end. */
    static final class Mp4 {
        byte[] bytes;
        int initEnd;
        int indexEnd;
        long timescale;
    }

    static Mp4 file(JsonObject title, JsonObject rep) {
        JsonObject media;
        try {
            media = media();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        boolean video = rep.has("fps");
        int segmentSeconds = media.get("segmentSeconds").getAsInt();
        int segments = media.get("seconds").getAsInt() / segmentSeconds;
        Mp4 mp4 = new Mp4();
        mp4.timescale = video ? 90000 : rep.get("rate").getAsInt();
        int sampleDuration = video ? 90000 / rep.get("fps").getAsInt() : 1024;
        int samples = (int) (segmentSeconds * mp4.timescale / sampleDuration);
        int sampleSize = rep.get("bandwidth").getAsInt() * segmentSeconds / 8 / samples;

        byte[] init = concat(new Out().s("iso6").n(0, 4).s("isom").s("iso6").s("dash").box("ftyp"),
                moov(rep, video, mp4.timescale, drm(title) ? pssh(title.get("slug").getAsString()) : new byte[0]));
        List<byte[]> fragments = new ArrayList<>();
        Out sidx = full(0, 0).n(1, 4).n(mp4.timescale, 4).n(0, 4).n(0, 4).n(0, 2).n(segments, 2);
        for (int i = 0; i < segments; i++) {
            byte[] fragment = fragment(i, samples, sampleDuration, sampleSize);
            fragments.add(fragment);
            sidx.n(fragment.length, 4).n((long) samples * sampleDuration, 4).n(0x90000000L, 4);
        }
        byte[] index = sidx.box("sidx");
        mp4.initEnd = init.length - 1;
        mp4.indexEnd = init.length + index.length - 1;
        fragments.add(0, index);
        fragments.add(0, init);
        mp4.bytes = concat(fragments.toArray(new byte[0][]));
        return mp4;
    }

    private static byte[] moov(JsonObject rep, boolean video, long timescale, byte[] psshBox) {
        int[] matrix = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
        Out mvhd = full(0, 0).n(0, 4).n(0, 4).n(1000, 4).n(0, 4).n(0x10000, 4).n(0x100, 2).n(0, 10);
        Out tkhd = full(0, 3).n(0, 4).n(0, 4).n(1, 4).n(0, 4).n(0, 4).n(0, 8).n(0, 4).n(video ? 0 : 0x100, 2).n(0, 2);
        for (int value : matrix) {
            mvhd.n(value, 4);
            tkhd.n(value, 4);
        }
        mvhd.n(0, 24).n(2, 4);
        tkhd.n(video ? rep.get("width").getAsInt() << 16 : 0, 4).n(video ? rep.get("height").getAsInt() << 16 : 0, 4);
        // "und" packed as three 5-bit letters
        byte[] mdhd = full(0, 0).n(0, 4).n(0, 4).n(timescale, 4).n(0, 4).n(('u' - 0x60) << 10 | ('n' - 0x60) << 5 | ('d' - 0x60), 2).n(0, 2).box("mdhd");
        byte[] hdlr = full(0, 0).n(0, 4).s(video ? "vide" : "soun").n(0, 12).s(video ? "VideoHandler\0" : "SoundHandler\0").box("hdlr");
        byte[] header = video ? full(0, 1).n(0, 8).box("vmhd") : full(0, 0).n(0, 4).box("smhd");
        byte[] dinf = new Out().b(full(0, 0).n(1, 4).b(full(0, 1).box("url ")).box("dref")).box("dinf");
        byte[] stbl = new Out().b(full(0, 0).n(1, 4).b(video ? avc1(rep) : mp4a(rep)).box("stsd"))
                .b(full(0, 0).n(0, 4).box("stts")).b(full(0, 0).n(0, 4).box("stsc"))
                .b(full(0, 0).n(0, 8).box("stsz")).b(full(0, 0).n(0, 4).box("stco")).box("stbl");
        byte[] mdia = new Out().b(mdhd).b(hdlr).b(new Out().b(header).b(dinf).b(stbl).box("minf")).box("mdia");
        byte[] trak = new Out().b(tkhd.box("tkhd")).b(mdia).box("trak");
        byte[] mvex = new Out().b(full(0, 0).n(1, 4).n(1, 4).n(0, 12).box("trex")).box("mvex");
        return new Out().b(mvhd.box("mvhd")).b(psshBox).b(trak).b(mvex).box("moov");
    }

    private static byte[] avc1(JsonObject rep) {
        int width = rep.get("width").getAsInt();
        int height = rep.get("height").getAsInt();
        int level = rep.get("level").getAsInt();
        int mbWidth = (width + 15) / 16;
        int mbHeight = (height + 15) / 16;
        int cropRight = (mbWidth * 16 - width) / 2;
        int cropBottom = (mbHeight * 16 - height) / 2;
        // baseline profile SPS: ids 0, poc type 2, one reference frame, frames only, no VUI
        Bits sps = new Bits().u(0x67, 8).u(0x42, 8).u(0xC0, 8).u(level, 8).ue(0).ue(0).ue(2).ue(1).u(0, 1)
                .ue(mbWidth - 1).ue(mbHeight - 1).u(1, 1).u(1, 1).u(cropRight + cropBottom > 0 ? 1 : 0, 1);
        if (cropRight + cropBottom > 0) {
            sps.ue(0).ue(cropRight).ue(0).ue(cropBottom);
        }
        byte[] spsBytes = sps.u(0, 1).trailing();
        // PPS: CAVLC, one slice group, no weighted prediction, deblocking control present
        byte[] ppsBytes = new Bits().u(0x68, 8).ue(0).ue(0).u(0, 2).ue(0).ue(0).ue(0).u(0, 3).ue(0).ue(0).ue(0).u(4, 3).trailing();
        byte[] avcC = new Out().n(1, 1).n(0x42, 1).n(0xC0, 1).n(level, 1).n(0xFF, 1).n(0xE1, 1).n(spsBytes.length, 2).b(spsBytes)
                .n(1, 1).n(ppsBytes.length, 2).b(ppsBytes).box("avcC");
        byte[] name = new byte[32];
        return new Out().n(0, 6).n(1, 2).n(0, 16).n(width, 2).n(height, 2).n(0x480000, 4).n(0x480000, 4).n(0, 4).n(1, 2)
                .b(name).n(0x18, 2).n(0xFFFF, 2).b(avcC).box("avc1");
    }

    private static byte[] mp4a(JsonObject rep) {
        int rate = rep.get("rate").getAsInt();
        int channels = rep.get("channels").getAsInt();
        int bandwidth = rep.get("bandwidth").getAsInt();
        int frequencyIndex = Arrays.asList(96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000).indexOf(rate);
        // ES descriptor > decoder config (AAC LC, audio stream) > AudioSpecificConfig, then SL config
        byte[] esds = full(0, 0).n(3, 1).n(25, 1).n(1, 2).n(0, 1)
                .n(4, 1).n(17, 1).n(0x40, 1).n(0x15, 1).n(0, 3).n(bandwidth, 4).n(bandwidth, 4)
                .n(5, 1).n(2, 1).n(2 << 11 | frequencyIndex << 7 | channels << 3, 2)
                .n(6, 1).n(1, 1).n(2, 1).box("esds");
        return new Out().n(0, 6).n(1, 2).n(0, 8).n(channels, 2).n(16, 2).n(0, 4).n((long) rate << 16, 4).b(esds).box("mp4a");
    }

    /** Segment i: moof (sequence i+1, decode time, one run of samples) then its mdat. */
    private static byte[] fragment(int i, int samples, int sampleDuration, int sampleSize) {
        byte[] moof = moof(i, samples, sampleDuration, sampleSize, 0);
        moof = moof(i, samples, sampleDuration, sampleSize, moof.length + 8);
        byte[] mdat = new byte[samples * sampleSize];
        for (int b = 0; b < mdat.length; b++) {
            mdat[b] = (byte) (b * 7 + i);
        }
        return concat(moof, new Out().b(mdat).box("mdat"));
    }

    private static byte[] moof(int i, int samples, int sampleDuration, int sampleSize, int dataOffset) {
        Out trun = full(0, 0x301).n(samples, 4).n(dataOffset, 4);
        for (int s = 0; s < samples; s++) {
            trun.n(sampleDuration, 4).n(sampleSize, 4);
        }
        byte[] traf = new Out().b(full(0, 0x20000).n(1, 4).box("tfhd"))
                .b(full(1, 0).n((long) i * samples * sampleDuration, 8).box("tfdt")).b(trun.box("trun")).box("traf");
        return new Out().b(full(0, 0).n(i + 1, 4).box("mfhd")).b(traf).box("moof");
    }

    /** A Widevine pssh box; its data: algorithm AES-CTR, the key id and the slug as content id. */
    static byte[] pssh(String slug) {
        byte[] content = slug.getBytes(StandardCharsets.UTF_8);
        byte[] data = new Out().n(0x08, 1).n(1, 1).n(0x12, 1).n(16, 1).b(uuidBytes(keyId(slug))).n(0x22, 1).n(content.length, 1).b(content).bytes.toByteArray();
        return full(0, 0).b(uuidBytes(UUID.fromString(WIDEVINE))).n(data.length, 4).b(data).box("pssh");
    }

    private static byte[] uuidBytes(UUID uuid) {
        return new Out().n(uuid.getMostSignificantBits(), 8).n(uuid.getLeastSignificantBits(), 8).bytes.toByteArray();
    }

    private static byte[] concat(byte[]... parts) {
        Out out = new Out();
        for (byte[] part : parts) {
            out.b(part);
        }
        return out.bytes.toByteArray();
    }

    private static Out full(int version, int flags) {
        return new Out().n(version, 1).n(flags, 3);
    }

    /** Big-endian writer of box payloads. */
    private static final class Out {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Out n(long value, int size) {
            for (int i = size - 1; i >= 0; i--) {
                bytes.write((int) (i >= 8 ? 0 : value >>> (8 * i)));
            }
            return this;
        }

        Out b(byte[] b) {
            bytes.write(b, 0, b.length);
            return this;
        }

        Out s(String s) {
            return b(s.getBytes(StandardCharsets.ISO_8859_1));
        }

        byte[] box(String type) {
            byte[] payload = bytes.toByteArray();
            return new Out().n(payload.length + 8, 4).s(type).b(payload).bytes.toByteArray();
        }
    }

    /** Bit writer for the H.264 parameter sets (fixed bits and Exp-Golomb codes). */
    private static final class Bits {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int current;
        int count;

        Bits u(int value, int bits) {
            for (int i = bits - 1; i >= 0; i--) {
                current = current << 1 | (value >> i & 1);
                if (++count == 8) {
                    bytes.write(current);
                    current = count = 0;
                }
            }
            return this;
        }

        Bits ue(int value) {
            int length = 32 - Integer.numberOfLeadingZeros(value + 1);
            return u(0, length - 1).u(value + 1, length);
        }

        byte[] trailing() {
            u(1, 1);
            while (count != 0) {
                u(0, 1);
            }
            return bytes.toByteArray();
        }
    }
}
