/*
 * Represents a linear VAST ad stored across several content-provider tables, and rebuilds it as
 * VAST XML. The ad row is read first, then refreshChildren loads impression beacons (type 1),
 * creatives ordered by seq (each with its media file row), and tracking beacons (type 0), which
 * are attached to creatives by creative id. Each object turns back into ContentValues for storage.
 * generateVastXML walks the same tree and writes every impression, error and tracking URL as
 * proxyUriBase plus a row id, so these URLs only point at real rows once the rows have been stored
 * and their ids set.
 */
package com.briridor.virtuososdk.ads.vast;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.ads.VirtuosoBaseAd;
import com.briridor.virtuososdk.client.ads.IVideoAd;
import com.briridor.virtuososdk.database.impl.provider.AdCreativeSlot;
import com.briridor.virtuososdk.database.impl.provider.AdTrackingBeacon;
import com.briridor.virtuososdk.database.impl.provider.AdVideoCache;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class VirtuosoVideoAd extends VirtuosoBaseAd implements IVideoAd {

    /**
     * These segments are joined as proxyUriBase + "ads/" + segment + "/" + rowId; with a base P
     * and error row 42 the result is "Pads/error/42".
     */
    public static final String ERROR_PATH = "error";
    public static final String TRACKING_BASE_URI_PATH = "ads/";
    public static final String TRACKING_PATH = "adtracking";
    public static final String IMPRESSION_PATH = "impression";

    /**
     * Impression beacons of this ad, filled by refreshChildren or replaced by setImpressions;
     * generateVastXML reads them in list order.
     */
    private ArrayList<VirtuosoAdImpression> impressions;
    /**
     * Creatives in seq order when loaded from the database; each one owns its tracking events and
     * media file.
     */
    private ArrayList<VirtuosoAdCreative> creatives;
    /**
     * Only whether this is empty matters to generateVastXML; the URL it writes is the proxy error
     * URL, not this value.
     */
    private String errorUri;
    /**
     * Read once at construction, so a later change to CommonUtil.getProxy() does not affect URLs
     * built by this instance.
     */
    private String proxyUriBase;

    /**
     * Both public construction paths chain here, so the child lists exist before any loading or
     * adding takes place.
     */
    private VirtuosoVideoAd() {
        impressions = new ArrayList<VirtuosoAdImpression>();
        creatives = new ArrayList<VirtuosoVideoAd.VirtuosoAdCreative>();
        proxyUriBase = CommonUtil.getProxy();
    }
    /**
     * Create an ad from a cursor
     * @param c cursor positioned on the ad row
     */
    public VirtuosoVideoAd(Cursor c) {
        // Must run first: loadFromCursor ends in refreshChildren, which clears the lists this
        // constructor creates.
        this();
        loadFromCursor(c);
    }

    /**
     * Protected constructor for a new, not yet stored ad
     */
    protected VirtuosoVideoAd(String aAdId, int aAssetId, int aSequence,
                              String aSystem, String aTitle, String aDescription, String aErrorUri, String aSourceUri) {
        this();
        // -1 marks an ad that has no database row yet; until dbId is set, buildErrorUrl would end
        // in "/-1".
        dbId = -1;
        adId = aAdId;
        assetId = aAssetId;
        adPosition = aSequence;
        adSystem = aSystem;
        title = aTitle;
        description = aDescription;
        errorUri = aErrorUri;
        url = aSourceUri;
        modifyTime = System.currentTimeMillis();
        calculateDefaultRefreshTime();
    }

    /**
     * Load from a cursor
     */
    @Override
    protected void loadFromCursor(Cursor c) {
        // The base columns are read before refreshChildren, whose queries filter on adId and use
        // contentResolver and authority.
        super.loadFromCursor(c);
        // The key "error" is the same one that getContentValues writes, so a store-and-reload
        // round trip keeps the error URI.
        errorUri = c.getString(c.getColumnIndex("error"));
        refreshChildren();
    }

    /**
     * Loads the impressions, creatives and their tracking events of this ad from the database
     */
    public void refreshChildren() {
        // Rows loaded earlier are cleared before the lists are filled again.
        impressions.clear();
        creatives.clear();
        // Declared outside the try so the finally block can close whichever cursors were opened,
        // even when a later query throws.
        Cursor impressionCursor = null;
        Cursor creativeCursor = null;
        Cursor trackingCursor = null;
        try {
            // Load the impression beacons
            impressionCursor = contentResolver.query(AdTrackingBeacon.Columns.CONTENT_URI(authority), AdTrackingBeacon.DEFAULT_PROJECTION,
                    "adid=? AND type=?", new String[] { adId, Integer.toString(1) }, null);
            // A null or empty cursor leaves impressions empty. Type 1 is the value
            // VirtuosoAdImpression.getContentValues stores.
            if (impressionCursor != null && impressionCursor.getCount() > 0) {
                if (impressionCursor.moveToFirst()) {
                    do {
                        // Each impression keeps its _id as rowId, which later becomes the last
                        // segment of its proxy impression URL.
                        impressions.add(new VirtuosoAdImpression(impressionCursor));
                    } while (impressionCursor.moveToNext());
                }
            }
            // Now load all other child objects
            creativeCursor = contentResolver.query(AdCreativeSlot.Columns.CONTENT_URI(authority), AdCreativeSlot.DEFAULT_PROJECTION,
                    "adid=?",
                    new String[] { adId }, "seq ASC");
            // Because of the "seq ASC" order, creatives are added, and later written to XML, in
            // sequence order.
            if (creativeCursor != null && creativeCursor.getCount() > 0) {
                // Column indexes are looked up once per cursor and reused for every row. Their
                // order must match the order in which the VirtuosoAdCreative constructor reads
                // them.
                int[] idxs = VirtuosoAdCreative.getCursorIndexMap(creativeCursor);
                if (creativeCursor.moveToFirst()) {
                    do {
                        // Each creative runs its own AdVideoCache query for its media file, so
                        // loading n creatives costs n extra queries.
                        VirtuosoAdCreative creative = new VirtuosoAdCreative(creativeCursor, idxs, contentResolver, authority);
                        creatives.add(creative);
                    } while (creativeCursor.moveToNext());
                }
            }

            // Tracking beacons (type 0) are loaded after the creatives because each one must be
            // attached to an already loaded creative.
            trackingCursor = contentResolver.query(AdTrackingBeacon.Columns.CONTENT_URI(authority), AdTrackingBeacon.DEFAULT_PROJECTION,
                    "adid=? AND type=?", new String[] { adId, Integer.toString(0) }, null);
            if (trackingCursor != null && trackingCursor.getCount() > 0) {
                int[] idxs = VirtuosoAdTracking.getCursorIndexMap(trackingCursor);
                int idx = trackingCursor.getColumnIndex("creativeid");
                if (trackingCursor.moveToFirst()) {
                    do {
                        // Beacons are matched to creatives ignoring case. A beacon with a null
                        // creative id, or with no matching creative, is skipped. The break gives a
                        // beacon only to the first creative whose id matches.
                        String creativeId = trackingCursor.getString(idx);
                        for (VirtuosoAdCreative c : creatives) {
                            if (creativeId != null && creativeId.equalsIgnoreCase(c.creativeId)) {
                                c.addTrackingEvent(new VirtuosoAdTracking(trackingCursor, idxs));
                                break;
                            }
                        }
                    } while (trackingCursor.moveToNext());
                }
            }

        } finally {
            if (impressionCursor != null)
            {
                impressionCursor.close();
            }
            if (creativeCursor != null)
            {
                creativeCursor.close();
            }
            if (trackingCursor != null)
            {
                trackingCursor.close();
            }
        }
    }

    @Override
    public boolean isLinear() {
        // Always true; no non-linear form is modelled.
        return true;
    }

    @Override
    public List<IVideoAdCreative> getCreatives() {
        // Returns a new list, so callers cannot add to or remove from the internal list, but the
        // creative objects themselves are shared.
        return new ArrayList<IVideoAdCreative>(creatives);
    }

    public ArrayList<VirtuosoAdImpression> getImpressions() {
        // Returns the live list: changes made through it show up in later generateVastXML output
        // and are cleared by refreshChildren.
        return impressions;
    }

    protected void setImpressions(ArrayList<VirtuosoAdImpression> impressions) {
        // Replaces the list reference, so a later refreshChildren call clears the caller's list
        // object.
        this.impressions = impressions;
    }

    public ArrayList<VirtuosoAdCreative> getInternalCreatives() {
        return creatives;
    }

    protected void setInternalCreatives(ArrayList<VirtuosoAdCreative> creatives) {
        this.creatives = creatives;
    }

    @Override
    public ContentValues getContentValues() {
        // Adds the ad's own error column to the base row values.
        ContentValues values = super.getContentValues();
        values.put("error", errorUri);
        return values;
    }

    /**
     * Builds valid vast xml for this video ad
     * @param document destination document
     * @param rootNode node to which the ad element is appended
     */
    public void generateVastXML(Document document, Element rootNode)
    {
        // Builds Ad > InLine > AdSystem, AdTitle, optional Description and Error, one Impression
        // per beacon, then Creatives, and appends the result under rootNode.
        Element adNode = document.createElement("Ad");
        adNode.setAttribute("id", adId);
        // A position of zero or less leaves out the sequence attribute.
        if (adPosition > 0)
            adNode.setAttribute("sequence", Integer.toString(adPosition));
        Element inLinear = document.createElement("InLine");

        Element adSystemNode = document.createElement("AdSystem");
        adSystemNode.appendChild(document.createTextNode(adSystem));
        inLinear.appendChild(adSystemNode);

        Element titleNode = document.createElement("AdTitle");
        titleNode.appendChild(document.createTextNode(title));
        inLinear.appendChild(titleNode);

        if (!TextUtils.isEmpty(description)) {
            Element descNode = document.createElement("Description");
            descNode.appendChild(document.createTextNode(description));
            inLinear.appendChild(descNode);
        }

        // Error is written only when an error URI was stored, and its text is the proxy URL built
        // from dbId.
        if (!TextUtils.isEmpty(errorUri)) {
            Element errorNode = document.createElement("Error");
            errorNode.appendChild(document.createTextNode(buildErrorUrl()));
            inLinear.appendChild(errorNode);
        }

        for (VirtuosoAdImpression beacon : impressions) {
            Element impressionNode = document.createElement("Impression");
            // The impression id attribute is added only when a name exists; the text always points
            // at the proxy impression path.
            impressionNode.appendChild(document.createTextNode(beacon.buildImpressionUrl(proxyUriBase)));
            if (beacon.getId() != null) {
                impressionNode.setAttribute("id", beacon.getId());
            }
            inLinear.appendChild(impressionNode);
        }

        // Creatives is always written, even when the list is empty, in which case it has no
        // children.
        Element creativesNode = document.createElement("Creatives");
        inLinear.appendChild(creativesNode);
        for (VirtuosoAdCreative c : creatives) {
            c.generateVastXML(document, creativesNode, proxyUriBase);
        }
        adNode.appendChild(inLinear);
        rootNode.appendChild(adNode);
    }

    private String buildErrorUrl() {
        // With base P and dbId 7 this returns "Pads/error/7".
        return proxyUriBase + TRACKING_BASE_URI_PATH + ERROR_PATH + "/" + dbId;
    }

    /**
     * One impression beacon row (type 1) of an ad; its rowId identifies it in the proxy impression
     * URL.
     */
    public static class VirtuosoAdImpression {
        /**
         * -1 until the object is read from a cursor or given a row id through setRowId.
         */
        private int rowId = -1;
        private String id;
        private String uri;
        private String adId;

        public VirtuosoAdImpression(Cursor c) {
            rowId = c.getInt(c.getColumnIndex("_id"));
            id = c.getString(c.getColumnIndex("name"));
            uri = c.getString(c.getColumnIndex("url"));
            adId = c.getString(c.getColumnIndex("adid"));
        }

        /**
         * Used for a beacon that is not stored yet; rowId stays -1.
         */
        public VirtuosoAdImpression(String aUri, String aId, String aAdId) {
            id = aId;
            uri = aUri;
            adId = aAdId;
        }

        protected int getRowId() {
            return rowId;
        }

        protected void setRowId(int rowId) {
            this.rowId = rowId;
        }

        public String getId() {
            return id;
        }

        public String getAdId() {
            return adId;
        }

        public String getUri() {
            return uri;
        }

        public ContentValues getContentValues() {
            ContentValues values = new ContentValues();
            // _id is written only for a positive rowId, so an unstored beacon leaves the id to the
            // provider.
            if (rowId > 0) {
                values.put("_id", rowId);
            }
            // name is left out when empty, so a reload reads it back as null and no id attribute
            // is written in the XML.
            if ( !TextUtils.isEmpty(id))
            {
                values.put("name", id);
            }
            values.put("adid", adId);
            values.put("url", uri);
            // The constant 1 marks an impression, matching the type filter used in
            // refreshChildren.
            values.put("type", 1);
            return values;
        }

        private String buildImpressionUrl(String proxyUriBase) {
            // Row 12 with base P gives "Pads/impression/12".
            return proxyUriBase + TRACKING_BASE_URI_PATH + IMPRESSION_PATH + "/" + rowId;
        }
    }

    /**
     * One linear creative of an ad, with its media attributes, an optional downloaded media file
     * and its tracking beacons.
     */
    public static class VirtuosoAdCreative implements IVideoAdCreative {

        private int rowId;
        private String adId;
        private String creativeId;
        private int sequence;
        private String skipOffset;
        private String mediaId;
        private String delivery;
        private String type;
        private int width;
        private int height;
        private String duration;
        private boolean scalable;
        private int durationSeconds;
        /**
         * Holds the _id of the AdVideoCache row; the cursor constructor looks up the media file by
         * this value.
         */
        private int mediaFileId;
        private ArrayList<VirtuosoAdTracking> trackingEvents;
        /**
         * Stays null when no AdVideoCache row has this mediaFileId or when no media info has been
         * set.
         */
        private VirtuosoAdMediaFile mediaFile;

        /**
         * Fields are read in the fixed order of getCursorIndexMap through a running index, so
         * reordering either side would put columns into the wrong fields.
         */
        public VirtuosoAdCreative(Cursor c, int[] idxs, ContentResolver contentResolver, String provAuth) {
            int idx = 0;
            rowId = c.getInt(idxs[idx++]);
            adId = c.getString(idxs[idx++]);
            creativeId = c.getString(idxs[idx++]);
            sequence = c.getInt(idxs[idx++]);
            skipOffset = c.getString(idxs[idx++]);
            mediaId = c.getString(idxs[idx++]);
            duration = c.getString(idxs[idx++]);
            durationSeconds = c.getInt(idxs[idx++]);
            mediaFileId = c.getInt(idxs[idx++]);
            delivery = c.getString(idxs[idx++]);
            type = c.getString(idxs[idx++]);
            width = c.getInt(idxs[idx++]);
            height = c.getInt(idxs[idx++]);
            // Only the stored value 1 counts as scalable; any other value means false.
            scalable = c.getInt(idxs[idx++]) == 1;// database is storing this an integer
            trackingEvents = new ArrayList<VirtuosoAdTracking>();
            Cursor subCursor = null;
            try {
                // Loads the media file row by mfid; when several rows match, only the first one is
                // used.
                subCursor = contentResolver.query(AdVideoCache.Columns.CONTENT_URI(provAuth),
                        AdVideoCache.DEFAULT_PROJECTION,
                        "_id=?",
                        new String[] { Integer.toString(mediaFileId)}, null);
                if (subCursor != null && subCursor.moveToFirst()) {
                    mediaFile = new VirtuosoAdMediaFile(subCursor);
                }
            } finally {
                if (subCursor != null) {
                    subCursor.close();
                }
            }
        }

        /**
         * Builds a creative that is not stored yet: rowId is -1, media fields stay empty until
         * setMediaInfo, and mediaFileId stays 0 until setMediaFileId.
         */
        public VirtuosoAdCreative(String aAdId, String aCreativeId, int aSequence,
                                  String aSkipOffset, String aDuration, int aDurationSeconds) {
            rowId = -1;
            adId = aAdId;
            creativeId = aCreativeId;
            sequence = aSequence;
            skipOffset = aSkipOffset;
            duration = aDuration;
            durationSeconds = aDurationSeconds;
            trackingEvents = new ArrayList<VirtuosoAdTracking>();
        }

        public VirtuosoAdMediaFile getMediaFile() {
            return mediaFile;
        }

        /**
         * Sets the media attributes written to MediaFile in the XML; it leaves mediaFileId
         * unchanged, so that value must be set separately before storing.
         */
        protected void setMediaInfo(VirtuosoAdMediaFile mediaFile, String mediaId, String del,
                                    String aType, int aWidth, int aHeight, boolean aScalable) {
            this.mediaFile = mediaFile;
            this.mediaId = mediaId;
            this.delivery = del;
            this.type = aType;
            this.width = aWidth;
            this.height = aHeight;
            this.scalable = aScalable;
        }

        public static int[] getCursorIndexMap(Cursor c) {
            // The position of each entry is part of the contract with the constructor; adding a
            // column means changing both places in the same order.
            int[] idxs = new int[] {
                    c.getColumnIndex("_id")
                    , c.getColumnIndex("adid")
                    , c.getColumnIndex("creativeid")
                    , c.getColumnIndex("seq")
                    , c.getColumnIndex("skip")
                    , c.getColumnIndex("mediaid")
                    , c.getColumnIndex("duration")
                    , c.getColumnIndex("duration_sec")
                    , c.getColumnIndex("mfid")
                    , c.getColumnIndex("delivery")
                    , c.getColumnIndex("type")
                    , c.getColumnIndex("width")
                    , c.getColumnIndex("height")
                    , c.getColumnIndex("scalable")
            };
            return idxs;
        }

        protected int getRowId() {
            return rowId;
        }

        protected void setMediaFileId(int mediaFileId) {
            this.mediaFileId = mediaFileId;
        }

        @Override
        public String getCreativeId() {
            return creativeId;
        }

        @Override
        public double getDuration() {
            // Returns the stored whole-second value, not a value parsed from the duration string.
            return durationSeconds;
        }

        @Override
        public boolean isSkippable() {
            // A creative counts as skippable whenever a skip offset string is present, whatever
            // its format.
            return !TextUtils.isEmpty(skipOffset);
        }

        @Override
        public double getSkipTimeOffset() {
            // -1 means that no skip offset is set.
            if (TextUtils.isEmpty(skipOffset))
                return -1;

            // Now we need to convert the skipOffset time to seconds
            int[] mult = new int[] { 60 * 60, 60, 1};
            double offsetInSeconds = 0;
            // Only the hh:mm:ss form is converted: "00:00:05.500" gives 0*3600 + 0*60 + 5.5 = 5.5
            // seconds. A token that fails to parse adds 0, while the others are still summed. Any
            // other number of tokens, for example "25%", returns -1.
            String[] offsetTokens = skipOffset.split(":");
            if (offsetTokens.length == 3)
            {
                for (int j = 0; j < offsetTokens.length; j++) {
                    try {
                        double val = Double.parseDouble(offsetTokens[j]);
                        offsetInSeconds += (mult[j] * val);
                    } catch (NumberFormatException e) {
                        CnCLogger.Log.d("Could not parse time from " + offsetTokens[j]);
                    }
                }
            }
            else
            {
                CnCLogger.Log.d("Could not parse duration " + skipOffset);
                offsetInSeconds = -1;
            }
            return offsetInSeconds;
        }

        @Override
        public String getFilePath() {
            // Returns the media file path whatever its download status, unlike generateVastXML,
            // which uses it only once the download is complete.
            if (mediaFile != null)
                return mediaFile.getFilePath();
            return null;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public String getContentType() {
            return type;
        }

        public void addTrackingEvent(VirtuosoAdTracking c) {
            trackingEvents.add(c);
        }

        public ArrayList<VirtuosoAdTracking> getTrackingEvents() {
            return trackingEvents;
        }

        protected void setTrackingEvents(ArrayList<VirtuosoAdTracking> events) {
            this.trackingEvents = events;
        }

        /**
         * _id is not written, so this creative's rowId does not go into the row values.
         */
        protected ContentValues buildContentValues() {
            ContentValues values = new ContentValues();
            values.put("adid", adId);
            values.put("creativeid", creativeId);
            values.put("seq", sequence);
            values.put("skip", skipOffset);
            values.put("mediaid", mediaId);
            values.put("duration", duration);
            values.put("duration_sec", durationSeconds);
            values.put("mfid", mediaFileId);
            values.put("delivery", delivery);
            values.put("type", type);
            values.put("width", width);
            values.put("height", height);
            // scalable is stored as a boolean, which the cursor constructor reads back as the
            // integer 1 or 0.
            values.put("scalable", scalable);

            return values;
        }

        public void generateVastXML(Document document, Element creativesNode, String proxyUriBase) {
            Element creativeNode = document.createElement("Creative");
            // The id attribute is written only when a creative id exists, and sequence only when
            // it is positive.
            if (creativeId != null) {
                creativeNode.setAttribute("id", creativeId);
            }
            if (sequence > 0) {
                creativeNode.setAttribute("sequence", Integer.toString(sequence));
            }
            Element inLinear = document.createElement("Linear");
            creativeNode.appendChild(inLinear);
            if (!TextUtils.isEmpty(skipOffset)) {
                inLinear.setAttribute("skipoffset", skipOffset);
            }
            Element durNode = document.createElement("Duration");
            // The duration string is written as stored; durationSeconds does not appear in the
            // XML.
            durNode.appendChild(document.createTextNode(duration));
            inLinear.appendChild(durNode);

            // TrackingEvents is written only when at least one beacon is attached.
            if (trackingEvents.size() > 0) {
                Element trackingEventsNode = document.createElement("TrackingEvents");
                inLinear.appendChild(trackingEventsNode);

                for (VirtuosoAdTracking event : trackingEvents) {
                    Element eventNode = document.createElement("Tracking");
                    eventNode.setAttribute("event", event.getName());
                    String offset = event.getOffset();
                    if (!TextUtils.isEmpty(offset))
                        eventNode.setAttribute("offset", offset);
                    // Each Tracking element points at the proxy with the beacon's row id, not at
                    // the stored beacon URL.
                    eventNode.appendChild(document.createTextNode(event.buildTrackingUrl(proxyUriBase)));
                    trackingEventsNode.appendChild(eventNode);
                }
            }

            Element mediaFilesNode = document.createElement("MediaFiles");
            Element mediaFileNode = document.createElement("MediaFile");
            if (!TextUtils.isEmpty(mediaId))
                mediaFileNode.setAttribute("id", mediaId);
            mediaFileNode.setAttribute("delivery", delivery);
            mediaFileNode.setAttribute("type", type);
            mediaFileNode.setAttribute("width", Integer.toString(width));
            mediaFileNode.setAttribute("height", Integer.toString(height));
            mediaFileNode.setAttribute("scalable", Boolean.toString(scalable));
            String filePath = null;
            // use the local file once the download is complete
            if (mediaFile != null && mediaFile.getDownloadStatus() == Common.AssetStatus.DOWNLOAD_COMPLETE) {
                filePath = mediaFile.getFilePath();
            }
            // The text falls back in this order: the local path once the download is complete,
            // then the remote asset URL, then an empty string when there is no media file.
            mediaFileNode.appendChild(document.createTextNode(filePath != null ? filePath : (mediaFile != null ? mediaFile.getAssetURL() : "")));
            mediaFilesNode.appendChild(mediaFileNode);
            inLinear.appendChild(mediaFilesNode);
            creativesNode.appendChild(creativeNode);
        }

    }

    /**
     * One tracking beacon row, linked to its creative by creativeId and identified in proxy URLs
     * by its row id.
     */
    public static class VirtuosoAdTracking {
        private int id;
        private String adId;
        private String uri;
        private String name;
        private int type;

        private String offset;
        private String creativeId;

        /**
         * Reads the columns in the order given by getCursorIndexMap, so the two must change
         * together.
         */
        public VirtuosoAdTracking(Cursor c, int[] idxs) {
            int idx = 0;
            id = c.getInt(idxs[idx++]);
            adId = c.getString(idxs[idx++]);
            uri = c.getString(idxs[idx++]);
            name = c.getString(idxs[idx++]);
            type = c.getInt(idxs[idx++]);
            offset = c.getString(idxs[idx++]);
            creativeId = c.getString(idxs[idx++]);
        }

        protected VirtuosoAdTracking(String aAdId, String aUri, String aEventName, int aType,
                                     String aOffset, String aCreativeId) {
            // -1 marks an unstored beacon; its proxy URL would end in "/-1" until setRowId is
            // called.
            id = -1;
            adId = aAdId;
            uri = aUri;
            name = aEventName;
            type = aType;
            offset = aOffset;
            creativeId = aCreativeId;
        }

        public static int[] getCursorIndexMap(Cursor c) {
            int[] idxs = new int[] {
                    c.getColumnIndex("_id")
                    , c.getColumnIndex("adid")
                    , c.getColumnIndex("url")
                    , c.getColumnIndex("name")
                    , c.getColumnIndex("type")
                    , c.getColumnIndex("videoOffset")
                    , c.getColumnIndex("creativeid")
            };
            return idxs;

        }

        protected int getRowId() {
            return id;
        }

        protected void setRowId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public String getUri() {
            return uri;
        }

        public String getOffset() {
            return offset;
        }

        protected void setUri(String uri) {
            this.uri = uri;
        }

        protected void setOffset(String offset) {
            this.offset = offset;
        }

        public ContentValues getContentValues() {
            ContentValues values = new ContentValues();
            // _id is written only for a positive id, so an insert of a new beacon leaves the id to
            // the provider.
            if (id > 0)
                values.put("_id", id);
            values.put("adid", adId);
            values.put("url", uri);
            values.put("name", name);
            values.put("type", type);
            values.put("videoOffset", offset);
            values.put("creativeid", creativeId);
            return values;
        }

        private String buildTrackingUrl(String proxyUriBase) {
            // Row 3 with base P gives "Pads/adtracking/3".
            return proxyUriBase + TRACKING_BASE_URI_PATH + TRACKING_PATH + "/" + id;
        }

    }


}
