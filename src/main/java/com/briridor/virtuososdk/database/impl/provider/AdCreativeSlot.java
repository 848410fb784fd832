package com.briridor.virtuososdk.database.impl.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The adslots table: the linear creatives of the ads, each with its chosen media file.
 */
public final class AdCreativeSlot
{
    private AdCreativeSlot() {
        //prevents people instantiating
    };

    /** Every column of the table. */
    public static final String[] DEFAULT_PROJECTION = { "_id", "adid", "creativeid", "seq", "skip", "mediaid", "duration", "duration_sec", "mfid", "delivery", "type", "width", "height", "scalable" };

    public static final class Columns implements BaseColumns
    {
        private Columns() {
            //prevents people instantiating
        };

        public static final Uri CONTENT_URI(String Authority)
        {
            return Uri.parse("content://" + Authority + "/adslots");
        }
    }
}
