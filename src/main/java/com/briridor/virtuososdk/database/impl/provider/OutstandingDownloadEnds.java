package com.briridor.virtuososdk.database.impl.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Table contract for download-end callbacks held in the provider under the "dend" path.
 */
public final class OutstandingDownloadEnds {
	private OutstandingDownloadEnds() {
		//not used
	}

	/**
	 * Columns definition for outstanding download ends
	 */
	public static final class Columns implements BaseColumns {

		/**
		 * Not instantiable
		 */
		private Columns() {
			//no-op
		}

		/** MIME type of a set of download ends */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.virtuososdk.dend";

		/** MIME type of a single download end */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.virtuososdk.dend";

		/**
		 * Build a URI to the resource
		 * @param Authority base authority of the ContentProvider
		 * @return the download end table URI.
		 */
		public static final Uri CONTENT_URI(String Authority) {
			return Uri.parse("content://" + Authority + "/dend");
		}

		/** The unique ID for a row. */
		public static final String _ID = BaseColumns._ID;

		/** The asset id of the download end callback **/
		public static final String ASSET_ID = "assetId";

		/** The asset uuid of the download end callback **/
		public static final String ASSET_UUID = "uuid";

		/** The reason of the download end callback **/
		public static final String REASON = "reason";
	}
}
