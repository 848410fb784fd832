/*
 * Defines the provider's fragment table: its column names, its MIME types, two URI builders keyed
 * on the authority, and prebuilt SQL selections. It also fixes the integer codes for segment types
 * and advert states. Several selections in Query embed those codes as numbers: WHERE_IS_VIDEO
 * becomes fileType=2. Changing a code therefore changes what those selections match, without
 * touching rows already stored. Selections containing ? need one selection argument per
 * placeholder, in order.
 */
package com.briridor.virtuososdk.database.impl.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * @exclude
 *
 */
public final class FileSegment {
	/**
	 * A holder for nested constants only, so it is never instantiated.
	 */
	private FileSegment() {
		//not used
	}
	
   /**
    * Columns definition for file segments
    */
    public static final class SegmentColumns implements BaseColumns {

    	/**
         * Not instantiable
         */
        private SegmentColumns() {
        	//no-op
        }

        /** MIME type of a set of segments */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.virtuososdk.fragment";

        /** MIME type of a single segment */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.virtuososdk.fragment";
        
        /**
         * Build a URI to the resource 
         * @param Authority The base authority of the content provider.
         * @return The content provider URI.
         */
        public static final Uri CONTENT_URI(String Authority) {
        	return Uri.parse("content://" + Authority + "/fragment");
        }

        /**
         * Build a URI to the resource 
         * @param Authority The base authority of the content provider.
         * @return The content provider URI.
         */
        public static final Uri CONTENT_BY_PARENT_URI(String Authority) {
        	return Uri.parse("content://" + Authority + "/fragment" + "/parent/");
        }
        
        /** The unique ID for a row. */
        public static final String _ID = BaseColumns._ID;
        /**
         * WHERE_PARENT_IS matches on this column.
         */
        public static final String PARENT_UUID = "parentUuid";
        public static final String ASSET_URL = "assetUrl";
        public static final String FILE_PATH = "filePath";
        public static final String CREATION_TIME = "creationTime";
        public static final String CURRENT_SIZE = "currentSize";
        public static final String ERROR_TYPE = "errorType";
        public static final String EXPECTED_SIZE = "expectedSize";
        public static final String CONTENT_LENGTH = "contentLength";
        public static final String MIME_TYPE = "mimeType";
        public static final String MODIFY_TIME = "modifyTime";
        public static final String COMPLETE_TIME = "completeTime";
        public static final String PENDING = "pending";
        public static final String STATUS_CODE = "httpStatusCode";
        public static final String DURATION = "duration";
        /**
         * Holds the FileSegmentTypes codes. The WHERE_IS_* selections compare this column against
         * those numbers.
         */
        public static final String FILE_TYPE = "fileType";
        public static final String FILE_SUBTYPE = "fileSubtype";
        public static final String ENCRYPT = "enc_fragment";
        public static final String CUSTOM_HEADERS = "customHeaders";
        public static final String ENC_DATA = "enc_data";
        public static final String ENC_METHOD = "enc_method";
        /**
         * Stored as an integer flag. WHERE_IS_NOT_RAW and the ad-update selections match only rows
         * where it is 0.
         */
        public static final String IS_RAW = "isRaw";
        public static final String LAST_PERCENT_CONTRIBUTION = "lastPercentContribution";
        public static final String RAW_TAG = "rawTag";
        public static final String RAW_ID = "rawId";
        public static final String RAW_PARENT = "rawParent";
        public static final String RAW_ATTRIBS = "rawAttribs";
        public static final String RAW_DATA = "rawData";
        /**
         * Holds the FileSegmentAdSupportTypes values: 0 no advert, 1 contains advert, 2 updating.
         */
        public static final String CONTAINS_AD = "containsAd";

    }
    
    /**
     * Utility class for Segement file Query parameters
     */
    public static class Query {
    	private Query() {
    		//no-op
    	}
	    /**
	     * Needs one selection argument, the parent uuid.
	     */
	    public static final String WHERE_PARENT_IS = SegmentColumns.PARENT_UUID + "=?";
	    public static final String WHERE_FILE_TYPE_IS = SegmentColumns.FILE_TYPE + "=?";
	    public static final String WHERE_FILE_SUBTYPE_IS = SegmentColumns.FILE_SUBTYPE + "=?";
	    /**
	     * Needs two arguments, the type first and then the subtype.
	     */
	    public static final String WHERE_FILE_TYPE_AND_SUBTYPE_IS = SegmentColumns.FILE_TYPE + "=? AND " + SegmentColumns.FILE_SUBTYPE + "=?";
	    public static final String WHERE_URL_IS = SegmentColumns.ASSET_URL + "=?";
	    public static final String WHERE_IS_NOT_RAW = SegmentColumns.IS_RAW + "=0";
	    /**
	     * Expands to fileType=2. The audio, subtitle and CC selections follow the same pattern
	     * with 3, 4 and 5.
	     */
	    public static final String WHERE_IS_VIDEO = SegmentColumns.FILE_TYPE + "=" + FileSegmentTypes.FILE_SEGMENT_TYPE_VIDEO;
	    public static final String WHERE_IS_AUDIO = SegmentColumns.FILE_TYPE + "=" + FileSegmentTypes.FILE_SEGMENT_TYPE_AUDIO;
	    public static final String WHERE_IS_SUBTITLES = SegmentColumns.FILE_TYPE + "=" + FileSegmentTypes.FILE_SEGMENT_TYPE_SUBTITLES;
	    public static final String WHERE_IS_CC = SegmentColumns.FILE_TYPE + "=" + FileSegmentTypes.FILE_SEGMENT_TYPE_CC;
	    /**
	     * Matches only the value 1, so segments marked 2 (updating) are left out.
	     */
	    public static final String WHERE_CONTAINS_ADS = SegmentColumns.CONTAINS_AD + "=1";
	    /**
	     * Matches 0 and 1. In SQL, NULL != 2 is not true, so rows with a NULL containsAd are also
	     * left out.
	     */
	    public static final String WHERE_NOT_UPDATING_ADS = SegmentColumns.CONTAINS_AD + "!=2";
	    public static final String WHERE_UPDATING_ADS = SegmentColumns.CONTAINS_AD + "=2";
	    /**
	     * Expands to containsAd=2 AND fileType=2 AND isRaw=0.
	     */
	    public static final String WHERE_UPDATING_ADS_AND_IS_VIDEO = SegmentColumns.CONTAINS_AD + "=2 AND " + SegmentColumns.FILE_TYPE + "=" + FileSegmentTypes.FILE_SEGMENT_TYPE_VIDEO + " AND " +  SegmentColumns.IS_RAW + "=0";
	    public static final String WHERE_UPDATING_ADS_AND_IS_NOT_RAW = SegmentColumns.CONTAINS_AD + "=2 AND " +  SegmentColumns.IS_RAW + "=0";
    }


    /**
     * The codes run from 2 to 7. No value 0 or 1 is defined here.
     */
    public static final class FileSegmentTypes {

        private FileSegmentTypes() {
        }

        /**
         * Segment type
         */
        public static final int FILE_SEGMENT_TYPE_VIDEO = 2;
        public static final int FILE_SEGMENT_TYPE_AUDIO = 3;
        public static final int FILE_SEGMENT_TYPE_SUBTITLES = 4;
        public static final int FILE_SEGMENT_TYPE_CC = 5;
        public static final int FILE_SEGMENT_TYPE_INIT = 6;
        public static final int FILE_SEGMENT_TYPE_LICENSE = 7;

        /**
         * Turns a code into its constant's name for logging. Any other value, such as 1 or 8,
         * gives "UNKNOWN".
         */
        public static String SegmentTypeToString(int fragtype)
        {
            switch(fragtype)
            {
                case FILE_SEGMENT_TYPE_VIDEO:
                    return "FILE_SEGMENT_TYPE_VIDEO";
                case FILE_SEGMENT_TYPE_AUDIO:
                    return "FILE_SEGMENT_TYPE_AUDIO";
                case FILE_SEGMENT_TYPE_SUBTITLES:
                    return "FILE_SEGMENT_TYPE_SUBTITLES";
                case FILE_SEGMENT_TYPE_CC:
                    return "FILE_SEGMENT_TYPE_CC";
                case FILE_SEGMENT_TYPE_INIT:
                    return "FILE_SEGMENT_TYPE_INIT";
                case FILE_SEGMENT_TYPE_LICENSE:
                    return "FILE_SEGMENT_TYPE_LICENSE";
                default:
                    return "UNKNOWN";
            }
        }
    }

    public static final class FileSegmentAdSupportTypes {
        private FileSegmentAdSupportTypes() {
        }

        /**
         * The Query selections write 1 and 2 as literals rather than using these constants, so the
         * two must change together.
         */
        public static final int NO_ADVERT = 0;
        public static final int CONTAINS_ADVERT = 1;
        public static final int UPDATING = 2;
    }

}
