package com.briridor.virtuososdk.database.impl.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * @exclude
 *
 */
public final class License {
    private License() {
    	//not used
    }

   /**
    * Columns definition for Licenses
    */
    public static final class LicenseColumns implements BaseColumns {

    	/**
         * Not instantiable
         */
        private LicenseColumns() {
        	//no-op
        }

        /** MIME type of a set of licenses */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.virtuososdk.license";

        /** MIME type of a single license */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.virtuososdk.license";
        
        /**
         * Build a URI to the resource 
         * @param Authority base authority of the ContentProvider
         * @return the license table URI.
         */
        public static final Uri CONTENT_URI(String Authority) {
        	return Uri.parse("content://" + Authority + "/license");
        }
        
        /** The unique ID for a row. */
        public static final String _ID = BaseColumns._ID;
        /**
         * Column names of the license table, used as given in selections and content values.
         */
        public static final String UUID = "uuid";
        public static final String KEY = "key";
        public static final String CACHE_ID = "cache_id";
    }
}
