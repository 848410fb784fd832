package com.briridor.virtuososdk.database.impl.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The adTracking table: the impression and tracking urls of the ads and their creatives.
 */
public final class AdTrackingBeacon
{
    private AdTrackingBeacon() {
        //prevents people instantiating
    };

    /** Every column of the table. */
    public static final String[] DEFAULT_PROJECTION = { "_id", "type", "name", "videoOffset", "url", "adid", "creativeid" };

    public static final class Columns implements BaseColumns
    {
        private Columns() {
            //prevents people instantiating
        };

        public static final Uri CONTENT_URI(String Authority)
        {
            return Uri.parse("content://" + Authority + "/adtracking");
        }
    }
}
