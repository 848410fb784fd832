package com.briridor.virtuososdk.database.impl.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * @exclude
 *
 */
public final class File {
    private File() {
    	//not used
    }
    

    /**
     * Column names to request when a full file row is needed; each entry must exist in the content
     * table.
     */
    public static String[] FULL_PROJECTION = {
    	FileColumns._ID,
    	FileColumns.UUID,
    	FileColumns.PARENT_UUID,
    	FileColumns.FEED_UUID,
    	FileColumns.ASSET_ID,
    	FileColumns.ASSET_URL,
    	FileColumns.CREATION_TIME,
    	FileColumns.CURRENT_SIZE,
    	FileColumns.DESCRIPTION,
    	FileColumns.ERROR_TYPE,
    	FileColumns.EXPECTED_SIZE,
    	FileColumns.CONTENT_LENGTH,
    	FileColumns.FILE_PATH,
    	FileColumns.MIME_TYPE,
    	FileColumns.MODIFY_TIME,
    	FileColumns.COMPLETE_TIME,
    	FileColumns.ERROR_COUNT,
    	FileColumns.PENDING,
    	FileColumns.ADDED,
    	FileColumns.TYPE,
    	FileColumns.SUBTYPE,
    	FileColumns.CLIENT_AUTHORITY,
    	FileColumns.SEGMENTED_FRAG_COMPLETED_COUNT,
    	FileColumns.SEGMENTED_FRAG_COUNT,
    	FileColumns.SEGMENTED_VIDEO_FRAG_COUNT,
    	FileColumns.SEGMENTED_VIDEO_FRAG_COMPLETED_COUNT,
    	FileColumns.RETRY_COUNT,
    	FileColumns.SEGMENTED_TARGET_DURATION,
    	FileColumns.SEGMENTED_BITRATE,
    	FileColumns.SEGMENTED_AUDIO_BITRATE,
    	FileColumns.DURATION_SECONDS,
    	FileColumns.SEGMENTED_MANIFEST_STRING,
    	FileColumns.HLS_DOWNLOAD_ENCRYPTION_KEYS,
    	FileColumns.SEGMENTED_VERSION,
    	FileColumns.SEGMENTED_TYPE,
    	FileColumns.SEGMENTED_CODECS,
    	FileColumns.CONTENT_STATE,
    	FileColumns.FIRST_PLAY_TIME,
    	FileColumns.END_WINDOW,
    	FileColumns.START_WINDOW,
    	FileColumns.EAD,
    	FileColumns.EAP,
    	FileColumns.STATUS_CODE,
    	FileColumns.CUSTOM_HEADERS,
    	FileColumns.PARENT_UUID,
    	FileColumns.AUTO_CREATED,
    	FileColumns.SUBSCRIBED,
    	FileColumns.ACTIVE_PERCENT_OF_DOWNLOADS,
    	FileColumns.ASSET_DOWNLOAD_LIMIT,
    	FileColumns.WIDTH,
    	FileColumns.HEIGHT,
    	FileColumns.SEGMENT_ERROR_COUNT,
    	FileColumns.DOWNLOAD_PERMISSION_CODE,
    	FileColumns.AD_SUPPORTED,
    	FileColumns.HAS_CONTENT_PROTECTION,
    	FileColumns.CONTENT_PROTECTION_UNSUPPORTED,
    	FileColumns.PROTECTION_UUID,
    	FileColumns.IS_LICENSED,
    	FileColumns.DOWNLOAD_PERMISSION_RESPONSE
    };

   /**
    * Columns definition for files
    */
    public static final class FileColumns implements BaseColumns {

    	/**
         * Not instantiable
         */
        private FileColumns() {
        	//no-op
        }

        /** MIME type of a set of files */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.virtuososdk.file";

        /** MIME type of a single file */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.virtuososdk.file";
        
        /**
         * Build a URI to the resource 
         * @param Authority base authority of the ContentProvider
         * @return the content provider URI
         */
        public static final Uri CONTENT_URI(String Authority) {
        	return Uri.parse("content://" + Authority + "/content");
        }

        /** The unique ID for a row. */
        public static final String _ID = BaseColumns._ID;
        /** A custom set guid for a row. */
        public static final String UUID = "uuid";
        /** The uuid that belongs to another asset. */
        public static final String PARENT_UUID = "parentUuid";
        /** The uuid for the feed set that the asset belongs to. */
        public static final String FEED_UUID = "feedUuid";
        /** Any application specified id. */
        public static final String ASSET_ID = "assetId";
        /** The online URL for the asset content we are trying to DL. */
        public static final String ASSET_URL = "assetUrl";
        /** The system time that the content was added to the table. */
        public static final String CREATION_TIME = "creationTime";
        /** The current number of bytes downloaded to date for the file. */
        public static final String CURRENT_SIZE = "currentSize";
        /** Any previous DL errors. */
        public static final String ERROR_TYPE = "errorType";
        /** The expected size of downloaded file at completion. */
        public static final String EXPECTED_SIZE = "expectedSize";
        /** The content length from the server, in bytes. */
        public static final String CONTENT_LENGTH = "contentLength";
        /** The real download path for the file on the devices file system. */
        public static final String FILE_PATH = "filePath";
        /** The mimetype of the file. */
        public static final String MIME_TYPE = "mimeType";
        /** The time the content file was last modified on disk. */
        public static final String MODIFY_TIME = "modifyTime";
        /** The time at which the file was competely downloaded.. */
        public static final String COMPLETE_TIME = "completeTime";
        /** The number of times we have tried to download the asset file. */
        public static final String ERROR_COUNT = "errorCount";
        /**  A flag to say that we acutally need to process/create the file. */
        public static final String PENDING = "pending";
        /**  A flag to say that we have been added to the DL queue. */
        public static final String ADDED = "addedToQueue";
        /** Content type (IFile::ContentType). */
        public static final String TYPE = "contentType";
        /** Content subtype (IFile::ContentSubType). */
        public static final String SUBTYPE = "subContentType";
        /** The client authority for the client app that added the content. */
        public static final String CLIENT_AUTHORITY = "clientAuthority";
        /** Progress meta data. */
        public static final String SEGMENTED_FRAG_COMPLETED_COUNT = "hlsFragmentCompletedCount";
        /** Progress meta data. */
        public static final String SEGMENTED_FRAG_COUNT = "hlsFragmentCount";
        /** Progress meta data for video segments. */
        public static final String SEGMENTED_VIDEO_FRAG_COUNT = "hlsVideoFragmentCount";
        /** Progress meta data for video segments. */
        public static final String SEGMENTED_VIDEO_FRAG_COMPLETED_COUNT = "hlsVideoFragmentCompletedCount";
        /** Track the current number of fragment error retries. */
        public static final String RETRY_COUNT = "hlsRetryCount";
        /** This is the current target duration from the manifest. */
        public static final String SEGMENTED_TARGET_DURATION = "targetDuration";
        /** Info about segmented content. */
        public static final String SEGMENTED_BITRATE = "bitrate";
        /** Info about segmented content. */
        public static final String SEGMENTED_AUDIO_BITRATE = "audio_bitrate";
        /** The total time of the incoming segmented stream in seconds (if known) */
        public static final String DURATION_SECONDS = "durationSeconds";
        /** Download manifest fragment info. */
        public static final String SEGMENTED_MANIFEST_STRING = "manifest_string";
        /** Encrypted flags for segments. */
        public static final String HLS_DOWNLOAD_ENCRYPTION_KEYS = "hlsdownloadEncryptionKeys";
        /** Version info about segmented content. */
        public static final String SEGMENTED_VERSION = "hlsVersion";
        /** Type info about segmented content. */
        public static final String SEGMENTED_TYPE = "playlistType";
        /** Codec string for segmented content. */
        public static final String SEGMENTED_CODECS = "hlsCodecs";
        /** The state of the content file. */
        public static final String CONTENT_STATE = "contentState";
        /** The time this file was first played. */
        public static final String FIRST_PLAY_TIME = "firstPlayTime";
        /** Window to complete watching the after first viewing (secs). */
        public static final String END_WINDOW = "endWindow";
        /** Window to begin watching the content after downloading (secs). */
        public static final String START_WINDOW = "startWindow";
        /** Earliest activation date. */
        public static final String EAD = "ead";
        /** Expiration date. */
        public static final String EAP = "eap";
        /** HTTP status code for DL URL. */
        public static final String STATUS_CODE = "httpStatusCode";
        /** Custom headers to use when calling DL/URL. */
        public static final String CUSTOM_HEADERS = "customHeaders";
        /** Flag that the file was auto created. */
        public static final String AUTO_CREATED = "autoCreated";
        /** This file is subject to subscription policies. */
        public static final String SUBSCRIBED = "subscribed";
        /** A percentage value of the overall downloads represented by the file. */
        public static final String ACTIVE_PERCENT_OF_DOWNLOADS = "activePercentOfDownloads";
        /** Limit how many assets can be downloaded. */
        public static final String ASSET_DOWNLOAD_LIMIT = "assetDownloadLimit";
        /** Asset description. */
        public static final String DESCRIPTION = "description";
        /** Progress counter which goes up or down according to file changes */
        public static final String SUM_SIZE = "sumSize";
        /** Store the current displayed progress of the download from 0 < 1 */
        public static final String FRACTION_OF_DOWNLOAD = "fraction_complete";
        /**
         * Stored column names differ from some constant names, e.g. ADDED is "addedToQueue" and
         * TYPE is "contentType"; SQL must use the string values.
         */
        public static final String QUEUE_POSITION = "queuePosition";
        /** This is true if the file has a flag to say we can remove it. */
        public static final String REMOVED = "removed";
        /** Playlist type hint for dynamic playlists. */
        public static final String PLAYLIST = "playlist";
        /** Content protection support. */
        public static final String CONTENT_PROTECTION_UNSUPPORTED = "unsupportedProtection";
        public static final String PROTECTION_UUID = "protectionUuid";
        public static final String IS_LICENSED = "hasAllLicenses";
        /** Video width and height. */
        public static final String WIDTH = "width";
        public static final String HEIGHT = "height";
        public static final String SUBSCRIPTION_CREATION_TIME = "subscription_creation_time";
        public static final String SEGMENT_ERROR_COUNT = "segmentErrorCount";
        /** Server download permission. */
        public static final String DOWNLOAD_PERMISSION_CODE = "downloadPermissionCode";
        public static final String DOWNLOAD_PERMISSION_RESPONSE = "downloadPermissionResponse";
        /** This file is ad supported. */
        public static final String AD_SUPPORTED = "adSupport";
        public static final String HAS_CONTENT_PROTECTION = "protected";

    }

    /**
     * Utility class for id/uuid/url Query parameters
     */
    public static final class Query {
    	private Query() {
    		//no-op
    	}
    	/**
    	 * Each of these selections takes one bound argument for its "?" placeholder.
    	 */
    	public static final String WHERE_ID_IS = FileColumns._ID + "=?";
	    public static final String WHERE_UUID_IS = FileColumns.UUID + "=?";
	    public static final String WHERE_ASSET_ID_IS = FileColumns.ASSET_ID + "=?";
	    public static final String WHERE_FILE_PATH_IS = FileColumns.FILE_PATH + "=?";
	    public static final String WHERE_FEED_UUID_IS = FileColumns.FEED_UUID + "=?";
	    public static final String WHERE_ASSET_ID_IS_AND_PENDING_AUTO_CREATED = FileColumns.ASSET_ID + "=? AND " + FileColumns.PENDING + " AND " + FileColumns.AUTO_CREATED;

	    /**
	     * Ad support is stored as 0 for none, 1 for server and 2 for client, so ">0" matches
	     * either kind.
	     */
	    public static final String WHERE_ASSET_HAS_ADVERTS =
	    		FileColumns.AD_SUPPORTED + ">0";
	    public static final String WHERE_ASSET_HAS_SERVER_ADVERTS =
	    		FileColumns.AD_SUPPORTED + "=1";
	    public static final String WHERE_ASSET_HAS_CLIENT_ADVERTS =
	    		FileColumns.AD_SUPPORTED + "=2";
	    /**
	     * Built from the constant below, giving "contentState=1"; the other delete states (2 and
	     * 4) and expiry (3) do not match.
	     */
	    public static final String WHERE_DELETED =
	    		FileColumns.CONTENT_STATE + "=" + CONTENT_STATE_FOR_DELETE;
    }
    
    /**
     * Values stored in the contentState column; WHERE_DELETED depends on CONTENT_STATE_FOR_DELETE
     * keeping its value.
     */
    public final static int CONTENT_STATE_INVALID	= -1;
	public final static int CONTENT_STATE_OKAY		= 0;
	public final static int CONTENT_STATE_FOR_DELETE		= 1;
	public final static int CONTENT_STATE_FOR_DELETE_REMOTE = 2;
	public final static int CONTENT_STATE_EXPIRED		= 3;
	public final static int CONTENT_STATE_FOR_DELETE_INTERNAL = 4;
}
