package com.briridor.virtuososdk.database.impl.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Removals of downloaded assets that the backplane has not been told of yet.
 */
public final class OutstandingDownloadsRemoved {
	private OutstandingDownloadsRemoved() {
	}

	public static final class Columns implements BaseColumns {
		private Columns() {
		}

		public static final Uri CONTENT_URI(String Authority) {
			return Uri.parse("content://" + Authority + "/dremoved");
		}

		public static final String _ID = BaseColumns._ID;
		public static final String ASSET_ID = "assetId";
		public static final String ASSET_UUID = "uuid";
	}
}
