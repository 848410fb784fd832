/*
 * Maps each content URI to a table and a selection, then runs the query, insert, update or delete
 * on the database from VSdkDb, releasing the helper's database in a finally block after each use.
 * The first path segment picks the table and, for update, the handler; the second picks a filtered
 * view or a command; a digits-only last segment picks one row by _id. The asset views and commands
 * all work on the one file table through the shared selection constants, so an asset's queue,
 * download and removal state lives in addedToQueue, errorType, contentState and removed. After a
 * change, the handlers notify fixed paths under the authority so that observers requery.
 */
package com.briridor.virtuososdk.database.impl.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.briridor.virtuososdk.database.impl.VSdkDb;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.util.List;

/**
 * The engine's content provider over its database (VSdkDb). An application declares one
 * subclass whose authority is its "com.briridor.virtuososdk.client.pckg" meta-data.
 * <p>
 * Tables are reached by name (content, fragment, manifest, event, feed, license, settings,
 * registry, backplane, dend, dremoved, assetviewed and the ad tables), with "/#" for one row.
 * The assets table has views (the queue, downloaded, expired and deferred assets, the next
 * download) and command URIs that the queue and the downloader update:
 * <ul>
 * <li>/queue/add/#, /queue/move/#, /queue/reset/#, /queue/reset{perm,mda,mad,mac}, /queue/flush</li>
 * <li>/download/complete/#, /download/error/#, /download/maxerror/#</li>
 * <li>/assets/update/#, /assets/expire/#, /assets/delete/#, /internal/update/#,
 * /internal/silentupdate/#, /managed/update/#</li>
 * </ul>
 * The "rpq" suffix of the queue and download commands (permission requested when queued) does
 * not change what they store. Changes are announced on the URIs the engine observes: /dq/switch
 * (the queue changed), /dq/removal and /dq/remoteremoval (a queued asset went away),
 * /assets/deletion (assets wait to be deleted from disk) and /assets/downloaded.
 */
public abstract class VirtuosoSDKContentProvider extends ContentProvider {

	/**
	 * Static, so it is shared by every instance; while it is null, auth() falls back to the
	 * subclass's getAuthority().
	 */
	private static String authority;

	private static final String FILE = VSdkDb.FILE_TABLE_NAME;
	/**
	 * The expire command sets contentState to 3 and the delete command sets it to 1, 2 or 4, so
	 * either one drops a row from every view built on LIVE.
	 */
	private static final String LIVE = "contentState=0 AND removed=0";
	/**
	 * errorType 10 is what the download complete command stores, so a finished asset leaves the
	 * queue view without being dequeued.
	 */
	private static final String QUEUED = "addedToQueue=1 AND " + LIVE + " AND errorType<>10";
	/**
	 * Narrows the queue to rows that may still download: a null errorCount counts as 0, so a row
	 * drops out at its third error. The reset commands clear errorCount and the listed permission
	 * codes, which brings rows back.
	 */
	private static final String NEXT = QUEUED + " AND IFNULL(errorCount,0)<3"
			+ " AND downloadPermissionCode NOT IN (-61,-62,-63,-64,-300) AND errorType NOT IN (11,12,13,14,15,16,17)";
	/**
	 * Does not test addedToQueue, so a completed asset counts as downloaded whether or not it is
	 * still flagged as queued.
	 */
	private static final String DOWNLOADED = LIVE + " AND errorType=10";
	/**
	 * Unlike the other views, this one does not test removed.
	 */
	private static final String EXPIRED = "contentState=3";
	/**
	 * These are the live, unfinished rows outside the queue; the flush command moves every queued
	 * row here.
	 */
	private static final String DEFERRED = "addedToQueue=0 AND " + LIVE + " AND errorType<>10";

	/**
	 * Sets the authority of the application's provider for the engine.
	 */
	public static void setAuthority(String aAuthority) {
		authority = aAuthority;
	}

	/**
	 * @return the authority the application declares for this provider
	 */
	protected abstract String getAuthority();

	/**
	 * VSdkDb must be initialised here before any other method calls helper(). Returning true
	 * reports that the provider started.
	 */
	@Override
	public boolean onCreate() {
		VSdkDb.init(getContext(), getAuthority());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// The table name is the subtype, so every asset view and command shares the file table's
		// type; for example, /queue/add/5 gives the item type and /queue/flush gives the dir type.
		return isRow(uri) ? "vnd.android.cursor.item/vnd.virtuososdk." + table(uri)
				: "vnd.android.cursor.dir/vnd.virtuososdk." + table(uri);
	}

	// --- mapping of URIs to tables and rows

	private static boolean isRow(Uri uri) {
		String last = uri.getLastPathSegment();
		// Paths such as /queue/flush or /assets/downloaded end in a word, so they address a set of
		// rows rather than one row.
		return last != null && TextUtils.isDigitsOnly(last);
	}

	private static long rowId(Uri uri) {
		// Without a row id the commands match _id=-1. A digits-only segment too long for a long
		// makes parseId throw.
		return isRow(uri) ? ContentUris.parseId(uri) : -1;
	}

	/**
	 * @return the table a URI reads or changes
	 */
	private static String table(Uri uri) {
		List<String> path = uri.getPathSegments();
		String first = path.isEmpty() ? "" : path.get(0);
		switch (first) {
			case "content":
			case "assets":
			case "internal":
			case "queue":
			case "download":
			case "managed":
				// Every asset view and command prefix resolves to the one file table.
				return FILE;
			case "fragment":
				return VSdkDb.FRAGMENT_TABLE_NAME;
			case "manifest":
				return VSdkDb.ROOT_MANIFEST_TABLE_NAME;
			case "license":
				return VSdkDb.LICENSE_TABLE_NAME;
			case "dend":
				return VSdkDb.DOWNLOAD_END_TABLE_NAME;
			case "dremoved":
				return VSdkDb.DOWNLOAD_REMOVED_TABLE_NAME;
			case "assetviewed":
				return VSdkDb.ASSET_VIEWED_TABLE_NAME;
			case "feed":
			case "feedCount":
				// /feed/deferred lists deferred assets from the file table; any other feed path
				// reads the feed table.
				return path.size() > 1 && "deferred".equals(path.get(1)) ? FILE : VSdkDb.FEED_TABLE_NAME;
			default:
				// the other tables (event, settings, registry, backplane, the ad tables) by name
				return first;
		}
	}

	/**
	 * The selection of the rows a URI stands for, joined with the caller's, and its arguments.
	 */
	private static final class Where {
		final String selection;
		final String[] args;

		/**
		 * The view filter comes from the first two segments. A uuid, parent or row filter then
		 * replaces it or is added to it, and the caller's selection is ANDed on last.
		 */
		Where(Uri uri, String callerSelection, String[] callerArgs) {
			List<String> path = uri.getPathSegments();
			String first = path.isEmpty() ? "" : path.get(0);
			String second = path.size() > 1 ? path.get(1) : "";
			String view = null;
			String arg = null;
			// Any second segment that starts with queuedAssets matches here, while isClientView
			// wraps only the exact name.
			if ("queue".equals(first) && second.startsWith("queuedAssets")
					|| "internal".equals(first) && "queue".equals(second)) {
				view = QUEUED;
			} else if ("download".equals(first) && second.startsWith("next")) {
				view = NEXT;
			} else if (("assets".equals(first) || "internal".equals(first)) && "downloaded".equals(second)) {
				view = DOWNLOADED;
			} else if (("assets".equals(first) || "internal".equals(first)) && "expiredAssets".equals(second)) {
				view = EXPIRED;
			} else if (("assets".equals(first) || "content".equals(first)) && "deferred".equals(second)) {
				view = DEFERRED;
			} else if ("assets".equals(first) && "root".equals(second)) {
				view = LIVE;
			} else if ("feed".equals(first) && "deferred".equals(second)) {
				view = "autoCreated=1 AND " + DEFERRED;
			} else if ("managed".equals(first) && "root".equals(second)) {
				view = "feedUuid IS NOT NULL AND removed=0";
			} else if ("adfiles".equals(first) && "queue".equals(second)) {
				view = "pending=1";
			}
			// This is tested before isRow, so a digits-only uuid, as in /assets/cid/123, matches
			// uuid and not _id.
			if ("cid".equals(second) && path.size() > 2) {
				view = "feed".equals(first) ? "feedUuid=?" : "uuid=?";
				arg = path.get(2);
			} else if ("fragment".equals(first) && "parent".equals(second) && path.size() > 2) {
				view = "parentUuid=?";
				arg = path.get(2);
			} else if (isRow(uri)) {
				// For example, /download/next/7 gives "(NEXT...) AND (_id=?)" with the argument
				// "7".
				view = join(view, "_id=?");
				arg = Long.toString(rowId(uri));
			}
			selection = join(view, callerSelection);
			if (arg == null) {
				args = callerArgs;
			} else {
				// The URI's argument goes first because its placeholder comes before the caller's
				// in the joined string; with caller arguments ["a"] and row 7, the result is
				// ["7","a"].
				int n = callerArgs == null ? 0 : callerArgs.length;
				args = new String[n + 1];
				args[0] = arg;
				if (n > 0) System.arraycopy(callerArgs, 0, args, 1, n);
			}
		}
	}

	/**
	 * @return true for the asset views a client reads (the queue, downloaded, expired and deferred
	 * assets): they answer through an {@link AssetCursorWrapper}, the engine's own through /internal
	 */
	private static boolean isClientView(Uri uri) {
		List<String> path = uri.getPathSegments();
		String first = path.isEmpty() ? "" : path.get(0);
		String second = path.size() > 1 ? path.get(1) : "";
		// Only exact names match, so /internal/queue returns the same rows as a raw cursor with
		// the caller's projection.
		return "queue".equals(first) && "queuedAssets".equals(second)
				|| "assets".equals(first) && ("downloaded".equals(second) || "expiredAssets".equals(second) || "deferred".equals(second));
	}

	private static String join(String a, String b) {
		if (TextUtils.isEmpty(a)) return b;
		if (TextUtils.isEmpty(b)) return a;
		// The parentheses stop an OR in either part from binding across the AND: join("x=1", "a OR
		// b") gives "(x=1) AND (a OR b)".
		return "(" + a + ") AND (" + b + ")";
	}

	private String auth() {
		return authority != null ? authority : getAuthority();
	}

	private Uri uri(String path) {
		// The path must begin with "/", as every caller's does.
		return Uri.parse("content://" + auth() + path);
	}

	private void notify(String... paths) {
		ContentResolver resolver = getContext().getContentResolver();
		for (String path : paths) {
			// A null observer means that every registered observer is told.
			resolver.notifyChange(uri(path), null);
		}
	}

	private VSdkDb.DatabaseHelper helper() {
		return VSdkDb.getHelper();
	}

	// --- ContentProvider

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = helper().getReadableDatabase();
		try {
			Cursor cursor;
			// feedCount ignores the selection and projection and returns one row with the count.
			if ("feedCount".equals(uri.getLastPathSegment())) {
				cursor = db.rawQuery("SELECT COUNT(*) FROM " + VSdkDb.FEED_TABLE_NAME, null);
			} else {
				Where where = new Where(uri, selection, selectionArgs);
				boolean client = isClientView(uri);
				// Client views query every column, because the wrapper applies the caller's
				// projection, or CLIENT_FULL_PROJECTION when none is given.
				cursor = db.query(table(uri), client ? null : projection, where.selection, where.args, null, null, sortOrder);
				if (client) {
					cursor = new AssetCursorWrapper(cursor, auth(), projection != null ? projection : AssetCursorWrapper.CLIENT_FULL_PROJECTION());
				}
			}
			// Observers of the requested URI hear the notifications sent on it or on its
			// descendants.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
			return cursor;
		} finally {
			helper().releaseDatabase();
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri);
		long id;
		SQLiteDatabase db = helper().getWritableDatabase();
		try {
			if (VSdkDb.REGISTRY_TABLE_NAME.equals(table) || VSdkDb.LICENSE_TABLE_NAME.equals(table)) {
				// Registry and license rows replace any existing row that has the same unique key;
				// other tables use a plain insert, which returns -1 on a conflict.
				id = db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			} else {
				id = db.insert(table, null, values);
			}
		} finally {
			helper().releaseDatabase();
		}
		// On failure nothing is notified and the caller gets null.
		if (id < 0) {
			CnCLogger.Log.w("insert failed for " + uri);
			return null;
		}
		Uri result = ContentUris.withAppendedId(uri(uri.getPath()), id);
		getContext().getContentResolver().notifyChange(uri, null);
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		List<String> path = uri.getPathSegments();
		String first = path.isEmpty() ? "" : path.get(0);
		String command = path.size() > 1 ? path.get(1) : "";
		long id = rowId(uri);
		if (values == null) {
			// Handlers put their own columns into values. An empty set still reaches updateRows,
			// which then changes nothing.
			values = new ContentValues();
		}
		int count;
		switch (first) {
			case "queue":
				count = updateQueue(command, id, values);
				break;
			case "download":
				count = updateDownload(command, id, values);
				break;
			case "assets":
				count = updateAssets(command, id, values);
				break;
			case "internal":
			case "managed":
				// /internal and /managed ignore the view and the caller's selection and update
				// only the row id; silentupdate writes the same change without notifying.
				count = updateRows(FILE, "_id=?", id(id), values);
				if (count > 0 && !"silentupdate".equals(command)) {
					notify("/queue/queuedAssets");
				}
				break;
			default:
				Where where = new Where(uri, selection, selectionArgs);
				count = updateRows(table(uri), where.selection, where.args, values);
				if (count > 0) {
					getContext().getContentResolver().notifyChange(uri, null);
					// A direct change to the file table, such as /content/5, can move rows in or
					// out of the queue view, so the queue is notified too.
					if (FILE.equals(table(uri))) {
						notify("/queue/queuedAssets");
					}
				}
				break;
		}
		return count;
	}

	private int updateRows(String table, String selection, String[] selectionArgs, ContentValues values) {
		// Returning early with an empty set avoids SQLiteDatabase.update, which rejects empty
		// values.
		if (values.size() == 0) {
			return 0;
		}
		SQLiteDatabase db = helper().getWritableDatabase();
		try {
			return db.update(table, values, selection, selectionArgs);
		} finally {
			helper().releaseDatabase();
		}
	}

	/**
	 * @return the first row of the asset, or null
	 */
	private ContentValues asset(long id) {
		SQLiteDatabase db = helper().getReadableDatabase();
		Cursor c = null;
		try {
			// The row is read before any change, so delete and expire can test the old errorType
			// and queue state.
			c = db.query(FILE, null, "_id=?", id(id), null, null, null);
			if (!c.moveToFirst()) {
				return null;
			}
			ContentValues row = new ContentValues();
			DatabaseUtils.cursorRowToContentValues(c, row);
			return row;
		} finally {
			if (c != null) c.close();
			helper().releaseDatabase();
		}
	}

	private static String[] id(long id) {
		return new String[]{Long.toString(id)};
	}

	private static boolean isQueued(ContentValues row) {
		Integer added = row.getAsInteger("addedToQueue");
		Integer status = row.getAsInteger("errorType");
		// This mirrors QUEUED on two columns. A null errorType counts as not downloaded, and the
		// live state is not tested here.
		return added != null && added == 1 && (status == null || status != 10);
	}

	private int updateQueue(String command, long id, ContentValues values) {
		int count;
		if (command.startsWith("add")) {
			values.put("addedToQueue", 1);
			Integer position = values.getAsInteger("queuePosition");
			// A missing queuePosition or Integer.MAX_VALUE appends the asset after the last queued
			// one. Any other position first shifts the rows at or after it: with positions 0, 1
			// and 2, adding at 1 moves them to 0, 2 and 3.
			if (position == null || position == Integer.MAX_VALUE) {
				values.put("queuePosition", lastQueuePosition() + 1);
			} else {
				makeRoomAt(position);
			}
			Integer status = values.getAsInteger("errorType");
			// A new entry with no status or with 0 starts at errorType 1.
			if (status == null || status == 0) {
				values.put("errorType", 1);
			}
			count = updateRows(FILE, "_id=?", id(id), values);
		} else if (command.startsWith("move")) {
			Integer position = values.getAsInteger("queuePosition");
			if (position != null) {
				// Rows at or after the new position shift up by one before the row is written.
				makeRoomAt(position);
			}
			count = updateRows(FILE, "_id=?", id(id), values);
		} else if (command.startsWith("reset")) {
			ContentValues reset = new ContentValues();
			reset.put("errorCount", 0);
			reset.put("segmentErrorCount", 0);
			String suffix = command.substring("reset".length());
			// "perm" resets all five codes and mda, mad or mac reset one each. For these, every
			// queued row holding a code is reset, whatever the row id.
			String permissionCodes = "perm".equals(suffix) ? "-61,-62,-63,-64,-300" : "mda".equals(suffix) ? "-61"
					: "mad".equals(suffix) ? "-62" : "mac".equals(suffix) ? "-64" : null;
			if (permissionCodes != null) {
				reset.put("downloadPermissionCode", -1);
				reset.put("errorType", 1);
				count = updateRows(FILE, "downloadPermissionCode IN (" + permissionCodes + ") AND " + QUEUED, null, reset);
			} else {
				reset.put("hlsRetryCount", 0);
				ContentValues row = asset(id);
				// A plain reset touches only the given row and only while it is queued. It sets
				// errorType to 1 unless the current value is null or 2; for example, 5 becomes 1
				// and 2 stays.
				if (row != null && row.getAsInteger("errorType") != null && row.getAsInteger("errorType") != 2) {
					reset.put("errorType", 1);
				}
				count = updateRows(FILE, "_id=? AND " + QUEUED, id(id), reset);
			}
		} else if ("flush".equals(command)) {
			ContentValues dequeue = new ContentValues();
			dequeue.put("addedToQueue", 0);
			// Integer.MAX_VALUE is the same unplaced marker that add treats as "append".
			dequeue.put("queuePosition", Integer.MAX_VALUE);
			count = updateRows(FILE, QUEUED, null, dequeue);
		} else {
			count = 0;
		}
		if (count > 0) {
			notify("/queue/queuedAssets", "/dq/switch");
		}
		return count;
	}

	private int lastQueuePosition() {
		SQLiteDatabase db = helper().getReadableDatabase();
		try {
			// The query skips the MAX_VALUE marker and returns -1 for an empty queue, so the first
			// asset added gets position 0.
			return (int) DatabaseUtils.longForQuery(db,
					"SELECT IFNULL(MAX(queuePosition),-1) FROM " + FILE + " WHERE " + QUEUED + " AND queuePosition<?",
					new String[]{Integer.toString(Integer.MAX_VALUE)});
		} finally {
			helper().releaseDatabase();
		}
	}

	private void makeRoomAt(int position) {
		SQLiteDatabase db = helper().getWritableDatabase();
		try {
			// Only queued rows in the range [position, MAX_VALUE) shift, so rows at the marker
			// stay unplaced.
			db.execSQL("UPDATE " + FILE + " SET queuePosition=queuePosition+1 WHERE " + QUEUED
					+ " AND queuePosition>=? AND queuePosition<?", new Object[]{position, Integer.MAX_VALUE});
		} finally {
			helper().releaseDatabase();
		}
	}

	private int updateDownload(String command, long id, ContentValues values) {
		if (command.startsWith("complete")) {
			// errorType 10 moves the row from the queue view to the downloaded view. completeTime
			// is in seconds and is set only when it is absent or null.
			values.put("errorType", 10);
			values.put("pending", 0);
			if (values.get("completeTime") == null) {
				values.put("completeTime", System.currentTimeMillis() / 1000L);
			}
		}
		// The error and maxerror commands store the caller's values unchanged.
		int count = updateRows(FILE, "_id=?", id(id), values);
		if (count > 0) {
			if (command.startsWith("complete")) {
				notify("/queue/queuedAssets", "/assets/downloaded");
			} else {
				notify("/queue/queuedAssets");
			}
		}
		return count;
	}

	private int updateAssets(String command, long id, ContentValues values) {
		ContentValues row = asset(id);
		// An unknown id changes nothing and notifies nothing.
		if (row == null) {
			return 0;
		}
		int count;
		if ("delete".equals(command)) {
			Integer reason = values.getAsInteger("delete_reason");
			// The reason maps to contentState: null or 0 gives 1, 1 gives 2, and anything else
			// gives 4. The row is kept and only leaves the LIVE views.
			int state = reason == null || reason == 0 ? 1 : reason == 1 ? 2 : 4;
			ContentValues delete = new ContentValues();
			delete.put("contentState", state);
			count = updateRows(FILE, "_id=?", id(id), delete);
			if (count > 0) {
				Integer status = row.getAsInteger("errorType");
				// A downloaded asset gets a dremoved row through insert, which notifies /dremoved,
				// except when the reason is 1 (state 2).
				if (status != null && status == 10 && state != 2) {
					ContentValues removed = new ContentValues();
					removed.put("assetId", row.getAsString("assetId"));
					removed.put("uuid", row.getAsString("uuid"));
					insert(uri("/dremoved"), removed);
				}
				if (isQueued(row)) {
					// Queue observers hear of the removal only if the snapshot shows the asset as
					// queued.
					notify(state == 2 ? "/dq/remoteremoval" : "/dq/removal");
				}
				notify("/queue/queuedAssets", "/assets/downloaded", "/assets/deletion/" + id);
			}
		} else if ("expire".equals(command)) {
			ContentValues expire = new ContentValues();
			expire.put("contentState", 3);
			// The contentState=0 test makes a repeated expire, or expiring a deleted asset, count
			// 0 and notify nothing.
			count = updateRows(FILE, "_id=? AND contentState=0", id(id), expire);
			if (count > 0) {
				if (isQueued(row)) {
					notify("/dq/removal");
				}
				notify("/queue/queuedAssets", "/assets/expiredAssets", "/assets/downloaded");
			}
		} else {
			count = updateRows(FILE, "_id=?", id(id), values);
			if (count > 0) {
				notify("/queue/queuedAssets");
			}
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		List<String> path = uri.getPathSegments();
		String first = path.isEmpty() ? "" : path.get(0);
		String command = path.size() > 1 ? path.get(1) : "";
		int count;
		SQLiteDatabase db = helper().getWritableDatabase();
		try {
			// These commands ignore any row id and selection: they clear both tables, and the
			// count is that of the file table alone.
			if ("assets".equals(first) && ("delete".equals(command) || "switch_delete".equals(command))) {
				// every asset and its segments
				db.delete(VSdkDb.FRAGMENT_TABLE_NAME, null, null);
				count = db.delete(FILE, null, null);
			} else {
				Where where = new Where(uri, selection, selectionArgs);
				count = db.delete(table(uri), where.selection, where.args);
			}
		} finally {
			helper().releaseDatabase();
		}
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
			if (FILE.equals(table(uri))) {
				// /dq/removal is sent only for deletions made through /assets paths.
				if ("assets".equals(first)) {
					notify("/dq/removal");
				}
				notify("/queue/queuedAssets", "/assets/downloaded");
			}
		}
		return count;
	}
}
