/*
 * Names used by a content provider for event records: list and single-row MIME types, the column
 * names an event row carries, and a builder for the event table's content URI from a
 * caller-supplied authority.
 */
package com.briridor.virtuososdk.database.impl.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class Event
{
    private Event() {
        //prevents people instantiating
    };

    public static final class EventColumns implements BaseColumns
    {
        private EventColumns() {
            //prevents people instantiating
        };

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.virtuososdk.event";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.virtuososdk.event";
        public static final String NAME = "eventName";
        public static final String TIME = "timeStamp";
        public static final String BEARER = "bearer";
        public static final String USER_ID = "user_id";
        public static final String PROVIDER = "provider";
        public static final String CUSTOM = "custom";
        public static final String STRING_DATA = "stringData";
        public static final String NUMERIC_DATA = "numericData";
        public static final String HAS_NUMERIC_DATA = "hasNumericData";
        public static final String ASSET_ID = "assetId";
        public static final String ASSET_UUID = "assetUuid";
        public static final String APP_STATE = "appState";
        public static final String EVENT_UUID = "eventUuid";
        /**
         * Redeclares the _ID that BaseColumns already supplies, with the same "_id" value, so
         * either reference names the same column.
         */
        public static final String _ID = "_id";

        public static final Uri CONTENT_URI(String Authority)
        {
            return Uri.parse("content://" + Authority + "/event");
        }
    }

}
