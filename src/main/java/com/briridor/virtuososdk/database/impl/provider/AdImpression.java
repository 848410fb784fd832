package com.briridor.virtuososdk.database.impl.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The adResponses table: impression and tracking beacons waiting to be sent.
 */
public final class AdImpression
{
    private AdImpression() {
        //prevents people instantiating
    };

    /** Every column of the table. */
    public static final String[] DEFAULT_PROJECTION = { "_id", "impType", "impId", "senttime", "url" };

    public static final class Columns implements BaseColumns
    {
        private Columns() {
            //prevents people instantiating
        };

        public static final Uri CONTENT_URI(String Authority)
        {
            return Uri.parse("content://" + Authority + "/adresponses");
        }
    }
}
