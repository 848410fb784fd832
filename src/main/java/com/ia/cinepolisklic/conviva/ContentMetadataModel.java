/*
 * Holds the content and player description that ConvivaSessionManager.updateConvivaSession reads
 * to build a Conviva ContentMetadata. The outer class carries the player type and version and two
 * nested holders. Tags holds string values that become Conviva custom tags, and Propiedades
 * supplies the asset name, viewer id, live flag and a fallback duration. Each member is a plain
 * getter or setter with no checks or defaults, so callers must set both tags and propiedades
 * before the update, because the manager dereferences them with no null checks.
 */
package com.ia.cinepolisklic.conviva;

public class ContentMetadataModel {

    /**
     * Read through getTags() for every custom tag, so it must be non-null whenever the manager
     * builds metadata.
     */
    private Tags tags;
    /**
     * Supplies the asset name, viewer id, live flag and fallback duration, and must be non-null
     * for the same reason as tags.
     */
    private Propiedades propiedades;
    /**
     * Sent to Conviva as ContentMetadata.applicationName, not as a custom tag.
     */
    private String playerType;
    /**
     * The manager sends this outer value as the "playerVersion" custom tag.
     */
    private String playerVersion;

    public String getPlayerType() {
        return playerType;
    }

    public void setPlayerType(String playerType) {
        this.playerType = playerType;
    }

    public String getPlayerVersion() {
        return playerVersion;
    }

    public void setPlayerVersion(String playerVersion) {
        this.playerVersion = playerVersion;
    }

    public Tags getTags() {
        return tags;
    }

    public void setTags(Tags tags) {
        this.tags = tags;
    }

    public Propiedades getPropiedades() {
        return propiedades;
    }

    public void setPropiedades(Propiedades propiedades) {
        this.propiedades = propiedades;
    }

    /**
     * Properties that map onto fixed ContentMetadata fields rather than onto the custom tag map.
     */
    public static class Propiedades {

        /**
         * Used only for non-live content, and only when the player's own duration converts to zero
         * seconds or less. It is assigned without conversion, so it has to be in seconds already:
         * for example, 5400 means a 90-minute title.
         */
        private int duration;
        private String assetName;
        private String streamUrl;
        /**
         * True selects the LIVE stream type, and the manager then sets no duration at all, so
         * duration is ignored for live content.
         */
        private boolean isLive;
        /**
         * Passed unchanged as ContentMetadata.viewerId.
         */
        private String viewerId;
        private String playerName;

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public String getAssetName() {
            return assetName;
        }

        public void setAssetName(String assetName) {
            this.assetName = assetName;
        }

        public String getStreamUrl() {
            return streamUrl;
        }

        public void setStreamUrl(String streamUrl) {
            this.streamUrl = streamUrl;
        }

        public boolean isLive() {
            return isLive;
        }

        public void setLive(boolean live) {
            isLive = live;
        }

        public String getViewerId() {
            return viewerId;
        }

        public void setViewerId(String viewerId) {
            this.viewerId = viewerId;
        }

        public String getPlayerName() {
            return playerName;
        }

        public void setPlayerName(String playerName) {
            this.playerName = playerName;
        }
    }

    /**
     * String values copied one-to-one into the custom tag map under keys that match the field
     * names. Values are Strings, even flag-like ones, because that map is String to String.
     */
    public static class Tags {

        /**
         * This field and the eight that follow it, up to freeView, are sent only when
         * updateConvivaSession is called with isHBO true.
         */
        private String affiliateId;
        private String authorizationToken;
        private String channelCode;
        private String houseId;
        private String logId;
        private String testDevice;
        /**
         * Kept as a preformatted string and passed through without parsing.
         */
        private String timestamp;
        private String subscriptionType;
        private String freeView;
        /**
         * This field and the five after it, up to streamProtocol, are sent on every update,
         * whether or not the HBO branch runs.
         */
        private String isEstrenos;
        private String contentId;
        private String contentType;
        private String genre;
        private String subGenre;
        private String streamProtocol;
        private String connectionType;
        private String playerVersion;

        public String getAffiliateId() {
            return affiliateId;
        }

        public void setAffiliateId(String affiliateId) {
            this.affiliateId = affiliateId;
        }

        public String getAuthorizationToken() {
            return authorizationToken;
        }

        public void setAuthorizationToken(String authorizationToken) {
            this.authorizationToken = authorizationToken;
        }

        public String getChannelCode() {
            return channelCode;
        }

        public void setChannelCode(String channelCode) {
            this.channelCode = channelCode;
        }

        public String getHouseId() {
            return houseId;
        }

        public void setHouseId(String houseId) {
            this.houseId = houseId;
        }

        public String getLogId() {
            return logId;
        }

        public void setLogId(String logId) {
            this.logId = logId;
        }

        public String getTestDevice() {
            return testDevice;
        }

        public void setTestDevice(String testDevice) {
            this.testDevice = testDevice;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public String getSubscriptionType() {
            return subscriptionType;
        }

        public void setSubscriptionType(String subscriptionType) {
            this.subscriptionType = subscriptionType;
        }

        public String getFreeView() {
            return freeView;
        }

        public void setFreeView(String freeView) {
            this.freeView = freeView;
        }

        public String getIsEstrenos() {
            return isEstrenos;
        }

        public void setIsEstrenos(String isEstrenos) {
            this.isEstrenos = isEstrenos;
        }

        public String getContentId() {
            return contentId;
        }

        public void setContentId(String contentId) {
            this.contentId = contentId;
        }

        public String getContentType() {
            return contentType;
        }

        public void setContentType(String contentType) {
            this.contentType = contentType;
        }

        public String getGenre() {
            return genre;
        }

        public void setGenre(String genre) {
            this.genre = genre;
        }

        public String getSubGenre() {
            return subGenre;
        }

        public void setSubGenre(String subGenre) {
            this.subGenre = subGenre;
        }

        public String getStreamProtocol() {
            return streamProtocol;
        }

        public void setStreamProtocol(String streamProtocol) {
            this.streamProtocol = streamProtocol;
        }

        public String getConnectionType() {
            return connectionType;
        }

        public void setConnectionType(String connectionType) {
            this.connectionType = connectionType;
        }

        public String getPlayerVersion() {
            return playerVersion;
        }

        public void setPlayerVersion(String playerVersion) {
            this.playerVersion = playerVersion;
        }

    }

}
