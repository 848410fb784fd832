package com.briridor.virtuososdk.manager;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.briridor.virtuososdk.client.drm.LicenseManager;
import com.briridor.virtuososdk.database.impl.provider.EventInstance;
import com.briridor.virtuososdk.database.impl.provider.File;
import com.briridor.virtuososdk.database.impl.provider.FileSegment;
import com.briridor.virtuososdk.database.impl.provider.RootManifest;
import com.briridor.virtuososdk.interfaces.toolkit.InterfaceFactory;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoContentBox;
import com.briridor.virtuososdk.internal.interfaces.IEngVEvent;
import com.briridor.virtuososdk.service.VirtuosoService;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

/**
 * The FileManager class handles all the file management aspect related to downloaded assets.
 * When you start the deletion process, the FileManager finds all the necessary records and starts its of worker thread
 * of DeletionThread objects.  Each deletion object tracks the individual items that are deleted and any required actions
 * once completed.  Most of the actions are contained in itemDeleted.
 */
public class FileManager implements FileDeletionListener
{
	/**
	 * Possible deletion reasons
	 */
	public static int DELETION_REASON_USER = 0;
	/**
	 * Assigned in loadDeletionObjects from contentState: 2 gives REMOTE, 4 gives INTERNAL, and any
	 * other value gives USER. itemDeleted turns the reason into the "remote", "internal" or "user"
	 * data of the asset_delete event.
	 */
	public static int DELETION_REASON_REMOTE = 1;
	public static int DELETION_REASON_INTERNAL = 2;

	/**
	 * Possible responses from the deletion thread on a deletion.
	 */
	public static final class DeletionResponse
	{
		/**
		 * Result codes passed to itemDeleted. NO_PATH, NOT_WRITABLE, NO_FILE and SUCCESS all take
		 * the success path there. FAILURE starts a retry, and INVALID is only logged.
		 */
		public static final int INVALID = 0;
		public static final int NOT_WRITABLE = 1;
		public static final int NO_FILE = 2;
		public static final int NO_PATH = 3;
		public static final int FAILURE = 4;
		public static final int SUCCESS = 5;
		
		private DeletionResponse(){}
	}

	/**
	 * Holds the context
	 */
	private final Context context;

	/**
	 * Holds the authority
	 */
	private final String authority;

	/**
	 * Our deletion object thread
	 */
	FileDeletionThread activeDeletion;

	/**
	 * Tracks if we need to rerun after completing.
	 */
	boolean rerun = false;

	/**
	 * Holds a lock to ensure the activeDeletion object doesn't leak a reference on creation/setting
	 */
	final Object deletionLock;

	/**
	 * Holds the content observer.
	 */
	DeletionObserver contentObserver;

	/**
	 * FileDeletionListener instance used by forced deletions.
	 * It forwards item results and ignores completion, so the active deletion is left untouched.
	 */
	FileDeletionListener deletionListener = new FileDeletionListener() {
		// Forced deletions report through this listener. Its deleteComplete does nothing, so a
		// forced thread ending never clears activeDeletion and never starts a pending rerun.
		@Override
		public void itemDeleted(int rsp, FileDeletionObject p)
		{
			FileManager.this.itemDeleted(rsp, p);
		}

		@Override
		public void deleteComplete() { }
	};

	/**
	 * Internal observer class used to detect database delete requests.
	 */
	private class DeletionObserver extends ContentObserver
	{

		public DeletionObserver()
		{
			// With a null Handler, onChange runs on whichever thread delivers the notification,
			// not on a looper.
			super(null);
		}

		@Override 
		public void onChange(boolean selfChange, Uri uri)
		{
			CnCLogger.Log.i("deletion observer received on Change.");
			// Notifications that arrive while a deletion runs collapse into a single rerun flag,
			// so a burst of changes rescans at most once more.
			remove();
		}

		@Override 
		public void onChange(boolean selfChange)
		{
			// Older platform callback without a Uri, routed to the same handling.
			this.onChange(selfChange, null);
		}

		void registerObserver()
		{
			CnCLogger.Log.i("registering deletion observer.");
			// notifyForDescendants is true, so a change to any Uri under /assets/deletion triggers
			// a rescan.
			context.getContentResolver().registerContentObserver(Uri.parse("content://" + authority + "/assets/deletion"), true, this);
		}

		void unregisterObserver()
		{
			CnCLogger.Log.i("unregistering deletion observer.");
			context.getContentResolver().unregisterContentObserver(this);
		}
	}
	
	public FileManager(Context context, String aAuthority)
	{
		this.context = context;
		authority = aAuthority;
		deletionLock = new Object();
		contentObserver = new DeletionObserver();
	}

	/**
	 * Register the deletion content observer.
	 */
	public void registerContentObserver()
	{
		if (contentObserver != null)
		{
			contentObserver.registerObserver();
		}
	}

	/**
	 * Unregister the deletion content observer.
	 */
	public void unregisterContentObserver()
	{
		if (contentObserver != null)
		{
			contentObserver.unregisterObserver();
		}
	}
	
	/**
	 * Cycle through the details passed behind the cursor and create a FileDeletionObject.
	 * @return - an array of FileDeletionObjects
	 */
	private FileDeletionObject[] loadDeletionObjects()
	{
		Cursor c = null;
		List<FileDeletionObject> deletionObjects = new ArrayList<FileDeletionObject>();

		try
		{
			// Picks rows not yet removed whose errorType is 11 or whose contentState is non-zero,
			// plus removed rows whose contentState is 1, 2 or 4. A removed row in state 3 is
			// therefore never loaded again.
			c = context.getContentResolver().query(
					Uri.parse("content://" + this.authority + "/content"),
					new String[]{"_id", "uuid", "filePath", "errorType", "contentState", "assetId"},
					"( removed=0 AND ( errorType=11 OR contentState!=0 )) OR (removed=1 AND ( contentState=2 OR contentState=1 OR contentState=4))",
					null,
					null);

			if (c != null)
			{
				// On an empty cursor, moveToFirst fails and isAfterLast is true, so no objects are
				// built.
				c.moveToFirst();
				while (!c.isAfterLast())
				{
					
					FileDeletionObject target = new FileDeletionObject();
					target.mAuthority = this.authority;
					target.mContext = this.context;
					target.mFileName = c.getString(2);
					target.mId = c.getInt(0);
					
					int contentState = c.getInt(4);
					if (contentState == File.CONTENT_STATE_FOR_DELETE_REMOTE)
					{
						target.mDeleteReason = DELETION_REASON_REMOTE;
					}
					else if (contentState == File.CONTENT_STATE_FOR_DELETE_INTERNAL)
					{
						target.mDeleteReason = DELETION_REASON_INTERNAL;
					}
					else
					{
						target.mDeleteReason = DELETION_REASON_USER;
					}
					// Every scanned item broadcasts its outcome from itemDeleted.
					target.mNotify = true;
					target.mUuid = c.getString(1);
					target.mStatus = c.getInt(3);
					// itemDeleted branches on mState, the same contentState that set mDeleteReason
					// above.
					target.mState = c.getInt(4);
					target.mAssetId = c.getString(5);
					deletionObjects.add(target); 

					CnCLogger.Log.i ("Found and created deletion object for file at " + target.mFileName);
					
					c.moveToNext();
				}
			}
		}
		finally
		{
			if (c != null && !c.isClosed())
			{
				c.close();
				c = null;
			}
		}
		// May be empty. A thread is still started for an empty array.
		return deletionObjects.toArray(new FileDeletionObject[0]);
	}

	/**
	 * Remove items from disk either because they themselves were previously marked for deletion, that they were deleted by the user, 
	 * that the server told us we should delete the items, or that the item itself had previously been deleted but the deletion failed.
	 */
	public void remove()
	{
		CnCLogger.Log.i("Starting remove().");
		synchronized (deletionLock)
		{
			CnCLogger.Log.i("Passed mDeletionLock in remove().");
			// While a thread is tracked or a rerun is pending, only the flag is set.
			// deleteComplete then calls remove() again, and that call reloads the rows.
			if (activeDeletion != null || rerun)
			{
				CnCLogger.Log.i("Already have a file deletion thread or mRerun is true.  Setting mRerun to true and returning.");
				rerun = true;
				return;
			}
			else
			{
				CnCLogger.Log.i("Calling remove(DeletionObjects[], force).");
				// The query runs while deletionLock is held, so a concurrent remove() waits for it
				// instead of starting a second scan.
				startDeletionThread(loadDeletionObjects(), false);
			}
		}
		CnCLogger.Log.i("Exited mDeletionLock in remove()");
	}

	/**
	 * Call this method to forcibly remove the file represented by deletionObject from disk.
	 * @param deletionObject - The FileDeletionObject that represents the files to be removed from disk.
	 */
	public void remove(FileDeletionObject deletionObject)
	{
		CnCLogger.Log.i("Starting remove(DeletionObject).");
		synchronized (deletionLock)
		{
			CnCLogger.Log.i("Passed mDeletionLock in remove(DeletionObject.  Calling remove(DeletionObjects,force).");
			// A forced deletion runs beside any active scan and is not tracked in activeDeletion.
			startDeletionThread(new FileDeletionObject[]{deletionObject}, true);
		}
		CnCLogger.Log.i("Exited mDeletionLock in remove(DeletionObject).");
	}
	
	/**
	 * Create the thread that will remove items from disk.
	 * @param deletions - An array of FileDeletionObjects representing the specific files to remove. 
	 * @param force - If dealing with only one item and you have a specific request to remove it, set this to true.
	 */
	private void startDeletionThread(FileDeletionObject[] deletions, boolean force)
	{
		synchronized (deletionLock)
		{
			if (activeDeletion != null && !force)
			{
				rerun = true;
			}
			else
			{
				rerun = false;
				CnCLogger.Log.i ("Removing files objects from disk: " );
				// Forced threads report to deletionListener, so their completion cannot end the
				// tracked scan.
				FileDeletionThread thread = new FileDeletionThread(force ? deletionListener : this );
				thread.setDeletions(deletions);
				if (!force)
				{
					// Only a non-forced thread is tracked. This keeps at most one scan thread
					// alive at a time.
					activeDeletion = thread;
				}
				thread.start();
			}
		}
	}
	
	@Override
	public void deleteComplete()
	{
		CnCLogger.Log.i("Starting deleteComplete().");
		// rerun must be cleared before remove() is called, because remove() returns early while
		// rerun is true. Re-entering deletionLock inside remove() is fine because Java monitors
		// are reentrant.
		synchronized(deletionLock)
		{
			CnCLogger.Log.i("Passed mDeletionLock in deleteComplete().");
			activeDeletion = null;
			if (rerun)
			{
				CnCLogger.Log.i("mRerun is set.  Resetting mRerun to false and calling remove()");
				rerun = false;
				remove();
			}
		}
		CnCLogger.Log.i("finished deleteComplete().");
	}

	@Override
	public void itemDeleted(int rsp, FileDeletionObject p)
	{
		CnCLogger.Log.d ("Deletion completed with " + rsp);
		
		// true once the item's database side is considered finished. It gates the ASSET_DELETED
		// broadcast below.
		boolean preDeleted = false;
		if (p != null)
		{
			LicenseManager licenseManager = new LicenseManager();
			switch (rsp)
		    {
		        case DeletionResponse.INVALID:
					CnCLogger.Log.w( "Invalid deletion request for " + p.mId + " at " + p.mFileName);
					break;
		        // A missing path is logged, then handled like a successful deletion.
		        case DeletionResponse.NO_PATH:
		            CnCLogger.Log.w( "No path provided for " + p.mId);
		            // fall through
		        case DeletionResponse.NOT_WRITABLE:
		        case DeletionResponse.NO_FILE:
		        case DeletionResponse.SUCCESS:
		            if (p.mState == 0)
		            {
		                preDeleted = true;
		                if (p.mOnCompleteSetRemoved)
		                {
		                    CnCLogger.Log.w("CONTENT STATE OKAY - but wanting to set removed?? for " + p.mId);
		                }
		            }
		            else if (p.mState == 1 || p.mState == 2 || p.mState == 4 )
		            {
						// Keys, the event and the broadcast follow only if at least one segment
						// row or the file row was actually deleted.
						preDeleted = deleteFromDb(p.mId, p.mUuid);
						if (preDeleted)
						{
							CnCLogger.Log.d("deletion okay registering event");
							// License keys are cleared under both the uuid and the assetId.
							licenseManager.withAssetId(p.mUuid);
							licenseManager.removeKeys(context);
							licenseManager.withAssetId(p.mAssetId);
							licenseManager.removeKeys(context);
							EventInstance eventInstance = new EventInstance(context, authority);
							IEngVEvent e = InterfaceFactory.virtuosoEvent("asset_delete", p.mAssetId, p.mUuid,null);
							if (p.mDeleteReason == DELETION_REASON_REMOTE)
							{
								e.setData("remote");
							}
							else if (p.mDeleteReason == DELETION_REASON_INTERNAL)
							{
								e.setData("internal");
							}
							else
							{
								e.setData("user");
							}
							eventInstance.addEvent(e);
						}
		            }
		            else if (p.mState == 3)
		            {
		            	// State 3 keeps the row and only sets removed=1. It broadcasts
		            	// ASSET_EXPIRED instead of ASSET_DELETED and returns, so the broadcast
		            	// below is skipped.
		            	markRemoved(p.mId);
						licenseManager.withAssetId(p.mUuid);
						licenseManager.removeKeys(context);
						licenseManager.withAssetId(p.mAssetId);
						licenseManager.removeKeys(context);
						if (p.mNotify)
						{
							Bundle bundle = new Bundle();
							bundle.putString("com.briridor.virtuososdk.client.pckg", this.authority);
							bundle.putInt("_id", p.mId);
							CommonUtil.Broadcasts.sendBroadcastWithContext(this.authority + ".virtuoso.intent.action.ASSET_EXPIRED", bundle, context, VirtuosoContentBox.ClientMessageReceiver.class, VirtuosoService.ServiceMessageReceiver.class);
						}
		            	return;
		            }
		            else
		            {
		                // An unknown state still counts as finished, so clients are told of the
		                // deletion.
		                preDeleted = true;
		                CnCLogger.Log.e("Invalid contentstate of " + p.mState + " for " + p.mId );
		            }

		            if (preDeleted && p.mNotify)
		            {
						Bundle bundle = new Bundle();
						bundle.putString("com.briridor.virtuososdk.client.pckg", this.authority);
						bundle.putInt("_id", p.mId);
						bundle.putString("assetId", p.mAssetId);
						bundle.putString("uuid", p.mUuid);
		            	CommonUtil.Broadcasts.sendBroadcastWithContext(this.authority + ".virtuoso.intent.action.ASSET_DELETED", bundle, context, VirtuosoService.ServiceMessageReceiver.class, VirtuosoContentBox.ClientMessageReceiver.class);
		            }

		            break;
		        case DeletionResponse.FAILURE:
		        	CnCLogger.Log.w( "deletion failed for " + p.mId + " requesting new delete");
		            // A state-0 item is retried alone as a forced deletion. Any other state
		            // triggers a full rescan, which only sets rerun while a scan is active.
		            if (p.mState == 0)
		            {
		                startDeletionThread(new FileDeletionObject[]{p}, true);
		                return;
		            }
		            else
		            {
		                remove();
		            }
		            break;
		        default:
		        	CnCLogger.Log.w( "Unhandled deletion response code " + rsp);
		            break;
		    }
		}
		else
		{
			CnCLogger.Log.e("Cannot complete deletion for a null object");
			return;
		}
	}

	private void markRemoved(int id )
	{
		try
		{
			ContentResolver cr = this.context.getContentResolver();

			CnCLogger.Log.d("attempting set removed flag on " + id);
			ContentValues cv = new ContentValues();
			cv.put("removed",1);
			// Any exception is logged and swallowed, so a failed update leaves the row with
			// removed unchanged.
			int deleted = cr.update(ContentUris.withAppendedId(Uri.parse("content://" + this.authority + "/internal/silentupdate"), id), cv, null, null);
			CnCLogger.Log.d("set removed on " + deleted);
		}
		catch (Exception e)
		{
			CnCLogger.Log.e("markRemoved(): issue ",e);
		}
	}
	/**
	 * Remove the file, its segments and its root manifest records from the database
	 * @param targetId
	 * @param uuid
	 * @return boolean indicating the items were deleted
	 */
	private boolean deleteFromDb(int targetId, String uuid)
	{
		try
		{
			boolean deleted = false;
			ContentResolver cr = this.context.getContentResolver();
			
			CnCLogger.Log.d("attempting to delete segments for " + uuid);
			String[] params = {uuid};
			// Order: segments, then root manifests, then the file row. The result is true if
			// segments or the file row were deleted, and the root manifest count is ignored.
			// Example: 0 segments, 2 roots and 1 file row returns true. 3 segments and 0 file rows
			// also returns true.
			int deletionCount = cr.delete(FileSegment.SegmentColumns.CONTENT_URI(this.authority), "parentUuid=?", params);
			CnCLogger.Log.d("deleted " + deletionCount + " segments from the db.");
			deleted = deletionCount > 0;

			CnCLogger.Log.d("attempting to delete from root manifest " + uuid);
			int rootsDeleted = cr.delete(RootManifest.RootManifestColumns.CONTENT_URI(this.authority), "uuid=?", params);
			CnCLogger.Log.d("deleted " + rootsDeleted + " records from root");

			
			CnCLogger.Log.d("attempting to delete " + uuid);
			int itemsDeleted = cr.delete(File.FileColumns.CONTENT_URI(this.authority), "_id=" + targetId, null);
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

	/**
	 * Describes a single item to delete and what to do once it has been deleted.
	 */
	public class FileDeletionObject
	{
		/**
		 * Defaults apply to objects built outside loadDeletionObjects. An id of -1 and a state of
		 * 0 mean nothing was set.
		 */
		public int mId = -1;
		public int mStatus = 0;
		public String mAuthority = null;
		public String mFileName = null;
		public String mUuid = null;
		public Context mContext = null;
		public boolean mNotify = false;
		public int mDeleteReason = FileManager.DELETION_REASON_USER;
		public int mState = 0;
		public boolean mOnCompleteSetRemoved = true;
		public String mAssetId = null;
	}
}
