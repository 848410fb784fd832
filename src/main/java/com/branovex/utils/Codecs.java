/*
 * Holds static lookup tables keyed by codec strings. CODEC_NAMES gives a display name and
 * DASH_CODEC_TO_EXOPLAYER_MIMETYPE gives an audio MIME type. getEncodingForMimeType then turns
 * that MIME type into an android AudioFormat encoding, so an audio codec string can be taken
 * through both steps to an encoding. isAudioCodec reports whether a codec list holds any of the
 * audio codec strings these tables know. All tables are filled by static initializers when the
 * class loads, and they are public, mutable and shared by every caller.
 */
package com.branovex.utils;

import android.media.AudioFormat;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class Codecs {
    /**
     * Keys are exact strings, and getCodecName looks them up with no trimming, case folding or
     * splitting of comma lists. Being a HashMap, it keeps no insertion order.
     */
    public static final Map<String, String> CODEC_NAMES = new HashMap<String, String>();

    static {
        // Audio
        CODEC_NAMES.put("mp4a.40.2", "AAC");
        CODEC_NAMES.put("mp4a.40.5", "HE-AAC");
        CODEC_NAMES.put("mp4a.40.29", "HE-AACv2");
        CODEC_NAMES.put("ec-3", "Dolby Enhanced AC-3");
        CODEC_NAMES.put("ac-3", "AC-3");
        CODEC_NAMES.put("mlpa", "Dolby TrueHD");
        CODEC_NAMES.put("dtsc", "DTS Digital Surround");
        CODEC_NAMES.put("dtsh", "DTS-HD Master Audio");
        CODEC_NAMES.put("dtse", "DTS Express");
        CODEC_NAMES.put("dtsl", "DTS-HD Lossless");
        // Video
        CODEC_NAMES.put("avc1.42X00B", "H.264 Constrained Baseline 1.1");
        CODEC_NAMES.put("avc1.42X00C", "H.264 Constrained Baseline 1.2");
        CODEC_NAMES.put("avc1.42X00D", "H.264 Constrained Baseline 1.3");
        CODEC_NAMES.put("avc1.42X014", "H.264 Constrained Baseline 2.0");
        CODEC_NAMES.put("avc1.42X015", "H.264 Constrained Baseline 2.1");
        CODEC_NAMES.put("avc1.42X016", "H.264 Constrained Baseline 2.2");
        CODEC_NAMES.put("avc1.42X01E", "H.264 Constrained Baseline 3.0");
        CODEC_NAMES.put("avc1.4DY00B", "H.264 Progressive Main 1.1");
        CODEC_NAMES.put("avc1.4DY00C", "H.264 Progressive Main 1.2");
        CODEC_NAMES.put("avc1.4DY00D", "H.264 Progressive Main 1.3");
        CODEC_NAMES.put("avc1.4DY014", "H.264 Progressive Main 2.0");
        CODEC_NAMES.put("avc1.4DY015", "H.264 Progressive Main 2.1");
        CODEC_NAMES.put("avc1.4DY016", "H.264 Progressive Main 2.2");
        CODEC_NAMES.put("avc1.4DY01E", "H.264 Progressive Main 3.0");
        CODEC_NAMES.put("avc1.64Y00B", "H.264 Progressive High 1.1");
        CODEC_NAMES.put("avc1.64Y00C", "H.264 Progressive High 1.2");
        CODEC_NAMES.put("avc1.64Y00D", "H.264 Progressive High 1.3");
        CODEC_NAMES.put("avc1.64Y014", "H.264 Progressive High 2.0");
        CODEC_NAMES.put("avc1.64Y015", "H.264 Progressive High 2.1");
        CODEC_NAMES.put("avc1.64Y016", "H.264 Progressive High 2.2");
        CODEC_NAMES.put("avc1.64Y01E", "H.264 Progressive High 3.0");
        CODEC_NAMES.put("avc1.64Y01F", "H.264 Progressive High 3.1");
        CODEC_NAMES.put("avc1.64Y028", "H.264 Progressive High 4.0");
    }

    /**
     * Both sets start empty and, as TreeSets, keep their strings in natural sorted order.
     */
    public static final Set<String> UNSUPPORTED_AUDIO_CODECS = new TreeSet<>();
    public static final Set<String> PLUGIN_DECODER_SUPPORT = new TreeSet<>();

    /**
     * The three mp4a variants share one MIME type, and dtsc/dtse and dtsh/dtsl collapse in pairs,
     * so this mapping cannot be inverted. Video codec strings have no entry, so get returns null
     * for them.
     */
    public final static Map<String, String> DASH_CODEC_TO_EXOPLAYER_MIMETYPE = new HashMap<>();

    static {
        // Audio
        DASH_CODEC_TO_EXOPLAYER_MIMETYPE.put("mp4a.40.2", "audio/mp4a-latm");
        DASH_CODEC_TO_EXOPLAYER_MIMETYPE.put("mp4a.40.5", "audio/mp4a-latm");
        DASH_CODEC_TO_EXOPLAYER_MIMETYPE.put("mp4a.40.29", "audio/mp4a-latm");
        DASH_CODEC_TO_EXOPLAYER_MIMETYPE.put("ec-3", "audio/eac3");
        DASH_CODEC_TO_EXOPLAYER_MIMETYPE.put("ac-3", "audio/ac3");
        DASH_CODEC_TO_EXOPLAYER_MIMETYPE.put("mlpa", "audio/true-hd");
        DASH_CODEC_TO_EXOPLAYER_MIMETYPE.put("dtsc", "audio/vnd.dts");
        DASH_CODEC_TO_EXOPLAYER_MIMETYPE.put("dtsh", "audio/vnd.dts.hd");
        DASH_CODEC_TO_EXOPLAYER_MIMETYPE.put("dtse", "audio/vnd.dts");
        DASH_CODEC_TO_EXOPLAYER_MIMETYPE.put("dtsl", "audio/vnd.dts.hd");
    }

    /**
     * Falls back to the input when no name is known. "mp4a.40.2" gives "AAC", while a combined
     * "avc1.4D0029, mp4a.40.2" is looked up whole and comes back unchanged. A null input returns
     * null.
     */
    public static String getCodecName(String codecs)
    {
        String name = CODEC_NAMES.get(codecs);
        if (name == null)
        {
            return codecs;
        }
        return name;
    }

    /**
     * Switching on a String calls hashCode, so a null mimeType throws NullPointerException. MIME
     * types from the codec map that have no case here, such as "audio/mp4a-latm" and
     * "audio/true-hd", fall through to ENCODING_INVALID.
     */
    public static int getEncodingForMimeType(String mimeType) {
        switch (mimeType)
        {
            case "audio/vnd.dts":
                return AudioFormat.ENCODING_DTS;
            case "audio/vnd.dts.hd":
                return AudioFormat.ENCODING_DTS_HD;
            case "audio/ac3":
                return AudioFormat.ENCODING_AC3;
            case "audio/eac3":
                return AudioFormat.ENCODING_E_AC3;
            default:
                return AudioFormat.ENCODING_INVALID;
        }
    }


    public static boolean isAudioCodec(String codec)
    {
        // Null, empty or whitespace-only input counts as holding no audio codec.
        if (codec == null || codec.trim().isEmpty())
        {
            return false;
        }
        // "avc1.4D0029, mp4a.40.2"
        String[] codecs = codec.split(",");
        // Each comma-separated entry is trimmed and lowercased before matching. For example,
        // "avc1.4D0029, MP4A.40.2" yields "avc1.4d0029" (no match) and then "mp4a.40.2", which
        // returns true on that first audio hit. The labels are the same ten strings as the audio
        // keys of both maps, so adding an audio codec means updating all three places.
        for (String video : codecs) {
            video = video.trim().toLowerCase();
            switch (video) {
                case "mp4a.40.2":
                case "mp4a.40.5":
                case "mp4a.40.29":
                case "ec-3":
                case "ac-3":
                case "mlpa":
                case "dtsc":
                case "dtsh":
                case "dtse":
                case "dtsl":
                    return true;
            }
        }
        return false;
    }
}
