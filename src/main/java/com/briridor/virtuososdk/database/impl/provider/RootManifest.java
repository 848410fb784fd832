package com.briridor.virtuososdk.database.impl.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Provider metadata for the manifest table
 */

public final class RootManifest {

    private RootManifest () {

    }

    /**
     * Manifest table content provider columns
     */
    public static final class RootManifestColumns implements BaseColumns {

        /**
         * Same column name as the inherited BaseColumns _ID, so both constants can be used in
         * selections.
         */
        public static final String _ID = "_id";
        public static final String FILE_UUID = "uuid";
        public static final String SUB_FOLDER = "sub_folder";
        public static final String TYPE = "type";
        public static final String LANG = "lang";
        public static final String LINE = "line";

        private RootManifestColumns() {
            // Private constructor for columns class
        }

        public final static Uri CONTENT_URI(String Authority) {
            return Uri.parse("content://" + Authority +"/manifest");
        }

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.virtuososdk.manifest";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.virtuososdk.manifest";
    }

    /**
     * Queries
     */
    public static final class Query {

        /** when filtering for a Uri id */
        public static final String WHERE_ID_IS = RootManifestColumns._ID +"=?";
        /**
         * Selection with one placeholder, so the uuid must be passed as the single selection
         * argument.
         */
        public static final String WHERE_FILE_UUID_IS = RootManifestColumns.FILE_UUID +"=?";


        private Query() {
            // Private constructor for queries class
        }


    }
}
