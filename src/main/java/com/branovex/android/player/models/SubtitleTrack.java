package com.branovex.android.player.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.utils.LanguageUtils;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.Util;

import java.util.Locale;

/**
 * Description of a subtitle track in a stream
 *
 */
public class SubtitleTrack extends Track {

    private String language;
    private boolean sideloaded;
    /**
     * Null when the no-argument constructor was used. getLabel then falls back to name or
     * language.
     */
    @Nullable
    private final Format format;
    private String name;
    private String mimeType;
    private String id;
    private String url;

    public SubtitleTrack() {
        super();
        this.format = null;
    }

    /**
     * Copies id, mime type and language into fields with setters. Later changes to them do not
     * touch the Format.
     */
    public SubtitleTrack(@NonNull Format format) {
        super();
        this.format = format;

        // Copy some values into global metadata so that it is easier to
        // access them later on
        setId(format.id);
        setMimeType(format.sampleMimeType);
        setLanguage(format.language);
    }

    //region getters and setters

    /**
     * The format instance associated with the subtitle track.
     *
     * @return The format instance
     */
    @Nullable
    public Format getFormat() {
        return format;
    }

    /**
     * Returns the language.
     *
     * @return The language or null if unknown
     */
    @Nullable
    public String getLanguage() {
        return language;
    }

    /**
     * Sets the language
     *
     * @param language The language to use
     */
    public void setLanguage(@Nullable String language) {
        this.language = language;
    }

    /**
     * Sets if this is an sideloaded track
     *
     * @param sideloaded True if this track is sideloaded, false otherwise
     */
    public void setSideloaded(boolean sideloaded) {
        this.sideloaded = sideloaded;
    }

    /**
     * Returns if this track is sideloaded
     *
     * @return True if the track is sideloaded, false otherwise
     */
    public boolean getSideloaded() {
        return sideloaded;
    }

    /**
     * Returns a human readable name of the track
     *
     * @return The human readable name of the track
     */
    @Nullable
    public String getName() {
        return name;
    }

    /**
     * Sets the name of the subtitle track
     *
     * @param name The human readable name of the track
     */
    public void setName(@Nullable String name) {
        this.name = name;
    }

    /**
     * Returns the mime type of the track
     *
     * @return The mime type of the track
     */
    @Nullable
    public String getMimeType() {
        return mimeType;
    }

    /**
     * Sets the mime type of the track
     *
     * @param mimeType The mime type to use
     */
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Returns the ID of the track
     *
     * @return The id used as master id on HLS streams or null
     */
    @Nullable
    public String getId() {
        return id;
    }

    /**
     * Sets the user readable id of the subtitle
     *
     * @param id the id to set to
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * The label for this track. This is a combination of multiple properties.
     * <p>
     * If the stream provides a label in the internal {@link Format} this label is returned. Otherwise the
     * name of the track is returned if set, or else a localized name based on the ISO 639 code. If the
     * language is unknown <code>Unknown</code> will be returned.
     *
     * @return The label to use for display purposes
     */

    public String getLabel() {
        // Precedence is a non-empty Format label, then a non-empty name, then the display name of
        // the language, then "Unknown". An empty format label or name is skipped.
        if (format != null && format.label != null && !format.label.isEmpty()) {
            return format.label;
        } else if (name != null && !name.isEmpty()) {
            return name;
        } else if (language != null) {
            Locale locale = LanguageUtils.fromString(language);

            // LABEL_LOCALE is a global static on Track. When it is null, the display language is
            // given in the device default locale.
            if (LABEL_LOCALE == null) {
                return locale.getDisplayLanguage();
            } else {
                return locale.getDisplayLanguage(LABEL_LOCALE);
            }
        } else {
            // Returned as a fixed English string and is not localized.
            return "Unknown";
        }
    }

    /**
     * Sets the url of the subtitle track
     *
     * @param url The url of the subtitle track
     */
    public void setUrl(@Nullable String url) {
        this.url = url;
    }


    /**
     * Returns the url of the subtitle track
     *
     * @return the url of the subtitle track or null
     */
    @Nullable
    public String getUrl() {
        return url;
    }

    //endregion

    @Override
    public String toString() {
        // Returns the same text as getLabel, so it changes with LABEL_LOCALE.
        return getLabel();
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + ((Boolean)sideloaded).hashCode();
        result = 31 * result + (language != null ? language.hashCode() : 0);
        result = 31 * result + (mimeType != null ? mimeType.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Track.equals returns false unless obj has exactly this class, so the cast below cannot
        // fail.
        if (!super.equals(obj)) {
            return false;
        }

        SubtitleTrack that = (SubtitleTrack)obj;

        // format is not compared. Two tracks with different Format objects but the same copied
        // fields and indexes are equal.
        return this.sideloaded == that.sideloaded
                && Util.areEqual(this.language, that.language)
                && Util.areEqual(this.mimeType, that.mimeType)
                && Util.areEqual(this.name, that.name)
                && Util.areEqual(this.id, that.id)
                && Util.areEqual(this.url, that.url);
    }
}
