package com.briridor.virtuososdk.database.impl.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The adverts table: one row per ad of an asset, from a VAST document or a server-side (DAI) stream.
 */
public final class Advert
{
    private Advert() {
        //prevents people instantiating
    };

    /** Every column of the table. */
    public static final String[] DEFAULT_PROJECTION = { "_id", "assetid", "adid", "seq", "adsystem", "modifyTime", "refreshTime", "title", "descript", "error", "url", "timeOffset", "breakType", "breakId", "repeatAfter", "sourceId", "allowMulti", "followRedirects", "vmapTracking", "startTime", "duration" };

    public static final class Columns implements BaseColumns
    {
        private Columns() {
            //prevents people instantiating
        };

        public static final Uri CONTENT_URI(String Authority)
        {
            return Uri.parse("content://" + Authority + "/adverts");
        }
    }
}
