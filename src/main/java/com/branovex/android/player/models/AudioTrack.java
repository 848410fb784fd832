/*
 * Describes one audio rendition: bitrate, duration, sample rate, channels, language, codecs, MIME
 * type, id and display names, filled either through setters or from an ExoPlayer Format. getLabel
 * derives a user-facing name from the first usable of label, name and language, and falls back to
 * a codec name. The codec string is turned into a MIME type through a lookup table, and that MIME
 * type drives both the DTS check in getType and the three support checks behind isSupportedCodec.
 * equals and hashCode add the descriptive fields to whatever the parent Track compares.
 */
package com.branovex.android.player.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.player.AudioCapabilitiesManager;
import com.branovex.android.player.TrackRendererPlugin;
import com.branovex.utils.Codecs;
import com.branovex.utils.LanguageUtils;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import java.util.Locale;

public class AudioTrack extends Track {

    /**
     * Fixed at construction; it has no setter.
     */
    private final int bitrate;

    @Nullable
    private String id;

    @Nullable
    private String mimeType;

    /**
     * -1 marks an unknown duration; setDurationUs folds every negative value into it.
     */
    private long durationUs = -1;

    /**
     * Sample rate and channels start at -1 and keep it until a setter or the Format constructor
     * fills them; those setters store values without checks.
     */
    private float audioSamplingRate = -1;
    private int audioChannels = -1;
    @Nullable
    private String language;

    @Nullable
    private String codecs;

    @Nullable
    private String name;

    /**
     * Only the Format constructor sets it, and it has first priority in getLabel.
     */
    @Nullable
    private String label;

    public AudioTrack(int bitrate) {
        this.bitrate = bitrate;
    }

    public AudioTrack(long durationUs,
                      @NonNull Format fmt) {
        this(fmt.bitrate);

        this.label = fmt.label;

        // The remaining fields go through the setters, so a negative Format duration is normalized
        // here as well.
        setDurationUs(durationUs);
        setAudioSamplingRate(fmt.sampleRate);
        setCodecs(fmt.codecs);
        setLanguage(fmt.language);
        setAudioChannels(fmt.channelCount);
        setMimeType(fmt.sampleMimeType);
        setId(fmt.id);
    }

    public int getBitrate() {
        return bitrate;
    }

    public long getDurationUs() {
        return durationUs;
    }

    public void setDurationUs(long durationUs) {
        // Example: -5 and -1 are both stored as -1, while 0 and above are kept.
        if (durationUs < 0) {
            durationUs = -1;
        }
        this.durationUs = durationUs;
    }

    @Nullable
    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(@Nullable String mimeType) {
        this.mimeType = mimeType;
    }

    @Nullable
    public String getId() {
        return id;
    }

    public void setId(@Nullable String id) {
        this.id = id;
    }

    public int getAudioChannels() {
        return audioChannels;
    }

    public void setAudioChannels(int audioChannels) {
        this.audioChannels = audioChannels;
    }

    @Nullable
    public String getLanguage() {
        return language;
    }

    public void setLanguage(@Nullable String language) {
        this.language = language;
    }

    public float getAudioSamplingRate() {
        return audioSamplingRate;
    }

    public void setAudioSamplingRate(float audioSamplingRate) {
        this.audioSamplingRate = audioSamplingRate;
    }

    @Nullable
    public String getCodecs() {
        return codecs;
    }

    public void setCodecs(@Nullable String codecs) {
        this.codecs = codecs;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    public String getLabel() {
        // An empty label or name counts as missing and falls through; language has no emptiness
        // check, so an empty string still goes to the locale lookup.
        if (label != null && !label.isEmpty()) {
            return label;
        }
        if (name != null && !name.isEmpty()) {
            return name;
        }
        if (language != null) {
            // The display name comes from the language code; with LABEL_LOCALE unset it is written
            // in the default locale, otherwise in LABEL_LOCALE.
            Locale loc = LanguageUtils.fromString(language);
            if (LABEL_LOCALE == null) {
                return loc.getDisplayLanguage();
            } else {
                return loc.getDisplayLanguage(LABEL_LOCALE);
            }
        } else {
            // With no language, the codec string alone decides the label.
            return Codecs.getCodecName(codecs);
        }
    }

    public boolean isSupportedCodec()
            throws MediaCodecUtil.DecoderQueryException {
        // The checks run in this order and stop at the first success, so the decoder query, which
        // can throw, only runs when the MIME type is neither a known audio type nor supported for
        // passthrough.
        return isValidAudio() || isPassthroughSupported() || isLocalDecoder();
    }

    public TrackRendererPlugin.Type getType() {
        final String mimeType = codecToMimeType(codecs);
        // Four DTS MIME spellings, compared ignoring case, select the DTS renderer; every other
        // MIME type, the unknown placeholder included, selects the plain audio renderer.
        boolean isDtsTrack = "audio/vnd.dts".equalsIgnoreCase(mimeType) ||
                             "audio/vnd.dts.hd".equalsIgnoreCase(mimeType) ||
                             "audio/vnd.dts.hd;profile=lbr".equalsIgnoreCase(mimeType) ||
                             "audio/dts".equalsIgnoreCase(mimeType);
        if (isDtsTrack) {
            return TrackRendererPlugin.Type.DtsAudio;
        }

        return TrackRendererPlugin.Type.Audio;
    }

    private boolean isPassthroughSupported() {
        // Passthrough counts only when the capability object reports this encoding; a null
        // capability object counts as unsupported.
        AudioCapabilitiesManager capsManager = AudioCapabilitiesManager.getInstance(null);
        AudioCapabilities caps = capsManager.getAudioCapabilities();

        String mimeType = codecToMimeType(codecs);
        return caps != null && caps.supportsEncoding(Codecs.getEncodingForMimeType(mimeType));
    }

    private boolean isValidAudio() {
        String mimeType = codecToMimeType(codecs);
        // The placeholder from codecToMimeType has the audio prefix, so it is excluded explicitly
        // here.
        return MimeTypes.isAudio(mimeType) && !"audio/x-unknown".equals(mimeType);
    }

    private boolean isLocalDecoder() throws MediaCodecUtil.DecoderQueryException {

        String mimeType = codecToMimeType(codecs);

        // Passing false asks for a non-secure decoder; a track also counts as decodable when the
        // plugin decoder list holds its MIME type.
        boolean mediaCodecSupport = MediaCodecUtil.getDecoderInfo(mimeType, false) != null;
        boolean pluginCodecSupport = Codecs.PLUGIN_DECODER_SUPPORT.contains(mimeType);

        return mediaCodecSupport || pluginCodecSupport;
    }

    private String codecToMimeType(String codecs) {
        // The whole codec string is the lookup key, so a string missing from the table, or one
        // that maps to an empty value, becomes "audio/x-unknown".
        String mimeType = Codecs.DASH_CODEC_TO_EXOPLAYER_MIMETYPE.get(codecs);
        if (mimeType == null || mimeType.isEmpty()) {
            mimeType = "audio/x-unknown";
        }
        return mimeType;
    }


    @Override
    public String toString() {
        String label = getLabel();
        if (label == null) {
            label = "Default";
        }
        return label;
    }

    @Override
    public int hashCode() {
        // Starts from Track's hash and mixes in the fields below with the usual factor of 31.
        int result = super.hashCode();
        result = 31 * result + Integer.valueOf(bitrate).hashCode();
        result = 31 * result + Float.valueOf(audioSamplingRate).hashCode();
        result = 31 * result + Integer.valueOf(audioChannels).hashCode();
        result = 31 * result + Integer.valueOf(audioChannels).hashCode();
        result = 31 * result + ((codecs != null) ? codecs.hashCode() : 0);
        result = 31 * result + ((language != null) ? language.hashCode() : 0);
        result = 31 * result + ((mimeType != null) ? mimeType.hashCode() : 0);
        result = 31 * result + ((name != null) ? name.hashCode() : 0);
        result = 31 * result + ((id != null) ? id.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // The parent's equals decides first, and the cast below needs it to reject any object that
        // is not an AudioTrack.
        if(!super.equals(obj))
            return false;

        AudioTrack t = (AudioTrack)obj;
        // The label is not compared, so two tracks that differ only in label are equal.
        return bitrate == t.bitrate &&
                audioSamplingRate == t.audioSamplingRate &&
                audioChannels == t.audioChannels &&
                durationUs == t.durationUs &&
                Util.areEqual(codecs, t.codecs) &&
                Util.areEqual(language, t.language) &&
                Util.areEqual(mimeType, t.mimeType) &&
                Util.areEqual(name, t.name) &&
                Util.areEqual(id, t.id);
    }
}
