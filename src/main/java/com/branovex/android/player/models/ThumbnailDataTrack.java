/*
 * Mutable, parcelable holder for how a stream's thumbnails are laid out and fetched: tile and grid
 * sizes, segment-template numbering, period timing, URL, type and cache flags. The Format
 * constructor seeds width, height and bitrate, and setters fill in the rest. For segment-based
 * tracks, setRepresentation must run before getSegmentUrl, which resolves a segment number against
 * the representation's base URL. getAbsoluteUrl roots a relative url in the directory of a
 * manifest URL.
 */
package com.branovex.android.player.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.branovex.utils.Log;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.dash.manifest.Representation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ThumbnailDataTrack implements Parcelable {
    private final static String TAG = "ThumbnailDataTrack";
    /**
     * These are the values meant for type. A new instance has type 0, which is TYPE_UNKNOWN, until
     * setType is called.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_JPEG_TEMPLATE = 1;
    public static final int TYPE_WEBVTT_INDEX = 2;
    public static final int TYPE_BIF = 3;

    /**
     * Retained only in source, so it has no effect at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ThumbnailFormat {
    }

    private int type;
    private int bitrate;
    private long periodStartMs;
    private int thumbnailWidth;
    private int thumbnailHeight;
    private int gridWidth;
    private int gridHeight;
    private long startSegmentNumber;
    private long templateDuration;
    private Representation.MultiSegmentRepresentation representation;
    private long periodDurationMs;
    private String url;
    private long timeMs;
    private int maxIndex;
    /**
     * These defaults hold for the no-argument and Format constructors. The Parcel constructor
     * overwrites both with the values read back.
     */
    private boolean enableCache = true;
    private boolean preserveCache = false;
    private boolean mSideloaded;

    public ThumbnailDataTrack() {
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them, or later values land in
     * the wrong fields. Each boolean comes back from one byte, and any nonzero byte means true.
     */
    protected ThumbnailDataTrack(Parcel in) {
        periodStartMs = in.readLong();
        thumbnailWidth = in.readInt();
        thumbnailHeight = in.readInt();
        startSegmentNumber = in.readLong();
        templateDuration = in.readLong();
        bitrate = in.readInt();
        periodDurationMs = in.readLong();
        url = in.readString();
        timeMs = in.readLong();
        maxIndex = in.readInt();
        gridWidth = in.readInt();
        gridHeight = in.readInt();
        enableCache = in.readByte() != 0;
        preserveCache = in.readByte() != 0;
        mSideloaded = in.readByte() != 0;
    }

    /**
     * Copies only the tile size and bitrate from the ExoPlayer Format. Everything else keeps its
     * field default.
     */
    @SuppressWarnings("WeakerAccess")
    public ThumbnailDataTrack(Format format) {
        this();

        setThumbnailWidth(format.width);
        setThumbnailHeight(format.height);
        setBitrate(format.bitrate);
    }

    public long getPeriodStartMs() {
        return periodStartMs;
    }

    public void setPeriodStartMs(long periodStartMs) {
        this.periodStartMs = periodStartMs;
    }

    public int getThumbnailWidth() {
        return thumbnailWidth;
    }

    public void setThumbnailWidth(int width) {
        thumbnailWidth = width;
    }

    public int getThumbnailHeight() {
        return thumbnailHeight;
    }

    public void setThumbnailHeight(int height) {
        thumbnailHeight = height;
    }

    public int getGridWidth() {
        return gridWidth;
    }

    public void setGridWidth(int gridWidth) {
        this.gridWidth = gridWidth;
    }

    public int getGridHeight() {
        return gridHeight;
    }

    public void setGridHeight(int gridHeight) {
        this.gridHeight = gridHeight;
    }

    public long getStartSegmentNumber() {
        return startSegmentNumber;
    }

    public void setStartSegmentNumber(long startSegmentNumber) {
        this.startSegmentNumber = startSegmentNumber;
    }

    public long getTemplateDuration() {
        return templateDuration;
    }

    public void setTemplateDuration(long templateDuration) {
        this.templateDuration = templateDuration;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setRepresentation(Representation.MultiSegmentRepresentation r) {
        this.representation = r;
    }

    /**
     * Looks up the ranged URI for segment number from the stored representation and resolves it
     * against that representation's baseUrl. setRepresentation must have been called first.
     */
    public Uri getSegmentUrl(int number) {
        return representation.getSegmentUrl(number).resolveUri(representation.baseUrl);
    }

    public long getPeriodDurationMs() {
        return periodDurationMs;
    }

    public void setPeriodDurationMs(long periodDuration) {
        this.periodDurationMs = periodDuration;
    }

    public boolean isSideloaded() {
        return mSideloaded;
    }

    public void setSideloaded(boolean sideloaded) {
        mSideloaded = sideloaded;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getTimeMs() {
        return timeMs;
    }

    public void setTimeMs(long timeMs) {
        this.timeMs = timeMs;
    }

    public int getMaxIndex() {
        return maxIndex;
    }

    public void setMaxIndex(int maxIndex) {
        this.maxIndex = maxIndex;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isEnableCache() {
        return enableCache;
    }

    public void setEnableCache(boolean enableCache) {
        this.enableCache = enableCache;
    }

    public boolean isPreserveCache() {
        return preserveCache;
    }

    public void setPreserveCache(boolean preserveCache) {
        this.preserveCache = preserveCache;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the parcel layout that the Parcel constructor reads back.
        dest.writeLong(periodStartMs);
        dest.writeInt(thumbnailWidth);
        dest.writeInt(thumbnailHeight);
        dest.writeLong(startSegmentNumber);
        dest.writeLong(templateDuration);
        dest.writeInt(bitrate);
        dest.writeLong(periodDurationMs);
        dest.writeString(url);
        dest.writeLong(timeMs);
        dest.writeInt(maxIndex);
        dest.writeInt(gridWidth);
        dest.writeInt(gridHeight);
        // Each boolean is written as a single byte, 1 or 0, matching the != 0 test on the reading
        // side.
        dest.writeByte((byte) (enableCache ? 1 : 0));
        dest.writeByte((byte) (preserveCache ? 1 : 0));
        dest.writeByte((byte) (mSideloaded ? 1 : 0));
    }

    /**
     * The Parcelable mechanism uses this field to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<ThumbnailDataTrack> CREATOR = new Creator<ThumbnailDataTrack>() {
        @Override
        public ThumbnailDataTrack createFromParcel(Parcel in) {
            return new ThumbnailDataTrack(in);
        }

        @Override
        public ThumbnailDataTrack[] newArray(int size) {
            return new ThumbnailDataTrack[size];
        }
    };

    /**
     * Applies the relative-URL resolution below to the track's current url.
     */
    public String getAbsoluteUrl(String manifest) {
        return getAbsoluteUrl(getUrl(), manifest);
    }

    /**
     * A url with no scheme counts as relative, so "img/x.jpg" returns true.
     */
    public boolean isRelativeUrl() {
        Uri url = Uri.parse(getUrl());
        return url.getScheme() == null || url.isRelative();
    }

    /**
     * Absolute URLs are returned unchanged. A relative one is appended to the manifest URL's
     * directory.
     */
    private String getAbsoluteUrl(String url, String manifestUrl) {
        Uri parse = Uri.parse(url);
        if (parse.getScheme() == null || parse.isRelative()) {
            if (manifestUrl != null) {
                // Keeps everything before the last slash, dropping the manifest file name. For
                // example, manifest "dir/sub/list.mpd" with url "img.jpg" gives root "dir/sub" and
                // the result "dir/sub/img.jpg".
                String root = manifestUrl.substring(0, manifestUrl.lastIndexOf("/"));
                url = root + "/" + url;
            } else {
                // With no manifest to resolve against, the relative url is logged and returned as
                // is.
                Log.w(TAG, "Provided URL '" + url + "' seems to be relative, but no manifest was specified, so no absolute URL could be generated!");
            }
        }
        return url;
    }

}
