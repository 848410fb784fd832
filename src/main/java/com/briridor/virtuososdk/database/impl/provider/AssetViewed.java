/*
 * Names used by a content provider for asset-viewed records: list and single-row MIME types,
 * column names, and a builder for the table's content URI from a caller-supplied authority.
 */
package com.briridor.virtuososdk.database.impl.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class AssetViewed
{
    private AssetViewed() {
        //prevents people instantiating
    };

    public static final class Columns implements BaseColumns
    {
        private Columns() {
            //prevents people instantiating
        };

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.virtuososdk.aviewed";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.virtuososdk.aviewed";
        public static final String ASSET_ID = "assetId";
        public static final String ASSET_UUID  = "uuid";
        public static final String _ID = "_id";

        public static final Uri CONTENT_URI(String Authority)
        {
            return Uri.parse("content://" + Authority + "/assetviewed");
        }
    }

}
