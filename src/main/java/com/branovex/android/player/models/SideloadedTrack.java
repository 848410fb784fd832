/*
 * Immutable, parcelable description of an external subtitle or thumbnail track given by URL. One
 * class holds the fields of both kinds, and the builder for each kind fills the other kind's
 * fields with -1 or null. SubtitleBuilder and ThumbnailBuilder share the url and mimeType setters
 * of the abstract Builder. Builder.get() calls the subclass's createTrack, which passes every
 * value to the checking constructor. writeToParcel and the Parcel constructor must handle the
 * fields in the same order.
 */
package com.branovex.android.player.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class SideloadedTrack implements Parcelable {
    /**
     * Selects which group of fields is meaningful: SUBTITLE uses language, label and kind, while
     * THUMBNAIL uses intervalMs, gridWidth and gridHeight.
     */
    public enum Type {
        SUBTITLE,
        THUMBNAIL,
    }

    @NonNull
    public final Type trackType;
    @NonNull
    public final String url;

    // Common properties
    @Nullable
    public final String mimeType;

    // ThumbnailTrack properties
    public final long intervalMs;
    public final long gridWidth;
    public final long gridHeight;

    // SubtitleTrack properties
    public final @Nullable
    String language;
    public final @Nullable
    String label;
    public final @Nullable
    String kind;

    public SideloadedTrack(@NonNull Type trackType,
                           @NonNull String url,
                           @Nullable String mimeType,
                           long intervalMs,
                           long gridWidth,
                           long gridHeight,
                           @Nullable String language,
                           @Nullable String label,
                           @Nullable String kind) {
        if (trackType == null) {
            throw new IllegalArgumentException("Track type can't be null");
        }
        if (url == null) {
            throw new IllegalArgumentException("Url can't be null");
        }
        this.trackType = trackType;
        this.url = url;
        this.mimeType = mimeType;
        this.intervalMs = intervalMs;
        this.gridWidth = gridWidth;
        this.gridHeight = gridHeight;
        this.language = language;
        this.label = label;
        this.kind = kind;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and the enum comes back through
     * readSerializable. Reordering one side without the other shifts every later value. The null
     * checks of the public constructor are not repeated here.
     */
    protected SideloadedTrack(Parcel in) {
        trackType = (Type) in.readSerializable();
        url = in.readString();
        mimeType = in.readString();
        intervalMs = in.readLong();
        gridWidth = in.readLong();
        gridHeight = in.readLong();
        language = in.readString();
        label = in.readString();
        kind = in.readString();
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum is written as a Serializable, and the remaining order must match the Parcel
        // constructor.
        dest.writeSerializable(trackType);
        dest.writeString(url);
        dest.writeString(mimeType);
        dest.writeLong(intervalMs);
        dest.writeLong(gridWidth);
        dest.writeLong(gridHeight);
        dest.writeString(language);
        dest.writeString(label);
        dest.writeString(kind);
    }

    /**
     * The Parcelable mechanism looks up this static field, so it must be named CREATOR.
     */
    public static final Creator<SideloadedTrack> CREATOR = new Creator<SideloadedTrack>() {
        @Override
        public SideloadedTrack createFromParcel(Parcel in) {
            return new SideloadedTrack(in);
        }

        @Override
        public SideloadedTrack[] newArray(int size) {
            return new SideloadedTrack[size];
        }
    };

    /**
     * The self-typed parameter lets the shared setters return the concrete builder, so a chain
     * such as url(...).language(...) keeps the subclass methods. The private constructor means
     * only classes nested here can extend it.
     */
    public static abstract class Builder<T extends Builder> {
        protected String url;
        protected String mimeType;

        private Builder() {
        }

        public T url(String url) {
            this.url = url;
            return this instanceof SubtitleBuilder || this instanceof ThumbnailBuilder ? (T)this : null;
        }

        public T mimeType(String mimeType) {
            this.mimeType = mimeType;
            // The unchecked cast matches because each subclass passes its own type as T.
            return (T) this;
        }

        /**
         * Nothing is cached, so each call builds a new track. If url was never set, the
         * constructor throws IllegalArgumentException.
         */
        public SideloadedTrack get() {
            return createTrack();
        }

        protected abstract SideloadedTrack createTrack();
    }

    /**
     * Any of language, label or kind left unset reaches the track as null.
     */
    public static final class SubtitleBuilder extends Builder<SubtitleBuilder>{
        private String language;
        private String label;
        private String kind;

        public SubtitleBuilder() {
        }

        public SubtitleBuilder language(String language) {
            this.language = language;
            return this;
        }

        public SubtitleBuilder label(String label) {
            this.label = label;
            return this;
        }

        public SubtitleBuilder kind(String kind) {
            this.kind = kind;
            return this;
        }

        @Override
        protected SideloadedTrack createTrack() {
            // We don't use intervalMs, gridW and gridH for SubtitleTrack
            return new SideloadedTrack(Type.SUBTITLE, url, mimeType, -1, -1, -1, language, label, kind) ;
        }
    }

    /**
     * Numeric fields that are never set reach the track as 0.
     */
    public static final class ThumbnailBuilder extends Builder<ThumbnailBuilder>{
        private long intervalMs;
        private long gridWidth;
        private long gridHeight;

        public ThumbnailBuilder() {
        }

        public ThumbnailBuilder gridWidth(long gridWidth) {
            this.gridWidth = gridWidth;
            return this;
        }

        public ThumbnailBuilder gridHeight(long gridHeight) {
            this.gridHeight = gridHeight;
            return this;
        }

        public ThumbnailBuilder intervalMs(long intervalMs) {
            this.intervalMs = intervalMs;
            return this;
        }

        @Override
        protected SideloadedTrack createTrack() {
            // We don't use language, label and kind for ThumbnailTrack
            return new SideloadedTrack(Type.THUMBNAIL, url, mimeType, intervalMs, gridWidth, gridHeight, null, null, null);
        }
    }
}
