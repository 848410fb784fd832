// Stand-in for the Google Cast framework's MediaTrack (a cast device, not served here): one text,
// audio or video track of a cast media item.
package com.google.android.gms.cast;

import org.json.JSONObject;

public class MediaTrack {
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_VIDEO = 3;

    private final long id;
    private final int type;
    private String name;
    private String language;
    private String contentType;

    MediaTrack(long id, int type) {
        this.id = id;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getLanguage() {
        return language;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * Always null in this stub; the Cast framework's MediaTrack returns the custom data given to
     * its builder, or null when none was set.
     */
    public JSONObject getCustomData() {
        return null;
    }

    public static class Builder {
        private final MediaTrack track;

        public Builder(long id, int type) {
            track = new MediaTrack(id, type);
        }

        public Builder setName(String name) {
            track.name = name;
            return this;
        }

        public Builder setLanguage(String language) {
            track.language = language;
            return this;
        }

        public Builder setContentType(String contentType) {
            track.contentType = contentType;
            return this;
        }

        /**
         * The content ID is dropped in this stub, while the Cast framework's builder stores it for
         * getContentId.
         */
        public Builder setContentId(String contentId) {
            return this;
        }

        public MediaTrack build() {
            return track;
        }
    }
}
