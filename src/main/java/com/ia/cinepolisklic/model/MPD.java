package com.ia.cinepolisklic.model;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "MPD")
public class MPD {

    /**
     * An ISO 8601 duration stored as text. "PT2H5M30.5S" is 7200 + 300 + 30.5 = 7530.5 seconds,
     * and it must be parsed before any arithmetic.
     */
    @Attribute(name = "mediaPresentationDuration", required = false)
    String mediaPresentationDuration;
    /**
     * Also an ISO 8601 duration; "PT1.5S" means 1.5 seconds of media to buffer.
     */
    @Attribute(name = "minBufferTime", required = false)
    String minBufferTime;
    /**
     * Only a single Period element is mapped here, not a list of them.
     */
    @Element(name = "Period", required = false)
    Period period;
    @Attribute(name = "profiles", required = false)
    String profiles;
    @Attribute(name = "schemaLocation", required = false)
    String schemaLocation;
    /**
     * DASH uses "static" for on-demand and "dynamic" for live presentations. The value is null
     * when the attribute is absent.
     */
    @Attribute(name = "type", required = false)
    String type;

    /**
     * Gets the value of the minBufferTime property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getMinBufferTime() {
        return minBufferTime;
    }

    /**
     * Sets the value of the minBufferTime property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setMinBufferTime(String value) {
        this.minBufferTime = value;
    }

    /**
     * Gets the value of the schemaLocation property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSchemaLocation() {
        return schemaLocation;
    }

    /**
     * Sets the value of the schemaLocation property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSchemaLocation(String value) {
        this.schemaLocation = value;
    }

    /**
     * Gets the value of the profiles property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getProfiles() {
        return profiles;
    }

    /**
     * Sets the value of the profiles property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setProfiles(String value) {
        this.profiles = value;
    }

    /**
     * Gets the value of the period property.
     *
     * @return possible object is
     * {@link Period }
     */
    public Period getPeriod() {
        // Null when the manifest has no Period element.
        return period;
    }

    /**
     * Sets the value of the period property.
     *
     * @param value allowed object is
     *              {@link Period }
     */
    public void setPeriod(Period value) {
        this.period = value;
    }

    /**
     * Gets the value of the type property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setType(String value) {
        this.type = value;
    }

    public String getMediaPresentationDuration() {
        return mediaPresentationDuration;
    }

    public void setMediaPresentationDuration(String value) {
        this.mediaPresentationDuration = value;
    }

    /**
     * One encoded version of the content inside an AdaptationSet. Width, height, bandwidth and
     * frame rate are kept as the manifest's strings, and each is null when its attribute is
     * missing.
     */
    public static class Representation {

        public String getFrameRate() {
            return frameRate;
        }

        public void setFrameRate(String frameRate) {
            this.frameRate = frameRate;
        }

        /**
         * Bits per second, kept as text: "5000000" is 5 Mbit/s. Compare these only after parsing
         * them as numbers, because string order puts "900000" after "5000000".
         */
        @Attribute(name = "bandwidth", required = false)
        String bandwidth;

        public String getBandwidth() {
            return bandwidth;
        }

        public void setBandwidth(String bandwidth) {
            this.bandwidth = bandwidth;
        }

        public String getWidth() {
            return width;
        }

        public void setWidth(String width) {
            this.width = width;
        }

        @Attribute(name = "width", required = false)
        String width;

        public void setHeight(String height) {
            this.height = height;
        }

        @Attribute(name = "height", required = false)
        String height;

        @Element(name = "SegmentBase", required = false)
        SegmentBase segmentBase;
        @Attribute(name = "codecs", required = false)
        Boolean codecs;
        /**
         * This may be a whole number or a ratio. "24000/1001" is about 23.976 frames per second,
         * so parse it as a fraction rather than with Integer.parseInt.
         */
        @Attribute(name = "frameRate", required = false)
        String frameRate;
        @Attribute(name = "id", required = false)
        String id;
        /**
         * Text of the BaseURL element. Under DASH it may be relative and is then resolved against
         * the manifest's own location.
         */
        @Element(name = "BaseURL", required = false)
        String baseURL;
        @Attribute(name = "scanType", required = false)
        String scanType;

        /**
         * Gets the value of the segmentBase property.
         *
         * @return possible object is
         * {@link SegmentBase }
         */
        public SegmentBase getSegmentBase() {
            return segmentBase;
        }

        /**
         * Sets the value of the segmentBase property.
         *
         * @param value allowed object is
         *              {@link SegmentBase }
         */
        public void setSegmentBase(SegmentBase value) {
            this.segmentBase = value;
        }

        /**
         * Gets the value of the codecs property.
         *
         * @return possible object is
         * {@link Boolean }
         */
        public Boolean getCodecs() {
            return codecs;
        }

        /**
         * Sets the value of the codecs property.
         *
         * @param value allowed object is
         *              {@link Boolean }
         */
        public void setCodecs(Boolean value) {
            this.codecs = value;
        }

        /**
         * Gets the value of the id property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getId() {
            return id;
        }

        /**
         * Sets the value of the id property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setId(String value) {
            this.id = value;
        }

        /**
         * Gets the value of the baseURL property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getBaseURL() {
            return baseURL;
        }

        /**
         * Sets the value of the baseURL property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setBaseURL(String value) {
            this.baseURL = value;
        }

        /**
         * Gets the value of the scanType property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getScanType() {
            return scanType;
        }

        /**
         * Sets the value of the scanType property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setScanType(String value) {
            this.scanType = value;
        }

        public String getHeight() {
            return height;
        }
    }

    /**
     * A group of Representations sharing content type, language and protection. The min and max
     * attributes give the range spanned by its Representations, and all of them are strings that
     * need parsing before comparison.
     */
    public static class AdaptationSet {

        @Element(name = "AudioChannelConfiguration", required = false)
        AudioChannelConfiguration audioChannelConfiguration;
        /**
         * Sample rate in hertz, as text, for example "48000".
         */
        @Attribute(name = "audioSamplingRate", required = false)
        String audioSamplingRate;
        @Attribute(name = "codecs", required = false)
        String codecs;
        @Attribute(name = "contentType", required = false)
        String contentType;
        @Attribute(name = "group", required = false)
        String group;
        @Attribute(name = "id", required = false)
        String id;
        @Attribute(name = "maxBandwidth", required = false)
        String maxBandwidth;
        @Attribute(name = "maxFrameRate", required = false)
        String maxFrameRate;
        @Attribute(name = "maxWidth", required = false)
        String maxWidth;
        @Attribute(name = "maxHeight", required = false)
        String maxHeight;
        @Attribute(name = "minBandwidth", required = false)
        String minBandwidth;
        @Attribute(name = "minFrameRate", required = false)
        String minFrameRate;
        @Attribute(name = "mimeType", required = false)
        String mimeType;
        /**
         * par and sar are ratio strings, for example "16:9", and are not reduced or parsed.
         */
        @Attribute(name = "par", required = false)
        String par;
        @Attribute(name = "sar", required = false)
        String sar;
        @Attribute(name = "startWithSAP", required = false)
        String startWithSAP;
        @Attribute(name = "subsegmentStartsWithSAP", required = false)
        String subsegmentStartsWithSAP;
        @Element(name = "Role", required = false)
        Role role;
        /**
         * The same inline rule applies here: there is one entry per ContentProtection descriptor,
         * each told apart by its schemeIdUri. If there are no descriptors, the field stays null.
         */
        @ElementList(name = "ContentProtection", inline = true, required = false, entry = "ContentProtection")
        List<ContentProtection> contentProtection;
        /**
         * This is an inline list: the Representation elements sit directly under AdaptationSet
         * with no wrapper element. When none are present, the field stays null rather than
         * becoming an empty list, so check for null before iterating.
         */
        @ElementList(name = "Representation", inline = true, required = false, entry = "Representation")
        List<Representation> representation;
        @Attribute(name = "lang", required = false)
        String lang;
        @Attribute(name = "segmentAlignment", required = false)
        Boolean segmentAlignment;
        @Attribute(name = "subsegmentAlignment", required = false)
        Boolean subsegmentAlignment;

        /**
         * Gets the value of the par property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getPar() {
            return par;
        }

        /**
         * Sets the value of the par property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setPar(String value) {
            this.par = value;
        }

        /**
         * Gets the value of the segmentAlignment property.
         *
         * @return possible object is
         * {@link Boolean }
         */
        public Boolean getSegmentAlignment() {
            return segmentAlignment;
        }

        /**
         * Sets the value of the segmentAlignment property.
         *
         * @param value allowed object is
         *              {@link Boolean }
         */
        public void setSegmentAlignment(Boolean value) {
            this.segmentAlignment = value;
        }

        /**
         * Gets the value of the sar property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getSar() {
            return sar;
        }

        /**
         * Sets the value of the sar property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setSar(String value) {
            this.sar = value;
        }

        /**
         * Gets the value of the codecs property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getCodecs() {
            return codecs;
        }

        /**
         * Sets the value of the codecs property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setCodecs(String value) {
            this.codecs = value;
        }

        /**
         * Gets the value of the representation property.
         *
         * @return possible object is
         * {@link Representation }
         */
        public List<Representation> getRepresentation() {
            // Returns the stored list itself, not a copy, so changes made through it show up in
            // this object. It is null when the manifest had no Representation elements.
            return representation;
        }

        /**
         * Sets the value of the representation property.
         *
         * @param value allowed object is
         *              {@link Representation }
         */
        public void setRepresentation(List<Representation> value) {
            this.representation = value;
        }

        public String getMimeType() {
            return mimeType;
        }

        public void setMimeType(String mimeType) {
            this.mimeType = mimeType;
        }

        public String getSubsegmentStartsWithSAP() {
            return subsegmentStartsWithSAP;

        }

        public void setSubsegmentStartsWithSAP(String subsegmentStartsWithSAP) {
            this.subsegmentStartsWithSAP = subsegmentStartsWithSAP;

        }

        public String getMaxFrameRate() {
            return maxFrameRate;
        }

        public void setMaxFrameRate(String maxFrameRate) {
            this.maxFrameRate = maxFrameRate;
        }

        public Role getRole() {
            return role;
        }

        public void setRole(Role role) {
            this.role = role;
        }

        public String getAudioSamplingRate() {
            return audioSamplingRate;
        }

        public void setAudioSamplingRate(String audioSamplingRate) {
            this.audioSamplingRate = audioSamplingRate;
        }

        public String getMaxBandwidth() {
            return maxBandwidth;
        }

        public void setMaxBandwidth(String maxBandwidth) {
            this.maxBandwidth = maxBandwidth;
        }

        public List<ContentProtection> getContentProtection() {
            // Returns the stored list, which is null when no ContentProtection descriptors were
            // present.
            return contentProtection;
        }

        public void setContentProtection(List<ContentProtection> contentProtection) {
            this.contentProtection = contentProtection;
        }

        public String getMaxHeight() {
            return maxHeight;
        }

        public void setMaxHeight(String maxHeight) {
            this.maxHeight = maxHeight;
        }

        public String getMinFrameRate() {
            return minFrameRate;
        }

        public void setMinFrameRate(String minFrameRate) {
            this.minFrameRate = minFrameRate;
        }

        public AudioChannelConfiguration getAudioChannelConfiguration() {
            return audioChannelConfiguration;
        }

        public void setAudioChannelConfiguration(AudioChannelConfiguration audioChannelConfiguration) {
            this.audioChannelConfiguration = audioChannelConfiguration;
        }

        public String getStartWithSAP() {
            return startWithSAP;
        }

        public void setStartWithSAP(String startWithSAP) {
            this.startWithSAP = startWithSAP;
        }

        public String getMinBandwidth() {
            return minBandwidth;
        }

        public void setMinBandwidth(String minBandwidth) {
            this.minBandwidth = minBandwidth;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * Gets the value of the lang property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getLang() {
            return lang;
        }

        /**
         * Sets the value of the lang property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setLang(String value) {
            this.lang = value;
        }

        /**
         * Gets the value of the contentType property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getContentType() {
            return contentType;
        }

        /**
         * Sets the value of the contentType property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setContentType(String value) {
            this.contentType = value;
        }

        /**
         * Gets the value of the subsegmentAlignment property.
         *
         * @return possible object is
         * {@link Boolean }
         */
        public Boolean getSubsegmentAlignment() {
            return subsegmentAlignment;
        }

        /**
         * Sets the value of the subsegmentAlignment property.
         *
         * @param value allowed object is
         *              {@link Boolean }
         */
        public void setSubsegmentAlignment(Boolean value) {
            this.subsegmentAlignment = value;
        }

        /**
         * Gets the value of the group property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getGroup() {
            return group;
        }

        /**
         * Sets the value of the group property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setGroup(String value) {
            this.group = value;
        }

        public String getMaxWidth() {
            return maxWidth;
        }

        public void setMaxWidth(String maxWidth) {
            this.maxWidth = maxWidth;
        }

    }

    /**
     * The Period's duration is an ISO 8601 string like the top-level durations. Its AdaptationSets
     * are collected from repeated sibling elements.
     */
    public static class Period {

        @Attribute(name = "duration", required = false)
        String duration;
        /**
         * AdaptationSet elements are read inline under Period. When there are none, the field is
         * null, not an empty list.
         */
        @ElementList(name = "AdaptationSet", inline = true, required = false, entry = "AdaptationSet")
        List<AdaptationSet> adaptationSet;

        /**
         * Gets the value of the duration property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getDuration() {
            return duration;
        }

        /**
         * Sets the value of the duration property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setDuration(String value) {
            this.duration = value;
        }

        /**
         * Gets the value of the adaptationSet property.
         *
         * @return possible object is
         * {@link AdaptationSet }
         */
        public List<AdaptationSet> getAdaptationSet() {
            // Returns the stored list itself, not a copy. It is null when no AdaptationSet was
            // present.
            return adaptationSet;
        }

        /**
         * Sets the value of the adaptationSet property.
         *
         * @param value allowed object is
         *              {@link AdaptationSet }
         */
        public void setAdaptationSet(List<AdaptationSet> value) {
            this.adaptationSet = value;
        }
    }

    public static class MarlinContentIds {

        /**
         * Only one MarlinContentId child is mapped.
         */
        @Element(name = "MarlinContentId", required = false)
        String marlinContentId;

        /**
         * Gets the value of the marlinContentId property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getMarlinContentId() {
            return marlinContentId;
        }

        /**
         * Sets the value of the marlinContentId property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setMarlinContentId(String value) {
            this.marlinContentId = value;
        }
    }

    public static class AudioChannelConfiguration {

        /**
         * schemeIdUri decides how value is read; on its own, value has no fixed meaning.
         */
        @Attribute(name = "schemeIdUri", required = false)
        String schemeIdUri;
        @Attribute(name = "value", required = false)
        String value;

        /**
         * Gets the value of the schemeIdUri property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getSchemeIdUri() {
            return schemeIdUri;
        }

        /**
         * Sets the value of the schemeIdUri property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setSchemeIdUri(String value) {
            this.schemeIdUri = value;
        }

        /**
         * Gets the value of the value property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getValue() {
            return value;
        }

        /**
         * Sets the value of the value property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setValue(String value) {
            this.value = value;
        }

    }

    /**
     * One DRM or protection descriptor. Which of its fields are filled depends on the scheme named
     * in schemeIdUri.
     */
    public static class ContentProtection {

        /**
         * The XML name keeps its underscore while the field drops it. The field can be renamed
         * freely, but the annotation name must match the manifest.
         */
        @Attribute(name = "default_KID", required = false)
        String defaultKID;
        @Attribute(name = "schemeIdUri", required = false)
        String schemeIdUri;
        @Element(name = "MarlinContentIds", required = false)
        MarlinContentIds marlinContentIds;
        /**
         * Text of the pssh element, which in Common Encryption manifests holds a base64-encoded
         * PSSH box. It is stored exactly as read, without decoding.
         */
        @Element(name = "pssh", required = false)
        String pssh;
        @Attribute(name = "value", required = false)
        String value;

        /**
         * Gets the value of the defaultKID property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getDefaultKID() {
            return defaultKID;
        }

        /**
         * Sets the value of the defaultKID property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setDefaultKID(String value) {
            this.defaultKID = value;
        }

        /**
         * Gets the value of the schemeIdUri property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getSchemeIdUri() {
            return schemeIdUri;
        }

        /**
         * Sets the value of the schemeIdUri property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setSchemeIdUri(String value) {
            this.schemeIdUri = value;
        }

        /**
         * Gets the value of the marlinContentIds property.
         *
         * @return possible object is
         * {@link MarlinContentIds }
         */
        public MarlinContentIds getMarlinContentIds() {
            return marlinContentIds;
        }

        /**
         * Sets the value of the marlinContentIds property.
         *
         * @param value allowed object is
         *              {@link MarlinContentIds }
         */
        public void setMarlinContentIds(MarlinContentIds value) {
            this.marlinContentIds = value;
        }

        /**
         * Gets the value of the pssh property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getPssh() {
            return pssh;
        }

        /**
         * Sets the value of the pssh property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setPssh(String value) {
            this.pssh = value;
        }

        /**
         * Gets the value of the value property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getValue() {
            return value;
        }

        /**
         * Sets the value of the value property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setValue(String value) {
            this.value = value;
        }

    }

    /**
     * The range here is the byte span of the initialization data within that file.
     */
    public static class Initialization {

        /**
         * Same "first-last" inclusive byte-range format as indexRange. "0-999" is the first 1000
         * bytes of the file.
         */
        @Attribute(name = "range", required = false)
        String range;

        public String getRange() {
            return range;
        }

        public void setRange(String range) {
            this.range = range;
        }

    }

    /**
     * Locates the initialization data and the segment index inside the single file named by the
     * Representation's BaseURL, using inclusive byte ranges.
     */
    public static class SegmentBase {

        @Element(name = "Initialization", required = false)
        Initialization initialization;

        public Initialization getInitialization() {
            return initialization;
        }

        public void setInitialization(Initialization initialization) {
            this.initialization = initialization;
        }

        /**
         * A byte range written "first-last" with both ends inclusive, so "1000-1499" covers 500
         * bytes.
         */
        @Attribute(name = "indexRange", required = false)
        String indexRange;

        /**
         * Ticks per second for timing values in this SegmentBase. With "90000", a value of 180000
         * ticks is 2 seconds. Parse the string before dividing by it, and treat zero or null as
         * unusable.
         */
        @Attribute(name = "timescale", required = false)
        String timescale;
        /**
         * The Boolean wrapper is null when the attribute is absent, and unboxing it to boolean
         * then throws NullPointerException. The same holds for segmentAlignment,
         * subsegmentAlignment and Representation codecs.
         */
        @Attribute(name = "indexRangeExact", required = false)
        Boolean indexRangeExact;

        public String getIndexRange() {
            return indexRange;
        }

        public void setIndexRange(String indexRange) {
            this.indexRange = indexRange;
        }

        public String getTimescale() {
            return timescale;
        }

        public void setTimescale(String timescale) {
            this.timescale = timescale;
        }

        public Boolean getIndexRangeExact() {
            return indexRangeExact;
        }

        public void setIndexRangeExact(Boolean value) {
            this.indexRangeExact = value;
        }

    }

    public static class Role {

        /**
         * As with the other descriptors, value is only meaningful together with schemeIdUri.
         */
        @Attribute(name = "schemeIdUri", required = false)
        String schemeIdUri;
        @Attribute(name = "value", required = false)
        String value;

        /**
         * Gets the value of the schemeIdUri property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getSchemeIdUri() {
            return schemeIdUri;
        }

        /**
         * Sets the value of the schemeIdUri property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setSchemeIdUri(String value) {
            this.schemeIdUri = value;
        }

        /**
         * Gets the value of the value property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getValue() {
            return value;
        }

        /**
         * Sets the value of the value property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setValue(String value) {
            this.value = value;
        }

    }

}
