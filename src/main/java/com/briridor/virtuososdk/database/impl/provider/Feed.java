package com.briridor.virtuososdk.database.impl.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.briridor.virtuososdk.utility.logger.CnCLogger;

/**
 * @exclude
 *
 */
public final class Feed {
    /**
     * Shared constant for feed values that have not been set.
     */
    public static final int UNSET = -1;
    
    private Feed() {
        //not used
    }

   /**
    * Columns definition for feeds
    */
    public static final class FeedColumns implements BaseColumns {

    	/**
         * Not instantiable
         */
        private FeedColumns() {
        	// no-op
        }

        /** MIME type of a set of feeds */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.virtuososdk.feed";

        /** MIME type of a single feed */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.virtuososdk.feed";
        
        /**
         * Build a URI to the resource 
         * @param Authority base authority of the ContentProvider
         * @return feed url
         */
        public static final Uri CONTENT_URI(String Authority) {
        	return 
        			Uri.parse("content://" + Authority + "/feed");
        }
        
        /**
        * Common Columns
        **/
        
        public static final String _ID = BaseColumns._ID;
        public static final String FEED_UUID = "feedUuid";
        public static final String FEED_TYPE = "feedType";
        public static final String MAX_ITEMS = "maxItems";
        public static final String BIT_RATE = "bitRate";
        public static final String PENDING_ITEMS = "pendingItems";
        public static final String DELETE_ITEMS = "deleteItems";
        public static final String CREATION_TIME = "creationTime";
        /**
         * The stored column name is spelled "udpateTime"; queries must use this exact string.
         */
        public static final String UPDATE_TIME = "udpateTime";
        public static final String FEED_DELETE_AFTER_DOWNLOAD = "deleteItemsAfter";
        public static final String FEED_DOWNLOAD_SEQUENTIALLY = "downloadSequentially";
    }

    /**
     * Utility class for feed sort parameters
     */
    public static class Sort {
    	private Sort() { }
	    /**
	     * Oldest feeds first, by creation time.
	     */
	    public static final String PENDING_ITEMS_SORT = FeedColumns.CREATION_TIME + " ASC";
    } 
    
    /**
     * Utility class for feed query parameters
     */
    public static class Query {
    	private Query() { }
	    /**
	     * The pending flag is stored as 1 or 0, so this matches only feeds marked as having
	     * pending items.
	     */
	    public static final String WHERE_PENDING_ITEMS = FeedColumns.PENDING_ITEMS + "=1";
	    public static final String WHERE_FEED_UUID_IS = FeedColumns.FEED_UUID + "=?";
    }

    /**
     * Utility class to mark a feed as having pending items
     */
    public static class Transaction {
    	private Transaction() {}
    	
    	/**
    	 * Mark the specified feed as having pending items for download.
    	 * 
    	 * @param context Current Context
    	 * @param authority Application Content Authority.
    	 * @param feedId Id of the feed.
    	 * @param hasPending Value if true feed should be marked as having pending items.
    	 */
    	public static void markPendingItems(Context context
    			, String authority
    			, String feedId
    			, boolean hasPending) {
    		// Clears the flag as well as setting it: hasPending false writes 0. A feedId that
    		// matches no row changes nothing.
    		CnCLogger.Log.i("marking collection: has pending items: " + feedId);
	
    		ContentResolver resolver = context.getContentResolver();
			ContentValues values = new ContentValues();
			values.put(FeedColumns.PENDING_ITEMS, hasPending ? 1 : 0);
			resolver.update(FeedColumns.CONTENT_URI(authority), values, Query.WHERE_FEED_UUID_IS, new String[] { feedId });
    	}
    }
}
