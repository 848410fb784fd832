package com.briridor.virtuososdk.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.briridor.virtuososdk.database.impl.provider.AdVideoCache;
import com.briridor.virtuososdk.database.impl.provider.FileSegment;
import com.briridor.virtuososdk.database.impl.provider.RegistryInstance;
import com.briridor.virtuososdk.database.impl.provider.RootManifest;
import com.briridor.virtuososdk.database.impl.provider.Settings;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The IntegrityManager is responsible for auditing downloaded items, both content on disk
 * and database records relating to the downloaded item. Files on disk without a database record
 * are removed, and database records whose downloaded file no longer exists are removed.
 */
public class IntegrityManager extends Thread
{
	/**
	 * Holds the context
	 */
	private Context context;
	
	/**
	 * Holds the token
	 */
	private String authority;
	
	/**
	 * A static long used to hold the last time this was run.
	 */
	private static long lastRunMillis = 0;

	/**
	 * Column sets for the queries. Columns are read by name, so their order here does not matter.
	 */
	private static final String[] PROJECTION_FULL = new String[] {"_id", "filePath", "uuid"};
	private static final String[] PROJECTION_PATH = new String[] {"_id", "filePath"};

	/**
	 * Constructor
	 * @param c - The context
	 * @param token - A unique token for service
	 */
	public IntegrityManager(Context c, String token)
	{
		CnCLogger.Log.i("IntegrityManager: constructing");
		// The application context is kept so that this thread holds no shorter-lived context.
		context = c.getApplicationContext();
		authority = token;
	}

	/**
	 * This is called when thread is started - we get current time in milliseconds and then check to 
	 * see if at least 30 minutes have passed since last scan - simply return if not.
	 */	
	@Override
	public void run()
	{
		long currentMillis = System.currentTimeMillis();
		// Shared by all instances. Scans run at most once per 30 * 60 * 1000 = 1,800,000 ms, and
		// the first scan always runs while the field is still 0.
		if ((currentMillis - lastRunMillis) < (30 * 60 * 1000) && lastRunMillis != 0)
		{
			return;
		}
		else
		{
			lastRunMillis = currentMillis;
		}
		CnCLogger.Log.i("Integrity scan: Start");
		Settings aSettings = Settings.getInstance(context, authority);
		RegistryInstance mRegistry = new RegistryInstance(context.getContentResolver(), authority);
		
		String basePath = mRegistry.GetRegistryBaseDestinationPath(context, aSettings);
		String adPath = mRegistry.GetRegistryAdvertDestinationPath(context,aSettings);

		CnCLogger.Log.d("Retrieved Base Destination Path : " + basePath );

		//check download content on disk
		checkDownloadIntegrity(basePath,adPath);
		//check ad content
		deleteOrphanedAdFiles(adPath);
		CnCLogger.Log.i("Integrity scan: Stop");
	}

	/**
	 * Deletes files under the download folder that have no database record, then removes the database
	 * entries of downloaded items whose file no longer exists.
	 *
	 * @param path the base path for downloads to remove orphans from
	 * @param advertPath path to ad cache folder so we don't delete this directory if it happens to be beneath the basePath folder
	 */
	private void checkDownloadIntegrity(String path, String advertPath)
	{
		if (TextUtils.isEmpty(path))
		{
			return;
		}

		//get directories - filter out the ad cache directory
		File basePath = new File(path);
		// listFiles returns null if the path is not a directory or cannot be read, and the scan
		// then ends quietly.
		File [] entries = basePath.listFiles();
		if (entries == null)
		{
			return;
		}
		List<File> dirs = new ArrayList<File>();
		for (File f : entries)
		{
			// Case-insensitive match on the absolute path. advertPath must be absolute and have no
			// trailing slash for the skip to match.
			if (!f.getAbsolutePath().equalsIgnoreCase(advertPath))
			{
				dirs.add(f);
			}
		}
		
		ContentResolver cr = context.getContentResolver();

		for (File file : dirs)
		{
			String fileLabel = file.getAbsolutePath();
			if (file.isDirectory())
			{
				// Directories are looked up with a trailing slash, which must match how their
				// filePath was stored.
				fileLabel += "/";
			}
			Cursor c = null;
			try
			{
				c = cr.query(com.briridor.virtuososdk.database.impl.provider.File.FileColumns.CONTENT_URI(this.authority), PROJECTION_FULL, "filePath=?", new String[] {fileLabel}, null);
				// A null cursor is treated the same as having no record, so the entry is deleted.
				if (c == null || c.getCount() == 0)
				{
					CnCLogger.Log.i("deleting orphaned content: " + file.toString());
					boolean deleted = false;
					if (file.isFile())
					{
						deleted = file.delete();
					}
					else if (file.isDirectory())
					{
						// Only one level is cleared. A nested non-empty directory keeps its parent
						// from deleting, and that failure is logged.
						File [] list = file.listFiles();
						if (list != null && list.length > 0)
						{
							for (File f : list)
							{
								f.delete();
							}
						}
						deleted = file.delete();
					}
					if (!deleted)
					{
						CnCLogger.Log.w("delete failed: " + fileLabel);
					}
				}
			}
			finally
			{
				if (c != null)
				{
					c.close();
				}
			}
		}

		// now we deal with pending = false && errortype =! 11 && contentState == 0
		//check to see if files in their original locations still exist on the phone
		Cursor c = null;
		try
		{
			// Second pass: rows matching this selection whose file is gone from disk lose their
			// database records.
			c = cr.query(
					com.briridor.virtuososdk.database.impl.provider.File.FileColumns.CONTENT_URI(this.authority),
					PROJECTION_FULL,
					"pending=0 AND errorType != 11 AND contentState=0",
					null,
					null);

			// The count check is needed because the do-while reads the first row before testing
			// for it.
			if (c != null && c.getCount() > 0)
			{
				c.moveToFirst();
				do
				{
					int targetId = c.getInt(c.getColumnIndex("_id"));
					String uuid = c.getString(c.getColumnIndex("uuid"));
					String filePath = c.getString(c.getColumnIndex("filePath"));
					CnCLogger.Log.i("Checking to see if downloaded item at " + filePath + " still exists on disk.");

					File itemCheck = new File( filePath );
					if (!itemCheck.exists())
					{
						CnCLogger.Log.i("Downloaded content was deleted, but database item still exists.  Deleting database item.");
						boolean deletedVanilla = deleteFromDb(targetId, uuid);
						if (!deletedVanilla)
						{
							CnCLogger.Log.w("delete from db failed for uuid: " + uuid );
						}	
						else
						{
							// Observers of downloaded assets are notified only when a record was
							// actually removed.
							Uri u = Uri.parse("content://" + this.authority + "/assets/downloaded");
							this.context.getContentResolver().notifyChange(u, null);
						}
					}
				}
				while (c.moveToNext());
			}
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}
	}

	/**
	 * Clear advert cache folder of any files that do not have a relevant entry in the db.
	 *
	 * @param adPath path to local ad folder
	 */
	private void deleteOrphanedAdFiles(String adPath)
	{
		if (TextUtils.isEmpty(adPath))
		{
			return;
		}

		//get the files in the advert cache directory
		File advertFolder = new File(adPath);
		File [] entries = advertFolder.listFiles();
		if (entries == null)
		{
			return;
		}

		ContentResolver cr = context.getContentResolver();

		for (File file : entries)
		{
			String fileLabel = file.getAbsolutePath();
			if (file.isDirectory())
			{
				fileLabel += "/";
			}

			Cursor c = null;
			//check entry on database with this file path - if no entry delete file.
			try
			{
				c = cr.query(AdVideoCache.Columns.CONTENT_URI(this.authority), PROJECTION_PATH, "filePath=?", new String[] {fileLabel}, null);
				if (c == null || c.getCount() == 0)
				{
					CnCLogger.Log.i("deleting orphaned ad content: " + file.toString());
					boolean deleted = false;
					if (file.isFile())
					{
						deleted = file.delete();
					}
					else if (file.isDirectory())
					{
						File [] list = file.listFiles();
						if (list != null && list.length > 0)
						{
							for (File f : list)
							{
								f.delete();
							}
						}
						deleted = file.delete();
					}
					if (!deleted)
					{
						CnCLogger.Log.w("delete failed: " + fileLabel);
					}
				}
			}
			finally
			{
				if (c != null)
				{
					c.close();
				}
			}
		}
	}

	/**
	 * Clear entry, its segments and its root manifest records from the database
	 * @param targetId
	 * @param uuid
	 * @return boolean indicating the items were deleted
	 */
	private boolean deleteFromDb(int targetId, String uuid)
	{
		try
		{
			boolean deleted = false;
			ContentResolver cr = context.getContentResolver();

			CnCLogger.Log.d("attempting to delete segments for " + uuid);
			String[] params = {uuid};
			int deletionCount = cr.delete(FileSegment.SegmentColumns.CONTENT_URI(this.authority), "parentUuid=?", params);
			CnCLogger.Log.d("deleted " + deletionCount + " segments from the db.");
			// Same rule as the segment check in FileManager: the result is true if segments or the
			// file row were deleted, and root manifests do not count.
			deleted |= deletionCount > 0;

			CnCLogger.Log.d("attempting to delete from root manifest " + uuid);
			int rootsDeleted = cr.delete(RootManifest.RootManifestColumns.CONTENT_URI(this.authority), "uuid=?", params);
			CnCLogger.Log.d("deleted " + rootsDeleted + " records from root");


			CnCLogger.Log.d("attempting to delete " + uuid);
			int itemsDeleted = cr.delete(com.briridor.virtuososdk.database.impl.provider.File.FileColumns.CONTENT_URI(this.authority), "_id=" + targetId, null);
			CnCLogger.Log.d("deleted " + itemsDeleted + " from db.");
			deleted |= itemsDeleted > 0;

			return deleted;

		}
		catch (Exception e)
		{
			CnCLogger.Log.e("deleteFromDb(): delete issue ",e);
			return false;
		}
	}
}
