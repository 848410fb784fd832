package com.briridor.virtuososdk.database.impl.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The adfiles table: the ad media files that are downloaded and kept, shared by ads with the same url.
 */
public final class AdVideoCache
{
    private AdVideoCache() {
        //prevents people instantiating
    };

    /** Every column of the table. */
    public static final String[] DEFAULT_PROJECTION = { "_id", "assetUrl", "expectedSize", "contentLength", "currentSize", "filePath", "errorType", "creationTime", "modifyTime", "completeTime", "httpStatusCode", "errorCount", "contentState", "pending", "metadata", "mimeType", "clientAuthority" };

    public static final class Columns implements BaseColumns
    {
        private Columns() {
            //prevents people instantiating
        };

        public static final Uri CONTENT_URI(String Authority)
        {
            return Uri.parse("content://" + Authority + "/adfiles");
        }

        /** The pending media files that are still to be downloaded, oldest first. */
        public static final Uri MEDIA_DOWNLOAD_QUEUE_URI(String Authority)
        {
            return Uri.parse("content://" + Authority + "/adfiles/queue");
        }
    }
}
