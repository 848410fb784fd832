package com.briridor.virtuososdk.interfaces.toolkit;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.briridor.dash.mpd.ParserException;
import com.briridor.dash.mpd.VirtuosoMediaPresentationDescription;
import com.briridor.virtuososdk.ads.AdRefreshWorker;
import com.briridor.virtuososdk.ads.googledai.DAIProcessor;
import com.briridor.virtuososdk.ads.vast.VastProcessor;
import com.briridor.virtuososdk.backplane.AssetPermissionResponse;
import com.briridor.virtuososdk.backplane.AssetsViewedRequest;
import com.briridor.virtuososdk.backplane.DownloadEndPermissionRequest;
import com.briridor.virtuososdk.backplane.DownloadStartPermissionRequest;
import com.briridor.virtuososdk.backplane.DownloadsRemovedRequest;
import com.briridor.virtuososdk.client.IAsset;
import com.briridor.virtuososdk.client.IAssetManager;
import com.briridor.virtuososdk.client.IAssetPermission;
import com.briridor.virtuososdk.client.IAssetProvider;
import com.briridor.virtuososdk.client.IFile;
import com.briridor.virtuososdk.client.IIdentifier;
import com.briridor.virtuososdk.client.IQueue;
import com.briridor.virtuososdk.client.ISegment;
import com.briridor.virtuososdk.client.ISegmentedAsset;
import com.briridor.virtuososdk.client.ISegmentedAssetFromParserObserver;
import com.briridor.virtuososdk.client.ads.IVideoAd;
import com.briridor.virtuososdk.command.DeleteAllCommand;
import com.briridor.virtuososdk.database.impl.provider.AssetViewed;
import com.briridor.virtuososdk.database.impl.provider.BackplaneSettings;
import com.briridor.virtuososdk.database.impl.provider.EventInstance;
import com.briridor.virtuososdk.database.impl.provider.RootManifest;
import com.briridor.virtuososdk.database.impl.provider.Settings;
import com.briridor.virtuososdk.download.DownloaderImpl;
import com.briridor.virtuososdk.hlsm3u8.impl.M3u8ParseUtils;
import com.briridor.virtuososdk.internal.interfaces.IEngVAdManager;
import com.briridor.virtuososdk.internal.interfaces.IEngVAsset;
import com.briridor.virtuososdk.internal.interfaces.IEngVEvent;
import com.briridor.virtuososdk.internal.interfaces.IEngVFile;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;
import com.briridor.virtuososdk.internal.interfaces.IEngVirtuosoFileSegment;
import com.briridor.virtuososdk.internal.interfaces.InternalInterfaceFactory;
import com.briridor.virtuososdk.internal.interfaces.hss.HssManifestParser;
import com.briridor.virtuososdk.internal.interfaces.hss.IHssManifest;
import com.briridor.virtuososdk.internal.interfaces.m3u8.HlsManifestParser;
import com.briridor.virtuososdk.internal.interfaces.m3u8.IHlsManifest;
import com.briridor.virtuososdk.internal.interfaces.mpd.IMpdManifest;
import com.briridor.virtuososdk.internal.interfaces.mpd.MpdManifestParser;
import com.briridor.virtuososdk.manager.ExpiryWorker;
import com.briridor.virtuososdk.manager.FileManager;
import com.briridor.virtuososdk.service.VirtuosoService;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

import okio.BufferedSink;
import okio.Okio;

/**
 * Asset manager backed by the assets content provider.
 * The classes nested in this are themselves also IAssetProvider implementors.
 */
public class Assets implements IAssetManager
{
	private final Queue queue; // the active download queue
	private final Downloaded downloaded;
	private final Expired expired;
	private final Deferred deferred; //The deferred queue
	private final DeferredFeedFiles deferredFeedFiles;
	private final ManagedFeedFiles managedFeedFiles;
	private final Feeds feeds;
	private final EventInstance eventInstance;
	private final BackplaneSettings backplaneSettings;
	private final Settings settings;
	private VirtuosoAdManager adManager;

	final String authority;
	final Context context;

	/** Constructor. */
	public Assets(Context aContext, String aAuthority)
	{
		authority = aAuthority;
		context = aContext;
		queue = new Queue();
		downloaded = new Downloaded();
		expired = new Expired();
		deferred = new Deferred();
		deferredFeedFiles = new DeferredFeedFiles();
		managedFeedFiles = new ManagedFeedFiles();
		feeds = new Feeds();
		eventInstance = new EventInstance(context, authority);
		backplaneSettings = BackplaneSettings.getInstance(context, authority);
		settings = Settings.getInstance(context, authority);
		adManager = null;
	}

	/** Create a URI based on the provider authority. */
	@Override
	public final Uri CONTENT_URI()
	{
		return Uri.parse("content://" + authority + "/assets/root"); //$NON-NLS-1$
	}

	final Uri internalRootUri()
	{
	    return Uri.parse("content://" + authority + "/internal/root"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Create a URI based on the provider authority. */
	private final Uri contentUri()
	{
		return Uri.parse("content://" + authority + "/content"); //$NON-NLS-1$
	}
	
	/** Create a URI based on the provider authority. */
	private final Uri deleteUri()
	{
		return Uri.parse("content://" + authority + "/assets/delete"); //$NON-NLS-1$
	}
	
	/** Build a root URI string from the provided authority.
	 * @param authority String containing the authority to embed in the URI.
	 * @return String form of the root URI.
	 */
	static final String toContentUri(String authority)
	{
		return "content://" + authority;
	}
	
	private final Uri expireUri()
	{
		return Uri.parse("content://" + authority + "/assets/expire"); //$NON-NLS-1$
	}
	
	private final Uri updateUri()
	{
		return Uri.parse("content://" + authority + "/assets/update"); //$NON-NLS-1$
	}


	@Override
	public IQueue getQueue() { return queue; }
	@Override
	public IAssetProvider getDownloaded() { return downloaded; }
	@Override
	public IAssetProvider getExpired() { return expired; }
	@Override
	public IAssetProvider getDeferred() { return deferred; }

	/** Implementation of IAssetProvider for the managed feed files.
     *
     * @exclude
     */
	public ManagedFeedFiles getManagedFeedFiles() { return managedFeedFiles; }

	/** Implementation of IAssetProvider for the deferred feed files.
     *
     * @exclude
     */
	public DeferredFeedFiles getDeferredFeedFiles() { return deferredFeedFiles; }

	/** An IAssetProvider representing the download queue.
	 * @return IAssetProvider for the queue
	 */
	public Queue getDownloadQueue() { return queue; }

	/** A provider which allows interaction with the subscriptions.
	 * @return Feeds
	 */
	public Feeds getFeeds() { return feeds; }

	/** Return a cursor to the [entire] assets database.
	 * The caller is responsible for closing the cursor.
	 * @return Cursor, closable, containing all data.
	 */
	public Cursor all()
	{
		return context.getContentResolver().query(Uri.parse("content://" + authority + "/content"), null, null, null,"_id ASC"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Return all internal db entries
	 * @exclude
     * @return int number of assets in the database independent of state.
     */
	public int getInternalCount()
	{
		Cursor cursor = null;
		try
		{
			cursor = context.getContentResolver().query(Uri.parse("content://" + authority + "/content"), new String[]{"_id"}, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$
			// This counts every row behind the content URI, independent of asset state, unlike
			// getCount which uses the assets root URI.
			return (cursor==null) ? 0 : cursor.getCount();
		}
		finally
		{
			if(cursor!=null && !cursor.isClosed())
				cursor.close();			
		}
	}
	
	/** Return list of current asset IDs that are in the database
	 * @return List<String> of asset IDs contained in the database.
	 */
	public List<String> getCurrentAssets()
	{
		List<String> ret = new ArrayList<String>();

		Cursor cursor = null;
		try
		{
			cursor = context.getContentResolver().query(Uri.parse("content://" + authority + "/content"), new String[]{"assetId"}, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$
			if(cursor!=null)
			{
				while(cursor.moveToNext())
				{
					String assetID = cursor.getString(0);
					// Asset ids can repeat across rows, so duplicates are dropped while the
					// first-seen order is kept.
					if (!ret.contains(assetID))
					{
						ret.add(assetID);
					}
				}
			}
		}
		finally
		{
			if(null!=cursor && !cursor.isClosed())
			{
				cursor.close();
			}
		}
		
		return ret;
	}
	
	// Returns storage space used in Mbytes
	public long usedMBStorage()
	{
		return ((long)CommonUtil.toMbytes(usedBytesStorage()));
	}

	// Returns storage space used in bytes
	public double usedBytesStorage()
	{
		Cursor cursor = null;
		double currentStorageUsed = 0.0;
		try
		{
			// currentSize values are summed as a double. On a query error the sum read so far is
			// returned, and usedMBStorage truncates the MB value to a long.
			cursor = getCursor(new String[] {"currentSize"}, null, null);
			if(null!=cursor && cursor.moveToFirst())
			{
				do 
				{
					currentStorageUsed += cursor.getLong(0);
				} while(cursor.moveToNext());
			}
		}
		catch (Exception e) {
			CnCLogger.Log.e("Caught exception while fetching total disk usage size: " + e); //$NON-NLS-1$
		}
		finally
		{
			if(null!=cursor && !cursor.isClosed())
			{
				cursor.close();
			}
		}
		return currentStorageUsed;
	}
	
	/** Retrieves the list of all assets in the database.
	 * <br>
	 * Large numbers of assets will have a performance impact.  Changes in the database will not reflect in this list, a re-query is required.
	 * @return List
	 */
	public List<IIdentifier> listAll()
	{
		return queryPagedAssets(new IAssetProvider() {

			@Override
			public Cursor getCursor(String[] projection, String selection, String[] selectionArgs, String orderBy) {
				
				return context.getContentResolver().query(contentUri(), projection, selection, selectionArgs, orderBy);
			}

			@Override
			public Cursor getCursor() {
				return getCursor(null, null, null, null);
			}

			@Override
			public Cursor getCursor(String[] projection, String selection,
					String[] selectionArgs) {
				return getCursor(projection, selection, selectionArgs, null);
			}

			@Override
			public Uri CONTENT_URI() {
				return Assets.this.CONTENT_URI();
			}
		}, "_id ASC");
	}

	/** Returns a list populated with all assets in the database.
	 * <br>
	 * This is intended only for <b>small</b> lists.
	 * @return List
	 */
	public List<IIdentifier> getList()
	{
		return queryPagedAssets(new IAssetProvider() {

			@Override
			public Cursor getCursor(String[] projection, String selection, String[] selectionArgs, String orderBy) {
				
				return context.getContentResolver().query(contentUri(), projection, selection, selectionArgs, orderBy);
			}

			@Override
			public Cursor getCursor() {
				return getCursor(null, null, null, null);
			}

			@Override
			public Cursor getCursor(String[] projection, String selection,
					String[] selectionArgs) {
				return getCursor(projection, selection, selectionArgs, null);
			}

			@Override
			public Uri CONTENT_URI() {
				return Assets.this.CONTENT_URI();
			}
		}, "creationTime ASC");
	}

	/**
	 * Retrieve the number of assets in the database.
	 * @return int number of assets in the database.
	 */
	public int getCount()
	{
		Cursor cursor = null;
		try
		{
			cursor = getCursor(new String[] {"_id"}, null, null);
			return (cursor==null) ? 0 : cursor.getCount();
		}
		finally
		{
			if(cursor!=null && !cursor.isClosed())
				cursor.close();			
		}
	}
	
	/** Returns a cursor into the database containing all entries.
	 * <br>
	 * It is important to ensure the cursor is closed as soon as it is no longer needed.
	 * @return Cursor
	 */
	@Override
	public Cursor getCursor()
	{
		return getCursor(null, null, null, null);
	}

	/** Returns a cursor into the database containing all entries.
	 * <br>
	 * It is important to ensure the cursor is closed as soon as it is no longer needed.
	 * @param projection Projection of column names to return from the query
	 * @param selection The selection to use for query, null if not used
	 * @param selectionArgs The selection args that goes with the selection
	 * @return Cursor
	 */
	@Override
	public Cursor getCursor(String[] projection, String selection, String[] selectionArgs)
	{
		return getCursor(projection, selection, selectionArgs, null);
	}

	/** Returns a cursor into the database containing all entries.
	 * <br>
	 * It is important to ensure the cursor is closed as soon as it is no longer needed.
	 * @param projection Projection of column names to return from the query
	 * @param selection The selection to use for query, null if not used
	 * @param selectionArgs The selection args that goes with the selection
	 * @param sort The sortorder eg 'name ASC'
	 * @return Cursor
	 */
	@Override
	public Cursor getCursor(String[] projection, String selection, String[] selectionArgs, String sort)
	{
		return context.getContentResolver().query(CONTENT_URI(), projection, selection, selectionArgs, sort);
	}

	/** Returns an Asset based on its ID, which is a primary key.
	 * @param aId
	 * @return IIdentifier
	 */
	@Override
	public IIdentifier get(final int aId)
	{
		List<IIdentifier> idList = queryPagedAssets(new IAssetProvider()
		{ // create an anonymous IAssetProvider

			@Override
			public Cursor getCursor(String[] projection, String selection, String[] selectionArgs, String orderBy) {
				Cursor c = null;
				// Ids of 0 or less produce a null cursor, so the lookup returns null without
				// querying.
				if (aId > 0) 
				{ // assume valid id
					c = context.getContentResolver().query(ContentUris.withAppendedId(CONTENT_URI(), aId), projection, selection,
		                    selectionArgs, orderBy);
				}
				return c;
			}

			@Override
			public Cursor getCursor() {
				return getCursor(null, null, null, null);
			}

			@Override
			public Cursor getCursor(String[] projection, String selection,
					String[] selectionArgs) {
				return getCursor(projection, selection, selectionArgs, null);
			}

			@Override
			public Uri CONTENT_URI() {
				return Assets.this.CONTENT_URI();
			}
		}, null);

		if (!idList.isEmpty()) 
		{
		    return idList.get(0);
		} else 
		{
		    return null;
		}
	}

	/** Returns an Asset based on the UUID, which is a valid identifier.
	 * @see #get(int)
	 * @param aUuid String
	 * @return IIdentifier
	 */
	@Override
	public IIdentifier get(final String aUuid)
	{
		List<IIdentifier> idList = queryPagedAssets(new IAssetProvider()
		{// create an anonymous IAssetProvider
			
			@Override
			public Cursor getCursor(String[] projection, String selection, String[] selectionArgs, String orderBy) {
				Cursor c = null;
				// An empty uuid produces no query and returns null. Only the first matching row is
				// returned.
				if (!TextUtils.isEmpty(aUuid)) 
				{ // assume valid guid
					c = context.getContentResolver().query(contentUri(), projection,
							"uuid=?", //$NON-NLS-1$
							new String[] { aUuid }, orderBy);
				}
				return c;
			}

			@Override
			public Cursor getCursor() {
				return getCursor(null, null, null, null);
			}

			@Override
			public Cursor getCursor(String[] projection, String selection,
					String[] selectionArgs) {
				return getCursor(projection, selection, selectionArgs, null);
			}
			
			@Override
			public Uri CONTENT_URI() {
				return Assets.this.CONTENT_URI();
			}
		}, null);

		if (!idList.isEmpty()) 
		{
		    return idList.get(0);
		}
		else
		{
		    return null;
		}
	}

	/** Returns a list of assets based on the AssetID field
	 * This is not unique
	 * @param aAssetId
	 * @return List<IIdentifier>
	 */
	@Override
	public List<IIdentifier> getByAssetId(final String aAssetId)
	{
		return queryPagedAssets(new IAssetProvider()
		{
			@Override
			public Cursor getCursor(String[] projection, String selection, String[] selectionArgs, String orderBy) {
				Cursor c = null;
				// Asset ids are not unique, so all matches are returned, oldest creation time
				// first. An empty id gives an empty list.
				if (!TextUtils.isEmpty(aAssetId)) {
					c = context.getContentResolver().query(contentUri(), projection,
							"assetId=?", //$NON-NLS-1$
							new String[] { aAssetId }, orderBy);
				}
				return c;
			}

			@Override
			public Cursor getCursor() {
				return getCursor(null, null, null, null);
			}

			@Override
			public Cursor getCursor(String[] projection, String selection,
					String[] selectionArgs) {
				return getCursor(projection, selection, selectionArgs, null);
			}

			@Override
			public Uri CONTENT_URI() {
				return Assets.this.CONTENT_URI();
			}
		}, "creationTime ASC" );
	}
	
	/**
	 * Returns the IEngVAdManager instance.
	 *
	 * @return The IEngVAdManager
	 */
	@Override
	public IEngVAdManager getAdManager()
	{
		// The ad manager is created lazily on first use and then reused.
		if (adManager == null)
		{
		    adManager = new VirtuosoAdManager();
		}
		return adManager;
	}
	
	/** Creates a single file asset and inserts it in the database
	 * @param aAssetUrl The URL of the file
	 * @param aAssetId Client asset id
	 * @param aMimeType The mime type of the file
	 * @param aMetaData Optional metadata, can be null
	 * @return IFile
	 */
	@Override
	public IFile createFileAsset(String aAssetUrl, String aAssetId, String aMimeType, String aMetaData)
	{
       IFile rf = (IFile) InterfaceFactory.virtuosoFile(aAssetUrl, aAssetId, -1.0, aMimeType, aMetaData);
       insertAsset((IEngVAsset)rf);
       return rf;
	}

	/**
	 * Creates an empty HLS segmented asset and inserts it in the database.
	 * @param aAssetId - An id to apply to this asset for client processing reference
	 * @param aMetaData - A metadata value to tie to this asset
	 * @return The file instance.
	 */
	@Override
	public ISegmentedAsset createSegmentedAsset(String aAssetId, String aMetaData)
	{
		// defaults to HLS
		return createHlsFile(aAssetId, null, aMetaData, true, "VOD", "3", "");
	}

	/** Blocks the calling thread until the MPD manifest is parsed, therefore it should be called from a background thread.
	 * @param aManifestUrl - URL of the MPD structure
	 * @param aAssetId - An id to apply to this asset for client processing reference
	 * @param aMetaData - A metadata value to tie to this asset
	 * @param aAddToQueue - If true, will automatically add this asset to the download queue.  If not, the user should enqueue.
	 * @param aDesiredVideoBitRate - Desired video bit rate in bits per second; values of 0 or less are treated as 1
	 * @param aDesiredAudioBitRate - Desired audio bit rate in bits per second; values of 0 or less are treated as 1
	 * @return the file instance, or null if it could not be created.
	 * @see #createMPDSegmentedAssetAsync(ISegmentedAssetFromParserObserver, URL, int, int, String, String, boolean, IQueue.IQueuedAssetPermissionObserver)
	 */
	@Override
	public ISegmentedAsset createMPDSegmentedAsset(URL aManifestUrl, int aDesiredVideoBitRate, int aDesiredAudioBitRate, String aAssetId, String aMetaData, boolean aAddToQueue, @Nullable IQueue.IQueuedAssetPermissionObserver assetPermissionObserver)
	{
		// Non-positive bit rates become 1 before parsing. The same rule is applied in every create
		// method below.
		if (aDesiredVideoBitRate <= 0)
		{
			aDesiredVideoBitRate = 1;
		}

		if (aDesiredAudioBitRate <= 0)
		{
			aDesiredAudioBitRate = 1;
		}

		final SegmentedFileHolder holder = new SegmentedFileHolder();
		// The latch makes this call synchronous. It waits until complete() has run, even when the
		// parse fails and complete() receives a null asset.
		final CountDownLatch latch = new CountDownLatch(1);

		try
		{
			parseMpdManifest(new ISegmentedAssetFromParserObserver() {
                @Override
                public void willAddToQueue(ISegmentedAsset aSegmentedAsset) {}

				@Override
				public void complete(ISegmentedAsset aMPDFile, int aError, boolean aQueued)
				{
					holder.asset = aMPDFile;
					latch.countDown();
				}

                @Override
                public String didParseSegment(ISegment segment) {
                    return segment.getRemotePath();
                }
            },
					aManifestUrl,
					aDesiredVideoBitRate,
					aDesiredAudioBitRate,
					aAssetId,
					aMetaData,
					aAddToQueue,
                    assetPermissionObserver);
			// This waits without a timeout, so it depends on the parser or the populate thread
			// always calling complete().
			latch.await();
		}
		catch (Exception e)
		{
			//Errors on the manifest are delivered via the callbacks in the observer.
			CnCLogger.Log.d("Exception in createMPDSegmentedAsset: This exception is handled and reported for the sake of tracking.", e); //$NON-NLS-1$
			// A throw from parseMpdManifest happens before the latch is awaited. Counting down
			// here keeps the latch state consistent, and the method returns null.
			latch.countDown();
		}

		return (holder.asset == null) ? null : (ISegmentedAsset) holder.asset;
	}

	/** Perform a background parse of an MPD File
	 * <br>
	 * This call will not block the caller, parsing for this asset will take place on a separate thread.
	 * @param aObserver - Callback to denote media processing has completed.
	 * @param aManifestUrl
	 * @param aAssetId
	 * @param aMetaData
	 * @param aAddToQueue
	 * @param aDesiredVideoBitRate - values of 0 or less are treated as 1
	 * @param aDesiredAudioBitRate - values of 0 or less are treated as 1
	 */
	@Override
	public void createMPDSegmentedAssetAsync(ISegmentedAssetFromParserObserver
                                                     aObserver, URL aManifestUrl, int aDesiredVideoBitRate,
                                             int aDesiredAudioBitRate, String aAssetId, String aMetaData, boolean aAddToQueue, @Nullable IQueue.IQueuedAssetPermissionObserver assetPermissionObserver)
    {
	    if (aDesiredVideoBitRate <= 0)
		{
		    aDesiredVideoBitRate = 1;
		}
		if (aDesiredAudioBitRate <= 0)
		{
		    aDesiredAudioBitRate = 1;
		}
		parseMpdManifest(aObserver, aManifestUrl, aDesiredVideoBitRate, aDesiredAudioBitRate, aAssetId, aMetaData, aAddToQueue, assetPermissionObserver);
	}

	@Override
	public ISegmentedAsset createHLSSegmentedAsset(URL aManifestUrl, int aDesiredBitRate, String aAssetId, String aMetaData, boolean aDownloadEncryptionkeys, boolean aAddToQueue, @Nullable IQueue.IQueuedAssetPermissionObserver assetPermissionObserver)
	{
		if (aDesiredBitRate <= 0)
		{
			aDesiredBitRate = 1;
		}

		final SegmentedFileHolder holder = new SegmentedFileHolder();
		final CountDownLatch latch = new CountDownLatch(1);

		try
		{
			startHlsParse(new HlsIterativeParserObserver.VirtuosoManifestProcessorState(new ISegmentedAssetFromParserObserver() {
                @Override
                public void willAddToQueue(ISegmentedAsset aSegmentedAsset) {}

				@Override
				public void complete(ISegmentedAsset aHlsFile, int aError, boolean aQueued)
				{
					holder.asset = aHlsFile;
					latch.countDown();
				}

                @Override
                public String didParseSegment(ISegment segment) {
                    return segment.getRemotePath();
                }
            }, aDesiredBitRate, aAssetId, aMetaData, aDownloadEncryptionkeys, aAddToQueue, null, assetPermissionObserver), aManifestUrl, 2);
			latch.await();
		}
		catch (Exception e)
		{
			CnCLogger.Log.d("Exception in createHLSSegmentedAsset: This exception is handled and reported for the sake of tracking.", e); //$NON-NLS-1$
			latch.countDown();
		}

		return (holder.asset != null) ? (ISegmentedAsset) holder.asset : null;
	}

	@Override
	public void createHLSSegmentedAssetAsync(ISegmentedAssetFromParserObserver aObserver,
	                                         URL aManifestUrl,
											 int aDesiredBitRate,
											 String aAssetId,
											 String aMetaData,
											 boolean aDownloadEncryptionkeys,
											 boolean aAddToQueue, @Nullable IQueue.IQueuedAssetPermissionObserver assetPermissionObserver)
	{
		if (aDesiredBitRate <= 0) {
			aDesiredBitRate = 1;
		}
		startHlsParse(new HlsIterativeParserObserver.VirtuosoManifestProcessorState(aObserver, aDesiredBitRate, aAssetId, aMetaData, aDownloadEncryptionkeys, aAddToQueue, null, assetPermissionObserver), aManifestUrl, 2);
	}

	@Override
	public ISegmentedAsset createHSSSegmentedAsset(URL aManifestUrl, int aDesiredVideoBitRate, int aDesiredAudioBitRate, String aAssetId, String aMetaData, boolean aAddToQueue, @Nullable IQueue.IQueuedAssetPermissionObserver assetPermissionObserver)
	{
		if (aDesiredVideoBitRate <= 0) {
			aDesiredVideoBitRate = 1;
		}

		if (aDesiredAudioBitRate <= 0) {
			aDesiredAudioBitRate = 1;
		}

		final SegmentedFileHolder holder = new SegmentedFileHolder();
		final CountDownLatch latch = new CountDownLatch(1);

		try
		{
			parseHssManifest(new ISegmentedAssetFromParserObserver() {
                @Override
                public void willAddToQueue(ISegmentedAsset aSegmentedAsset) {}

				@Override
				public void complete(ISegmentedAsset aHssFile, int aError, boolean aQueued)
				{
					holder.asset = aHssFile;
					latch.countDown();
				}

                @Override
                public String didParseSegment(ISegment segment) {
                    return segment.getRemotePath();
                }
            }, aManifestUrl, aDesiredVideoBitRate, aDesiredAudioBitRate, aAssetId, aMetaData, aAddToQueue, assetPermissionObserver);
			latch.await();
		}
		catch (Exception e)
		{
			CnCLogger.Log.d("Exception in createHLSSegmentedAsset: This exception is handled and reported for the sake of tracking.", e); //$NON-NLS-1$
			latch.countDown();
		}

		return (holder.asset == null) ? null : (ISegmentedAsset) holder.asset;
	}

	@Override
	public void createHSSSegmentedAssetAsync(ISegmentedAssetFromParserObserver aObserver, URL aManifestUrl, int aDesiredVideoBitRate, int aDesiredAudioBitRate, String aAssetId, String aMetaData, boolean aAddToQueue, @Nullable IQueue.IQueuedAssetPermissionObserver assetPermissionObserver)
	{
		if (aDesiredVideoBitRate <= 0) {
			aDesiredVideoBitRate = 1;
		}

		if (aDesiredAudioBitRate <= 0) {
			aDesiredAudioBitRate = 1;
		}
		parseHssManifest(aObserver, aManifestUrl, aDesiredVideoBitRate, aDesiredAudioBitRate, aAssetId, aMetaData, aAddToQueue, assetPermissionObserver);
	}

	@Override
	public void delete(IAsset aAsset)
	{
		if (aAsset == null)
		{
		    return;
		}
		// A null asset is ignored. Deletion is requested with the user reason.
		requestDelete(context, aAsset.getId(), FileManager.DELETION_REASON_USER);
	}

	@Override
	public boolean update(IAsset aAsset)
	{
		if (null != aAsset)
		{
			ContentValues update = new ContentValues();
			// modifyTime is written in seconds, and expiry is rescheduled only when the provider
			// reports a changed row.
			update.put("modifyTime", System.currentTimeMillis() / 1000L);
			update.put("description", aAsset.getMetadata());
			update.put("endWindow", aAsset.getEndWindow());
			update.put("startWindow", aAsset.getStartWindow());
			update.put("eap", aAsset.getEap());
			update.put("ead", aAsset.getEad());
			update.put("customHeaders", CommonUtil.bundleToJsonString(aAsset.getCustomHeaders(), "headers"));
			update.put("firstPlayTime", aAsset.getFirstPlayTime());
			update.put("assetDownloadLimit", aAsset.getAssetDownloadLimit());
			update.put("adSupport", aAsset.adSupport());
				boolean res = updateWithValues(ContentUris.withAppendedId(updateUri(), aAsset.getId()), update);
			if (res)
			{
				ExpiryWorker.scheduleNextExpiry();
			}
			return res;
		}
		return false;
	}

	@Override
	public void delete(int aId)
	{
		requestDelete(context, aId, FileManager.DELETION_REASON_USER);
	}

	/**
	 * Delete by engine - for content that is removed by the back plane
	 * @exclude
     * @param aAsset
	 */
	public void remotedelete(IAsset aAsset)
	{
		requestDelete(context, aAsset.getId(), FileManager.DELETION_REASON_REMOTE);
	}

	/**
	 * Delete by engine - for content that is removed internally
	 * @exclude
     * @param aAsset
	 */
	public void internalDelete(IAsset aAsset)
	{
		requestDelete(context, aAsset.getId(), FileManager.DELETION_REASON_INTERNAL);
	}

	/**
	 * Delete by engine - for content that is removed internally
	 * @exclude
     * @param aId
	 */
	public void internalDelete(int aId)
	{
		requestDelete(context, aId, FileManager.DELETION_REASON_INTERNAL);
	}
	
	@Override
	public void expire(IAsset aAsset)
	{
		if (aAsset == null)
		{
		    return;
		}
		expire(aAsset.getId());
	}

	@Override
	public void expire(int aId)
	{
		context.getContentResolver().update(ContentUris.withAppendedId(expireUri(), aId), new ContentValues(), null, null);
	}

	@Override
	public void deleteAll() 
	{
		deleteAll(false);
	}

	public void deleteAll(boolean switch_account)
	{
		// The flush and flush_complete notifications bracket the delete-all command, and the
		// command runs synchronously between them.
		context.getContentResolver().notifyChange(Uri.parse("content://" + authority + "/downloads/flush"), null); //$NON-NLS-1$ //$NON-NLS-2$
		new DeleteAllCommand(switch_account).init(context, authority).execute();
		context.getContentResolver().notifyChange(Uri.parse("content://" + authority + "/downloads/flush_complete"), null); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void recordOfflinePlay(IAsset aAsset) 
	{
		if (aAsset != null)
		{
			// insert a record in the database to say we viewed this item, then asynchronously report them to the server
			ContentValues cv = new ContentValues();
			cv.put("assetId", aAsset.getAssetId());
			cv.put("uuid", aAsset.getUuid());
			// The viewed record is always stored locally. Only the immediate report depends on
			// connectivity.
			context.getContentResolver().insert(AssetViewed.Columns.CONTENT_URI(authority), cv);
			
			// report viewed (if connected)
			if (CommonUtil.NetworkHelpers.isConnected(context))
			{
				CommonUtil.post(new FutureTask<>(new ViewedReportTask()));
			}
		}
	}
        private final class ViewedReportTask implements Callable
        {

                @Override
                public Object call() throws Exception {
                       return this.reportViewed();
                }

                public Void reportViewed() throws Exception
                {
                        try
                        {
                                Bundle bundle = new Bundle();
                                AssetsViewedRequest request = new AssetsViewedRequest(context, authority);
                                request.executeToJson(context, bundle);
                        }catch(Exception e)
                        {
                                // Report failures are logged and swallowed, so the task always
                                // completes with null.
                                CnCLogger.Log.v("Caught exception trying to report asset viewed "+e.toString());
                        }
                        return null;
                }

        }


	@Override
	public void recordOfflinePlay(int aId) 
	{
		// Only identifiers that are IAsset instances are recorded. Unknown ids are ignored.
		IIdentifier id = get(aId);
		if (id != null && id instanceof IAsset)
		{
			recordOfflinePlay((IAsset) id);
		}
	}

	/** Sends deletion request to the service
	 * 
	 * @param mContext Application context
	 * @param aId id of the asset to request deletion on
	 * @param aReason the deletion reason
	 * @exclude
	 */
	private void requestDelete(Context mContext, int aId, int aReason)
	{
		CnCLogger.Log.i("requesting delete on " + aId); //$NON-NLS-1$

		ContentValues cv = new ContentValues();
		//add the deletion reason
		cv.put("delete_reason", aReason);
		//notify
		mContext.getContentResolver().update(ContentUris.withAppendedId(deleteUri(), aId), cv, null, null);

		Bundle bundle = new Bundle();
		bundle.putString("com.briridor.virtuososdk.client.pckg", authority);
		// After every delete request a broadcast asks the service to process deferred
		// subscriptions. It fires even if the update matched no row.
		CommonUtil.Broadcasts.sendBroadcast(authority + ".virtuoso.intent.action.PROCESS_DEFERRED_SUBSCRIPTIONS", bundle, VirtuosoService.ServiceMessageReceiver.class); //$NON-NLS-1$
	}

    private boolean updateWithValues(Uri uri, ContentValues values)
    {
		int rowsChanged = 0;
		try
		{
			rowsChanged = context.getContentResolver().update(uri, values,null,null);
		}catch(Exception e)
		{
			CnCLogger.Log.d("Exception is gracefully handled.  Logging for tracking purposes.", e);  //$NON-NLS-1$
		}

		// Success means at least one row changed. A provider exception counts as zero rows, so
		// callers see false rather than an exception.
		if (rowsChanged <= 0)
        {
			return false;
		} else
        {
			return true;
		}
    }

	/**
	 * Perform paged query on cursor
	 */
	private List<IIdentifier> queryPagedAssets(IAssetProvider provider, String orderBy)
	{
		List<IIdentifier> assetList = new ArrayList<IIdentifier>();
		
		// query in pages of 250
		String finalOrder;
		if(TextUtils.isEmpty(orderBy))
		{
			finalOrder="_id ASC LIMIT "; //$NON-NLS-1$
		}
		else
		{
			finalOrder=orderBy +" LIMIT "; //$NON-NLS-1$
		}
		final int rows = 250;
		int offset = 0;
		// Paging is done by appending "LIMIT offset, rows" to the sort clause. With rows = 250 the
		// first page is "_id ASC LIMIT 0, 250" and the second is "_id ASC LIMIT 250, 250". A null
		// or empty orderBy falls back to "_id ASC", so pages always have a stable order.
		String page_limit = ""+offset+", "+rows; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		
		Cursor cursor = null;
		try 
		{
			cursor = provider.getCursor(null, null, null, finalOrder+page_limit);
			// The loop ends on the first empty page or null cursor. A provider that returns null,
			// such as NullAssetProvider's defaults, therefore yields an empty list rather than an
			// error.
			while (null != cursor && cursor.getCount() > 0) 
			{
				//retrieve data
				CnCLogger.Log.dev(IAssetProvider.class.getName(), "retrieving paged results: ["+cursor.getCount()+", "+page_limit+"]");
				if (cursor.moveToFirst()) 
				{
		            do 
		            {
		            	// identifierFromCursor returns null for an unknown contentType, and that
		            	// null is still added to the list. Callers may see null entries.
		            	IIdentifier id = identifierFromCursor(cursor);
		            	assetList.add(id);
		            	
		            } while (cursor.moveToNext());
		        }
						
				//increase the offset counter and compute new limit
		    	offset += rows;
		    	page_limit = ""+offset+", "+rows; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		    	
		    	//close it if we will iterate again
		    	cursor.close();
		    	cursor = provider.getCursor(null, null, null, finalOrder+page_limit);
			}
		} 
		catch (Exception e) 
		{
			// Any failure part way through returns the pages collected so far, not an empty list
			// or an exception.
			CnCLogger.Log.d("Exception is gracefully handled.  Logging for tracking purposes.", e);  //$NON-NLS-1$
		}
		finally 
		{
			if (null != cursor && !cursor.isClosed()) 
			{
				cursor.close();
			}
		}
		return assetList;
	}
	
	/** Convenience for creating an IIdentifier from a cursor
	 * 
	 * @param cursor
	 * @return IIdentifier, or null for an unknown content type
	 */
	private static IIdentifier identifierFromCursor(Cursor cursor) {
        // Only content types 1 (file) and 4 (segmented) are recognised. Any other value is logged
        // and yields null.
        int type = cursor.getInt(cursor
        		.getColumnIndex("contentType"));
		IIdentifier id = null;
		if (type == 1)
		{
			id = (IFile)InterfaceFactory.virtuosoFile(cursor);
		}
		else if (type == 4)
		{
			id = (ISegmentedAsset)InterfaceFactory.virtuosoSegmented(cursor);
		}
		else
		{
			CnCLogger.Log.e("Unknown identifier type "+type);
		}
        
		return id;
	}

	VirtuosoSegmentedFile createHlsFile(String aAssetId, String assetUrl, String aMetaData, boolean aDownloadEncryptionKeys, String aStreamType, String aVersion, String aPlaybackManifest)
	{
		// An empty stream type or version falls back to "VOD" and "3".
		if (TextUtils.isEmpty(aStreamType))
		{
		    aStreamType = "VOD"; //$NON-NLS-1$
		}
		if (TextUtils.isEmpty(aVersion))
		{
		    aVersion = "3"; //$NON-NLS-1$
		}

		VirtuosoSegmentedFile rf = (VirtuosoSegmentedFile) InternalInterfaceFactory.virtuosoHLSFile(aAssetId, aMetaData, aDownloadEncryptionKeys, aStreamType, aVersion);
		if (assetUrl != null)
		{
		    rf.setAssetUrl(assetUrl);
		}
		// The playback manifest is set before insertAsset so that it is part of the inserted row's
		// values.
		rf.playbackManifest = aPlaybackManifest;
		insertAsset(rf);
		return rf;
	}


	VirtuosoSegmentedFile createHssFile(String aAssetId, String assetUrl, String aMetaData)
	{
		VirtuosoSegmentedFile rf = (VirtuosoSegmentedFile) InternalInterfaceFactory.virtuosoHSSFile(aAssetId, aMetaData);
		if (assetUrl != null)
		{
		    rf.setAssetUrl(assetUrl);
		}
		insertAsset(rf);
		return rf;
	}
	
	VirtuosoSegmentedFile createMpdFile(String aAssetId, String assetUrl, String aMetaData)
	{
		VirtuosoSegmentedFile rf = (VirtuosoSegmentedFile) InternalInterfaceFactory.virtuosoMPDFile(aAssetId, aMetaData);
		if (assetUrl != null)
		{
		    rf.setAssetUrl(assetUrl);
		}
		insertAsset(rf);
		return rf;
	}

	private void insertAsset(IEngVAsset rf)
	{
		// The provider authority must be set before the base path is computed, since assetBasePath
		// receives the asset.
		rf.setClientProviderAuth(authority);
		String basePath = VirtuosoContentBox.assetBasePath(rf, context.getContentResolver(), authority, context);
		// Type 4 (segmented) stores the base path as its local base dir, and type 1 (file) stores
		// it as its file path. Other types get no path.
		if (rf.getType() == 4)
		{
		    ((IEngVSegmentedFile) rf).setLocalBaseDir(basePath);
		}
		else if (rf.getType() == 1)
		{
		    ((IEngVFile) rf).setFilePath(basePath);
		}

		// Times are stored in whole seconds, and the window opens now with no end
		// (Long.MAX_VALUE). Expiry after download and after play come from the backplane settings
		// current at insert time.
		long now = System.currentTimeMillis() / 1000L;
		rf.setStartWindow(now);
		rf.setEndWindow(Long.MAX_VALUE);
		rf.setEad(backplaneSettings.getExpiryAfterDownload());
		rf.setEap(backplaneSettings.getExpiryAfterPlay());
		try
		{
			ContentValues cv = contentValuesOf(rf);
			cv.put("modifyTime", now);
			cv.put("creationTime", now);
			CnCLogger.Log.d("inserting into db:  " + rf.getUuid()); //$NON-NLS-1$
			Uri insertedUri = context.getContentResolver().insert(contentUri(), cv);
			int rowId = Integer.parseInt(insertedUri.getPathSegments().get(1));
			rf.setId(rowId);
		}
		catch (Exception e)
		{
			CnCLogger.Log.e("Asset Creation failed ", e); //$NON-NLS-1$
			rf.setId(-1);
		}
	}

	private void parseMpdManifest(final ISegmentedAssetFromParserObserver observer
	        , URL url, final int videoBitRate, final int audioBitRate
			, final String assetId, final String aMetaData, final boolean addToQueue,
								  @Nullable final IQueue.IQueuedAssetPermissionObserver permissionObserver)
	{
		MPDManifestParser.parseTask(url, new MpdManifestParser.MPDManifestParserObserver() {
			@Override
			public void onManifestParseComplete(IMpdManifest mpdManifest) {
				SegmentedFileObserver o = new SegmentedFileObserver() {
					@Override
					public void onSegmentedFile(final VirtuosoSegmentedFile fromFile) {
						int error = 0;

						if(fromFile != null) {
							// ask the parser observer if we should change any of the remote paths (allows the client to populate URLs before they are persisted)
							final List<ISegment> checkSegments = fromFile.getAllSegments(context);
							for (ISegment checkSegment : checkSegments) {
								IEngVirtuosoFileSegment vSeg = (IEngVirtuosoFileSegment) checkSegment;
								// Raw data segments keep their remote path and are never offered
								// to didParseSegment.
								if (vSeg.isRawDataSegment()) {
									// raw data segments are not passed to the parser observer
									continue;
								}

								String newPath = observer.didParseSegment(checkSegment);
								// didParseSegment must not return null, because equals is called
								// on its result. Only a changed path is written back and
								// persisted.
								if (!newPath.equals(checkSegment.getRemotePath())) {
									// the parser wishes to change the path of the segment
									vSeg.setRemotePath(newPath);
									vSeg.update(context, true);
								}
							}

						}
						else
						{
							// Error 6 is reported when population produced no file.
							error = 6;
						}

						//add to queue directly as it was not added during the populate stage.
						boolean queued = addToQueue;
			            PermissionResult permissionResult = new PermissionResult();
						if(addToQueue)
						{
							if(null!=observer && null!=fromFile)
							{
								// As in the HSS and HLS paths, willAddToQueue is called only for
								// a non-null file.
								observer.willAddToQueue(fromFile);
							}

							if(null!=fromFile)
							{
								try
								{
						            // Per addAt, this callback runs before queue.add returns, so
						            // permissionResult is filled by the time queued is read below.
						            // If queue.add fails, permissionResult keeps its defaults: not
						            // queued, not permitted, null asset.
						            queue.add(fromFile, new IQueue.IQueuedAssetPermissionObserver() {
						                @Override
						                public void onQueuedWithAssetPermission(boolean success, boolean aPermitted, IAsset aAsset, int aAssetPermissionError) {
						                    permissionResult.queued = success;
						                    permissionResult.permitted = aPermitted;
						                    permissionResult.asset = aAsset;
						                    permissionResult.permissionError = aAssetPermissionError;
						                }
						            });
								}
								catch(Exception e)
								{
									CnCLogger.Log.d("Exception is gracefully handled.  Logging for tracking purposes.", e);  //$NON-NLS-1$
									queued = false;
									// Error 1001 marks a failure while adding to the queue. The
									// asset itself was still created.
									error = 1001;
								}
							}
						}

						// When adding was requested, the reported queued flag comes only from the
						// permission outcome. It stays false if the add threw.
						queued = addToQueue ? permissionResult.queued : queued;
			            notifyObserver(observer, fromFile, error, queued);

			            // The permission observer is told only when a file exists. With addToQueue
			            // false it receives the default, unqueued result.
			            if(null!=fromFile && null!=permissionObserver)
			            {
			                permissionObserver.onQueuedWithAssetPermission(permissionResult.queued, permissionResult.permitted, permissionResult.asset, permissionResult.permissionError);
			            }
					}
				};

					VirtuosoMediaPresentationDescription vmpd;
					try
					{
						vmpd = ((VirtuosoMediaPresentationDescription) mpdManifest).convert(videoBitRate, audioBitRate, settings.getAudioCodecsToDownload());
					}
					catch (ParserException e)
					{
						// A ParserException from convert ends the parse with error 3 through
						// onError. No asset row is created.
						onError(3, "no streams match desirec codecs: "+TextUtils.join(",", settings.getAudioCodecsToDownload()));
						return;
					}
				// Population runs on its own PopulateThread, so onSegmentedFile is called from
				// that thread, not the parser's.
				startMpdPopulate(o, vmpd, videoBitRate, audioBitRate, assetId, aMetaData);
			}

			/**
			 * Called when an error occurs
			 *
			 * @param aError   an error code
			 * @param aMessage a message
			 */
			@Override
			public void onError(int aError, String aMessage) {
				CnCLogger.Log.d("Error on manifest parser - { error: " + aError + ", msg:" + aMessage + "}");
				notifyObserver(observer, null, aError, false);
			}
		});
	}

	private void parseHssManifest(final ISegmentedAssetFromParserObserver observer
			, URL url, final int videoBitRate, final int audioBitRate
			, final String assetId, final String aMetaData, final boolean addToQueue,
								  @Nullable final IQueue.IQueuedAssetPermissionObserver permissionObserver)
	{
		HSSManifestParser.parseTask(url, new HssManifestParser.HSSManifestParserObserver() {
			@Override
			public void onManifestParseComplete(IHssManifest hssManifest)
			{
				SegmentedFileObserver o = new SegmentedFileObserver()
				{
					@Override
					public void onSegmentedFile(final VirtuosoSegmentedFile fromFile)
					{
						int error = 0;

						if(fromFile == null)
						{
							error = 6;
						}
						else
						{
							// ask the parser observer if we should change any of the remote paths (allows the client to populate URLs before they are persisted)
							List<ISegment> checkSegments = fromFile.getAllSegments(context);
							for (ISegment checkSegment : checkSegments)
							{
								String newPath = observer.didParseSegment(checkSegment);
								if (!newPath.equals(checkSegment.getRemotePath()))
								{
									// the parser wishes to change the path of the segment
									IEngVirtuosoFileSegment vSeg = (IEngVirtuosoFileSegment) checkSegment;
									vSeg.setRemotePath(newPath);
									vSeg.update(context, true);
								}
							}
						}

						//add to queue directly as it was not added during the populate stage.
						boolean queued = addToQueue;
			            PermissionResult permissionResult = new PermissionResult();
						if(addToQueue)
						{
							if(null!=fromFile)
							{
								if(null!=observer)
								{
									observer.willAddToQueue(fromFile);
								}

								try
								{
						            queue.add(fromFile, new IQueue.IQueuedAssetPermissionObserver() {
						                @Override
						                public void onQueuedWithAssetPermission(boolean success, boolean aPermitted, IAsset aAsset, int aAssetPermissionError) {
						                    permissionResult.queued = success;
						                    permissionResult.permitted = aPermitted;
						                    permissionResult.asset = aAsset;
						                    permissionResult.permissionError = aAssetPermissionError;
						                }
						            });
								}
								catch(Exception e)
								{
									CnCLogger.Log.d("Exception is gracefully handled.  Logging for tracking purposes.", e);  //$NON-NLS-1$
									queued = false;
									error = 1001;
								}
							}
						}
						queued = addToQueue ? permissionResult.queued : queued;
						notifyObserver(observer, fromFile, error, queued);

			            if(null!=fromFile && null!=permissionObserver)
			            {
			                permissionObserver.onQueuedWithAssetPermission(permissionResult.queued, permissionResult.permitted, permissionResult.asset, permissionResult.permissionError);
			            }
					}
				};
				startHssPopulate(o, (HssManifestInfo) hssManifest, videoBitRate, audioBitRate, assetId, aMetaData);
			}

			/**
			 * Called when an error occurs
			 *
			 * @param aError   an error code
			 * @param aMessage a message
			 */
			@Override
			public void onError(int aError, String aMessage) {
				CnCLogger.Log.d("Error on manifest parser - { error: " + aError + ", msg:" + aMessage + "}");
				notifyObserver(observer, null, aError, false);
			}
		});
	}


	public boolean isCodecAllowed(String manifestCodec)
	{
		String[] allowedCodecs = settings.getAudioCodecsToDownload();
		// With no configured codecs every codec is allowed. Otherwise a substring match against
		// any configured entry is enough, for example "mp4a.40.2,avc1.4d401f" contains "mp4a".
		// A null manifestCodec (no codecs attribute) matches no configured entry.
		if(allowedCodecs == null || allowedCodecs.length == 0)
		{
			return true; //if no audio codecs are configured, all of them are allowed
		}

		boolean download = false;
		if (allowedCodecs != null && allowedCodecs.length > 0)
		{
			for (String format : allowedCodecs)
			{
				if (manifestCodec != null && manifestCodec.contains(format))
				{
					download = true;
					break;
				}
			}
		}

		return download;
	}

	private void startHlsParse(HlsIterativeParserObserver.VirtuosoManifestProcessorState state, URL aManifestUrl, int manifestType)
	{
		state.topLevelManifestUrl = aManifestUrl.toString();
		state.formats = settings.getAudioCodecsToDownload();
		queueHlsParse(state, aManifestUrl, manifestType, null, null);
	}

	private void queueHlsParse(HlsIterativeParserObserver.VirtuosoManifestProcessorState state, URL aManifestUrl, int manifestType, String subFolder, Object aInfo)
	{
		HlsParserObserver parserObserver = new HlsParserObserver(state);
		parseHLSFromManifestAsync(parserObserver, aManifestUrl, manifestType, subFolder, aInfo);
	}

	/**
	 * Asynchronously parse an HLS manifest.
	 * @param observer the observer for the parser
	 * @param aManifestUrl
	 */
	public void parseHLSFromManifestAsync(HlsManifestParser.M3u8ParserObserver observer, URL aManifestUrl, int manifestType, String subfolder, Object aInfoObject)
	{
		HLSManifestParser.parseTask(aManifestUrl, observer, manifestType, subfolder, aInfoObject);
	}

	private void notifyObserver(ISegmentedAssetFromParserObserver observer, IEngVSegmentedFile fromFile,
	                            int error, boolean queued) {
		notifyObserverWithManifest(observer, fromFile, error, queued, null);
	}

	private void notifyObserverWithManifest(final ISegmentedAssetFromParserObserver observer, final IEngVSegmentedFile fromFile
	        , final int error, final boolean queued, String manifest)
	{
		if (fromFile != null)
		{
			if (!TextUtils.isEmpty(manifest))
			{
				// The path is joined by plain concatenation, so getLocalBaseDir() is expected to
				// end with a separator. Write failures are only printed, and the observer is still
				// notified below.
				File original = new File(fromFile.getLocalBaseDir() + "original_manifest");
				try
				{
					if (!original.exists())
					{
						original.createNewFile();
					}

					BufferedSink sink = Okio.buffer(Okio.sink(original));
					try
					{
						sink.writeUtf8(manifest);
						sink.flush();
					}
					finally
					{
						sink.close();
					}

				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			//build a manifest starting with #EXTM3U from the stored root manifest lines and write it to generated_manifest
			StringBuilder builder = new StringBuilder();

			//find all the audiogroup media lines
			ArrayList<String> audioGroup = new ArrayList<>();
			Cursor cursor = null;
			String firstVideoRendition = null;
			int lastStreamIndex = 0;
			try
			{
				// Rows are read in type DESC order. The output keeps that order, and audio group
				// ids from type 3 rows are collected while reading.
				cursor = context.getContentResolver().query(RootManifest.RootManifestColumns.CONTENT_URI(authority), new String[] {"line", "lang", "type", "sub_folder"}, "uuid=?", new String[]{fromFile.getUuid()}, "type DESC");
				if (cursor != null && cursor.getCount() > 0)
				{
					//add the header of the manifest
					builder.append("#EXTM3U");
					builder.append("\r\n");
					// find the audio group id's and replace the media line URIs with localhost paths
					while (cursor.moveToNext())
					{
						String line = cursor.getString(0);

						if (line.startsWith("#EXT-X-MEDIA:"))
						{
							String language = cursor.getString(1);
							if (language == null)
							{
								language = "";
							}

							String subFolder = cursor.getString(3);
							if (subFolder == null)
							{
								subFolder = "";
							}

							String subFolderPath = !subFolder.endsWith("/") ? subFolder + "/" : subFolder;

	                        int rootLinesType = cursor.getInt(2);
							//we need to put the localhost path back into the URI here as well
							line = line.replace("URI_TAG", URLEncoder.encode(subFolderPath + authority + ".m3u8?type=" + rootLinesType + "&lang=" + language + "&sub=" + subFolder, "UTF-8"));

							if (rootLinesType == 3)
							{
								//collect the audio group id
								Map<String, String> keyValues = M3u8ParseUtils.parseMediaInfLine(line);
								String audioGroupId = keyValues.get("group-id");

								audioGroup.add(audioGroupId);

							}

						}

						builder.append(line);
						builder.append("\r\n");

						//if the line is a main video rendition line than we want to append the path to it now.
						if (line.startsWith("#EXT-X-STREAM-INF:"))
						{
							builder.append("##REPLACE_WTIH_LOCALHOST_PATH##");
							builder.append(".m3u8?type=" + cursor.getInt(2));
							builder.append("\r\n");
							// lastIndexOf finds the "\r\n" just appended, at length-2. Adding 1
							// points at its '\n', and the later insert at lastStreamIndex+1 lands
							// exactly at the end of this URI line. For example, with a builder of
							// length 80 after the append, lastIndexOf returns 78, lastStreamIndex
							// is 79, and the audio lines are inserted at 80.
							int startOfAudioLinesIndex = builder.lastIndexOf("\r\n");
							startOfAudioLinesIndex += 1;
							// Each stream-inf line overwrites this value, so the audio lines go
							// after the last stream entry written so far. The value stays 0 only
							// when no stream-inf row exists, and the insert below is skipped in
							// that case.
							lastStreamIndex = startOfAudioLinesIndex;

							if(firstVideoRendition == null)
							{
								firstVideoRendition = line;
							}
						}

					}
				}
			}
			catch(Exception e)
			{
				CnCLogger.Log.e("problem retrieving root cursor",e); //$NON-NLS-1$
			}
			finally
			{
				if(null!=cursor && !cursor.isClosed())
					cursor.close();
			}
			// add the stream lines from the original manifest that use a matching audio group
			if(manifest != null)
			{
				//find the URI line that follows the first video rendition in the original manifest
				Scanner scanner = new Scanner(manifest);
				// First pass: find the URI line that directly follows the first video rendition in
				// the original manifest text. If no rendition was written, match stays null and
				// the second pass adds nothing, because equals(null) is false.
				String match = null;
				while (scanner.hasNextLine())
				{
					String manifestLine = scanner.nextLine();
					if (manifestLine.equals(firstVideoRendition))
					{
						match = scanner.nextLine();
						break;
					}
				}

				//now find all the other stream lines pointing to that same URI
				ArrayList<String> audioLines = new ArrayList<>();
				Scanner scanner1 = new Scanner(manifest);
				while(scanner1.hasNextLine())
				{
					String streamInfLine = scanner1.nextLine();
					// Second pass: take every other stream-inf line whose URI equals the matched
					// one. Keep it only if its audio group was seen among the type 3 rows and its
					// codecs pass isCodecAllowed.
					if(streamInfLine.equals(firstVideoRendition) || !streamInfLine.startsWith("#EXT-X-STREAM-INF:"))
					{
						continue;
					}

					//if the next line is the match than grab the audio id, then check to see if we support types audio and we have matching id's
					String m3u8Line = scanner1.nextLine();
					if(m3u8Line.equals(match))
					{
						Map<String, String> streamInfAttribs = M3u8ParseUtils.parseStreamInfLine(streamInfLine);
						String streamAudioGroupId = streamInfAttribs.get("audio");
						boolean containsAudioGroupId = audioGroup.contains(streamAudioGroupId);
						String codecs = streamInfAttribs.get("codecs");
						boolean codecAllowed = isCodecAllowed(codecs);
						if(containsAudioGroupId && codecAllowed)
						{
							audioLines.add(streamInfLine);
						}
					}
				}

				// add alll the audio lines to the string
				if(audioLines.size() > 0 && lastStreamIndex != 0)
				{
					StringBuilder tmpBuilder = new StringBuilder();
					for(String audioLine : audioLines)
					{
						tmpBuilder.append(audioLine);
						tmpBuilder.append("\r\n");
						tmpBuilder.append("##REPLACE_WTIH_LOCALHOST_PATH##.m3u8?type=2");
						tmpBuilder.append("\r\n");
					}

					//insert the audio lines
					builder.insert(lastStreamIndex + 1, tmpBuilder.toString());

				}
			}

			//create the manifest file with the filtered string
			if(builder.length() > 0)
			{
				File generatedFile = new File(fromFile.getLocalBaseDir() + "generated_manifest");
				try
				{
					if (!generatedFile.exists())
					{
						generatedFile.createNewFile();
					}

					String string = builder.toString();

					BufferedSink sink = Okio.buffer(Okio.sink(generatedFile));
					sink.writeUtf8(string);
					sink.flush();
					sink.close();

				}
				catch (IOException e)
				{
					e.printStackTrace();
				}

			}
		}

		// queued assets with VAST ad support get their ads initiated before the observer is told
		if (error == 0 && queued && fromFile.adSupport() == 2) {
			VastProcessor.VastParserObserver eb = new VastProcessor.VastParserObserver() {
				@Override
				public void onVastParseComplete(URL url, IEngVAsset file, List<IVideoAd> result) {
					if (observer != null) {
						// Exceptions thrown by the client callback are logged so they cannot break
						// ad refresh scheduling or the parser threads.
						try {
							observer.complete(fromFile, error, queued);
						} catch (Exception e) {
							CnCLogger.Log.e("unable to perform callback", e); //$NON-NLS-1$
						}
					}
					AdRefreshWorker.reschedule();
				}

				@Override
				public void onError(int aError, String aMessage, IEngVAsset file) {
					// Ad errors go to the ad manager's observers. The asset itself still completes
					// with its original error and queued values.
					getAdManager().notifyObserverError(fromFile, aError, aMessage);
					if (observer != null) {
						try {
							observer.complete(fromFile, error, queued);
						} catch (Exception e) {
							CnCLogger.Log.e("unable to perform callback", e); //$NON-NLS-1$
						}
					}
					AdRefreshWorker.reschedule();
				}
			};
			getAdManager().initiateAdsForAsset(fromFile, eb);
		} else if (observer != null) {
			try {
				observer.complete(fromFile, error, queued);
			} catch (Exception e) {
				CnCLogger.Log.e("unable to perform callback", e); //$NON-NLS-1$
			}
		}

		// This runs for assets with adSupport 1, for example DAI assets set in HlsParserObserver,
		// whatever the error or queued state.
		if (fromFile != null && fromFile.adSupport() == 1)
		{
			AdRefreshWorker.reschedule();
		}
	}

	private void startHssPopulate(SegmentedFileObserver observer, HssManifestInfo manifest, int aDesiredVideoBitRate, int aDesiredAudioBitRate, String aAssetId, String aMetaData)
	{
		if (null == observer) 
		{
			throw new NullPointerException("observer"); //$NON-NLS-1$
		}

		PopulateThread thread = new PopulateThread(observer, manifest, aDesiredVideoBitRate, aDesiredAudioBitRate, aAssetId, aMetaData);
		thread.start();
	}

	private void startHlsPopulate(SegmentedFileObserver observer, VirtuosoSegmentedFile file, HlsManifestInfo manifest, int aDesiredBitrate, String aAssetId, String aMetaData, boolean aDownloadKeys, String aCodecs) {
		if (null == observer) {
			throw new NullPointerException("observer"); //$NON-NLS-1$
		}

		PopulateThread thread = new PopulateThread(observer, file, manifest, aDesiredBitrate, aAssetId, aMetaData, aDownloadKeys, aCodecs);
		thread.start();
	}

	private void startMpdPopulate(SegmentedFileObserver observer, VirtuosoMediaPresentationDescription mpd, int aDesiredVideoBitRate
	        , int aDesiredAudioBitRate, String aAssetId, String aMetaData)
	{
		if (null == observer)
		{
			throw new NullPointerException("observer"); //$NON-NLS-1$
		}

		PopulateThread thread = new PopulateThread(observer, mpd, aDesiredVideoBitRate, aDesiredAudioBitRate, aAssetId, aMetaData);
		thread.start();
	}

	private class PopulateThread extends Thread
	{
		SegmentedFileObserver observer;
		HlsManifestInfo hlsManifest;
		HssManifestInfo hssManifest;
		VirtuosoMediaPresentationDescription mpdDescription;
		String assetId;
		String metadata;
		String codecs;
		boolean downloadEncryptionKeys;
		int bitRate;
		int audioBitRate;
		VirtuosoSegmentedFile populatedFile;

		/**
		 * Base construtor of a populate task (can be HLS, MPD or HSS)
		 *
		 * @param observer the observer of the final parse
		 * @param aAssetId asset id for the new file
		 * @param aMetaData metadata for the new file
		 * @param aDownloadEncryptionKeys passed on when creating a new HLS file
		 * @param aCodecs codecs properties for the new file
		 */
		PopulateThread(SegmentedFileObserver observer,  String aAssetId, String aMetaData, boolean aDownloadEncryptionKeys, String aCodecs)
		{
			this.observer = observer;
			this.hlsManifest = null;
			// Integer.MAX_VALUE is the bit rate used when a constructor does not supply one.
			this.bitRate = Integer.MAX_VALUE; //safe default
			this.metadata = aMetaData;
			this.assetId = aAssetId;
			this.downloadEncryptionKeys = aDownloadEncryptionKeys;
			this.codecs = aCodecs;
			this.audioBitRate = 0;
			this.hssManifest = null;
			this.populatedFile = null;
			this.mpdDescription = null;
		}

		/**
		 *
		 * @param observer the observer of the final parse
		 * @param fromFile an already created file to populate, or null to create a new one
		 * @param manifest the parsed manifest with the correct information
		 * @param aDesiredBitrate the desired bit rate
		 * @param aAssetId asset id for the new file
		 * @param aMetaData metadata for the new file
		 * @param aDownloadEncryptionKeys passed on when creating a new HLS file
		 * @param aCodecs codecs properties for the new file
		 */
		PopulateThread(SegmentedFileObserver observer, VirtuosoSegmentedFile fromFile, HlsManifestInfo manifest, int aDesiredBitrate, String aAssetId, String aMetaData, boolean aDownloadEncryptionKeys, String aCodecs)
		{
			this(observer, aAssetId, aMetaData, aDownloadEncryptionKeys, aCodecs);
			this.hlsManifest = manifest;
			this.bitRate = aDesiredBitrate;
			this.audioBitRate = 0;
			this.populatedFile = fromFile;
		}

		/**
		 *
		 * @param observer the observer of the final parse
		 * @param manifest the parsed manifest with the correct information
		 * @param aDesiredVideoBitRate the desired video bit rate
		 * @param aDesiredAudioBitRate the desired audio bit rate
		 * @param aAssetId asset id for the new file
		 * @param aMetaData metadata for the new file
		 */
		PopulateThread(SegmentedFileObserver observer, HssManifestInfo manifest, int aDesiredVideoBitRate, int aDesiredAudioBitRate, String aAssetId, String aMetaData)
		{
			this(observer, aAssetId, aMetaData, false, null);
			this.hssManifest = manifest;
			this.bitRate = aDesiredVideoBitRate;
			this.audioBitRate = aDesiredAudioBitRate;
		}

		/**
		 *
		 * @param observer the observer of the final parse
		 * @param mpd the parsed manifest with the correct information
		 * @param aDesiredVideoBitRate the desired video bit rate
		 * @param aDesiredAudioBitRate the desired audio bit rate
		 * @param aAssetId asset id for the new file
		 * @param aMetaData metadata for the new file
		 */
		PopulateThread(SegmentedFileObserver observer, VirtuosoMediaPresentationDescription mpd, int aDesiredVideoBitRate, int aDesiredAudioBitRate, String aAssetId, String aMetaData)
		{
			this(observer, aAssetId, aMetaData, false, null);
			this.mpdDescription = mpd;
			this.bitRate = aDesiredVideoBitRate;
			this.audioBitRate = aDesiredAudioBitRate;
		}

		@Override
		public void run()
		{
			try
			{
				VirtuosoSegmentedFile file;
				// Exactly one manifest field is set by the chosen constructor. A supplied
				// populatedFile is reused, so HLS sub-manifests fill the same asset; otherwise a
				// new asset row is created and inserted first.
				if(hlsManifest != null)
				{

					file = (populatedFile != null) ? populatedFile : createHlsFile(assetId, hlsManifest.getUrl().toString(), metadata, downloadEncryptionKeys, hlsManifest.getStreamType(), hlsManifest.getVersion(), hlsManifest.getPlaybackManifest());

					((VirtuosoSegmentedFile) file).populate(hlsManifest, bitRate, codecs);
					observer.onSegmentedFile(file);
				}
				else if(hssManifest != null)
				{
					file = (populatedFile != null) ? populatedFile : createHssFile(assetId, hssManifest.getUrl().toString(), metadata);
					((VirtuosoSegmentedFile) file).populate(hssManifest, bitRate, audioBitRate, codecs);
					observer.onSegmentedFile(file);

				}
				else if(mpdDescription != null)
				{
					file = (populatedFile != null) ? populatedFile : createMpdFile(assetId, mpdDescription.originalUrl, metadata);
					((VirtuosoSegmentedFile) file).populateDash(mpdDescription, bitRate, audioBitRate, codecs);
					observer.onSegmentedFile(file);
				}

				return;
			}
			catch (Exception e)
			{
				ArrayList<Integer> assetsToDelete = new ArrayList<Integer>();
				ArrayList<String> hlsManifests = new ArrayList<String>();

				String subsidiaryWhere=""; //$NON-NLS-1$
				String[] subsidiaryArgs=null;
				if(null!=assetId)
				{
					subsidiaryWhere=" AND assetId =?"; //$NON-NLS-1$ //$NON-NLS-2$
					subsidiaryArgs=new String[] {assetId};
				}

				Cursor cursor = null;
				ContentResolver cr = context.getContentResolver();
				try
				{
					//find pending items with no error and no segments, then delete them (by id) from the provider
					cursor = cr.query(Uri.parse("content://"+ authority +"/content"), new String[]{"_id", "assetId"}, //$NON-NLS-1$ //$NON-NLS-2$
						"pending=1 AND errorType = 0 AND hlsFragmentCount= 0"+subsidiaryWhere, subsidiaryArgs,"_id ASC");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
					boolean hasRows=cursor.moveToFirst();
					int idIndex = cursor.getColumnIndex("_id");
					int assetIdIndex = cursor.getColumnIndex("assetId");
					while(hasRows)
					{
						assetsToDelete.add(cursor.getInt(idIndex));
						// This list holds asset ids of the deleted rows. They are used as the
						// payload of the failure broadcast below.
						hlsManifests.add(cursor.getString(assetIdIndex));
						hasRows=cursor.moveToNext();
					}
				} 
				catch(Exception e2)
				{
					CnCLogger.Log.e("Issue during recovery from failed asset populate."); //$NON-NLS-1$
				}
				finally
				{
					if(null!=cursor)
					{
						cursor.close();
					}
				}

				//having established the ids of the items to delete, delete them
				for(int n:assetsToDelete)
				{
					cr.delete(Uri.parse("content://"+ authority +"/content"), "_id="+n, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}

				//inform observer
				boolean notified=false;
				// The observer gets a null file. If it cannot be informed, each deleted row's
				// asset id is broadcast as a manifest parse failure instead.
				if(null!=observer)
				{
					try {
						observer.onSegmentedFile(null);
						notified=true;
					} catch (Exception e1) {
						CnCLogger.Log.w("Did not inform observer succesfully when populate failed "+e1.getMessage()); //$NON-NLS-1$
					}
				}

				if(!notified)
				{
					for(String m:hlsManifests)
					{
						Bundle bundle = new Bundle();
						bundle.putString("notification_file", m);
						CommonUtil.Broadcasts.sendBroadcast(authority + ".NOTIFICATION_MANIFEST_PARSE_FAILED", bundle, VirtuosoContentBox.ClientMessageReceiver.class);
					}
				}
			}
		}
	}

	class HlsParserObserver extends HlsIterativeParserObserver
	{

		public HlsParserObserver(HlsIterativeParserObserver.VirtuosoManifestProcessorState configuration) {
			super(configuration);
		}

		@Override
		protected void handleSegmentedFile(ISegmentedAssetFromParserObserver observer, IEngVSegmentedFile fromFile, int error, boolean queued) {
			notifyObserver(observer, fromFile, error, queued);
		}

		@Override
		protected void parseSubManifest(HlsIterativeParserObserver.VirtuosoManifestProcessorState configuration, URL aManifestUrl, int manifestType, String subFolder, Object aInfo) {
			queueHlsParse(configuration, aManifestUrl, manifestType, subFolder, aInfo);
		}

		@Override
		protected boolean matchesCodecs(String codecs) {
			return isCodecAllowed(codecs);
		}

		@Override
		public void onError(int aError, String aMessage) {
			notifyObserver(state.observer, null, aError, false);
		}

		@Override
		public void onManifestParseComplete(IHlsManifest info) {
			SegmentedFileObserver o = new SegmentedFileObserver() {
				@Override
				public void onSegmentedFile(VirtuosoSegmentedFile fromFile) {
					boolean addToQueue = state.addToQueue;
					boolean queued = addToQueue;
					// if we have a file, but not a reference to create child files from
					// then add the file to the state as we will need it
					if(fromFile != null && state.fromFile == null){
						// The first file produced becomes state.fromFile, so later sub-manifests
						// are populated into that same asset instead of creating new ones.
						state.fromFile = fromFile;
					}

					CnCLogger.Log.d("Populate complete.  Still have " + state.mediaInfoToParse.size() + " manifests to finish.");
					// keep going until we have got to the last one
					if(!parseNextMediaInfo())
					{
						int error=0;
						if(null==fromFile)
						{
                            error= 6;
                        } else {
							if (state.daiDocument != null) {
								// DAI assets: process the manifest segments and store the DAI document against the asset
								fromFile.setAdSupport(1);
								DAIProcessor d = new DAIProcessor();
								d.processManifestSegments(state.daiDocument, fromFile, context);
								state.daiDocument.setAssetId(fromFile.getId());
								state.daiDocument.persist();
							}
							// ask the parser observer if we should change any of the remote paths (allows the client to populate URLs before they are persisted)
							List<ISegment> checkSegments = fromFile.getSegments(context);
							for (ISegment checkSegment : checkSegments)
							{
								String newPath = state.observer.didParseSegment(checkSegment);
								if (!newPath.equals(checkSegment.getRemotePath()))
								{
									// the parser wishes to change the path of the segment
									IEngVirtuosoFileSegment vSeg = (IEngVirtuosoFileSegment) checkSegment;
									vSeg.setRemotePath(newPath);
									vSeg.update(context, true);
								}
							}
						}


						//add to queue directly as it was not added during the populate stage.
			            PermissionResult permissionResult = new PermissionResult();
						if(addToQueue)
						{
							if(null!=fromFile)
							{
								if(null!=state.observer)
								{
									state.observer.willAddToQueue(fromFile);
								}
					            
								try 
								{
						            queue.add(fromFile, new IQueue.IQueuedAssetPermissionObserver() {
										@Override
										public void onQueuedWithAssetPermission(boolean success, boolean aPermitted, IAsset aAsset, int aAssetPermissionError) {
											permissionResult.queued = success;
											permissionResult.permitted = aPermitted;
											permissionResult.asset = aAsset;
											permissionResult.permissionError = aAssetPermissionError;
										}
									});
								} 
								catch (Exception e) 
								{
									CnCLogger.Log.d("Exception is gracefully handled.  Logging for tracking purposes.", e); //$NON-NLS-1$
									queued = false;
									error=1001;
								}
							}
						}

						String manifestStr = null;

			            // The stored text of the top-level manifest is passed on so that
			            // original_manifest and the extra audio stream lines can be written.
			            // Without it, only the root manifest rows are used.
			            if(state.topLevelManifestUrl != null && state.topLevelManifestStringMap.containsKey(state.topLevelManifestUrl))
			            {
				            manifestStr = state.topLevelManifestStringMap.get(state.topLevelManifestUrl);
			            }
			            queued = state.addToQueue ? permissionResult.queued : queued;
						notifyObserverWithManifest(state.observer, fromFile, error, queued, manifestStr);
			            if(null!=fromFile && null!=state.assetPermissionObserver)
			            {
			                state.assetPermissionObserver.onQueuedWithAssetPermission(permissionResult.queued, permissionResult.permitted, permissionResult.asset, permissionResult.permissionError);
			            }
					}
				}
			};

			CnCLogger.Log.d("Populating manifest from "+((HlsManifestInfo)info).getUrl());
			// The first call passes a null state.fromFile, which makes PopulateThread create the
			// HLS asset. Later calls reuse it.
			startHlsPopulate(o, (VirtuosoSegmentedFile) state.fromFile, (HlsManifestInfo)info, state.desiredBitRate, state.assetId, state.metadata, state.downloadEncryptionkeys, state.codecs);
		}

	}

	/** Result collected from a queue add with asset permission. */
	private class PermissionResult
	{
		int permissionError;
		boolean queued = false;
		boolean permitted = false;
		IAsset asset = null;
	}
	
			private class SegmentedFileHolder
			{
				IIdentifier asset = null;
			}

	/**
	 * @exclude
	 */
	public final class Queue implements IQueue
	{
		/** Create a URI based on the provider authority. */
		@Override
		public final Uri CONTENT_URI()
		{
			return Uri.parse("content://" + authority + "/queue/queuedAssets"); //$NON-NLS-1$
		}
		
		public final Uri CONTENT_LOOKUP_DB_ID_URI()
		{
			return Uri.parse("content://" + authority + "/content/#"); //$NON-NLS-1$
		}

		private final Uri internalQueueUri()
		{
			return Uri.parse("content://" + authority + "/internal/queue/queuedAssets"); //$NON-NLS-1$
		}


		private final String rpqSuffix() {
			// Every URI built with this suffix changes when the backplane setting changes. It is
			// re-evaluated on each call, not cached.
			return backplaneSettings.getRequirePermissionWhenQueued() ? "rpq" : "";
		}

		/** Create a URI based on the provider authority. */
		private final Uri addUri()
		{
			return Uri.parse("content://" + authority + "/queue/add" + rpqSuffix()); //$NON-NLS-1$
		}

		/** Create a URI based on the provider authority. */
		private final Uri moveUri()
		{
			return Uri.parse("content://" + authority + "/queue/move" + rpqSuffix()); //$NON-NLS-1$
		}

		/** Create a URI based on the provider authority. */
		private final Uri resetUri()
		{
			return Uri.parse("content://" + authority + "/queue/reset" + rpqSuffix()); //$NON-NLS-1$
		}

		/** Create a URI based on the provider authority. */
		private final Uri resetUriWith(String suffix) {
			return Uri.parse("content://" + authority + "/queue/reset" + suffix); //$NON-NLS-1$
		}

		/** Create a URI based on the provider authority. */
		private final Uri flushUri()
		{
			return Uri.parse("content://" + authority + "/queue/flush"); //$NON-NLS-1$
		}
		
		/** Create a URI based on the provider authority. */
		private final Uri nextDownloadUri()
		{
			return Uri.parse("content://" + authority + "/download/next" + rpqSuffix()); //$NON-NLS-1$
		}

		/** Create a URI based on the provider authority. */
		private final Uri internalUpdateUri()
		{
			return Uri.parse("content://" + authority + "/internal/update"); //$NON-NLS-1$
		}

		/** Create a URI based on the provider authority. */
		private final Uri internalSilentUpdateUri()
		{
			return Uri.parse("content://" + authority + "/internal/silentupdate"); //$NON-NLS-1$
		}

		/** Create a URI based on the provider authority. */
		private final Uri completeUri()
		{
			return Uri.parse("content://" + authority + "/download/complete" + rpqSuffix()); //$NON-NLS-1$
		}

		/** Create a URI based on the provider authority. */
		private final Uri errorUri()
		{
			return Uri.parse("content://" + authority + "/download/error" + rpqSuffix()); //$NON-NLS-1$
		}
		
		/** Create a URI based on the provider authority. */
		private final Uri maxErrorUri()
		{
			return Uri.parse("content://" + authority + "/download/maxerror" + rpqSuffix()); //$NON-NLS-1$
		}

		/** Create a URI based on the provider authority. */
		final Uri observerChangeUri()
		{
			return Uri.parse("content://" + authority + "/queue/observerchange"); //$NON-NLS-1$
		}

		@Override
		public Cursor getCursor()
		{
			return getCursor(null, null, null, null);
		}
		
		@Override
		public Cursor getCursor(String[] projection, String selection, String[] selectionArgs)
		{
			return getCursor(projection, selection, selectionArgs, null);
		}

		@Override
		public Cursor getCursor(String[] projection, String selection, String[] selectionArgs, String sort)
		{
			return context.getContentResolver().query(CONTENT_URI(), projection, selection, selectionArgs, sort);
		}

		public int contentstate(int aId) 
		{
			// -1 is returned when the row is missing or the query fails.
			int retval=-1;
			Cursor cursor = null;
			try
			{
				cursor = context.getContentResolver().query(ContentUris.withAppendedId(Uri.parse(toContentUri(authority)+"/content"), aId), new String[]{"contentState"}, null, null, null); //$NON-NLS-1$
				if(null!=cursor && cursor.moveToFirst())
				{
					retval=cursor.getInt(0);
					cursor.close();
				}
			}
			catch(Exception e)
			{
				CnCLogger.Log.e("Problem retrieving state",e); //$NON-NLS-1$
			}
			finally
			{
				if(null!=cursor && !cursor.isClosed())
				{
					cursor.close();
				}
			}
			
			return retval;
		}

		@Override
		public int size() 
		{
			Cursor cursor = null;
			try
			{
				cursor = context.getContentResolver().query(CONTENT_URI(), new String[]{"_id"}, null, null, null);
				return (cursor!=null) ? cursor.getCount() : 0;
			}
			finally
			{
				if(cursor!=null && !cursor.isClosed())
					cursor.close();
			}
		}

		public int maxErroredCount() {
			Cursor cursor = null;
			try
			{
				// Rows with more than 2 errors count as max-errored, which includes denied rows
				// queueAsset stored with errorCount 3.
				cursor = context.getContentResolver().query(CONTENT_URI(), new String[]{"_id"}, "errorCount>2", null, null);
				return (cursor!=null) ? cursor.getCount() : 0;
			}
			finally
			{
				if(cursor!=null && !cursor.isClosed())
					cursor.close();
			}
		}

		public int deniedAccountCount() {
			Cursor cursor = null;
			try
			{
				// Each denied count selects one stored permission code: -61 for the account count,
				// -62 for the asset count and -64 for the copies count.
				cursor = context.getContentResolver().query(CONTENT_URI(), new String[]{"_id"}, "downloadPermissionCode=-61", null, null);
				return (cursor!=null) ? cursor.getCount() : 0;
			}
			finally
			{
				if(cursor!=null && !cursor.isClosed())
					cursor.close();
			}
		}

		public int deniedAssetCount() {
			Cursor cursor = null;
			try
			{
				cursor = context.getContentResolver().query(CONTENT_URI(), new String[]{"_id"}, "downloadPermissionCode=-62", null, null);
				return (cursor!=null) ? cursor.getCount() : 0;
			}
			finally
			{
				if(cursor!=null && !cursor.isClosed())
					cursor.close();
			}
		}

		public int deniedAssetCopiesCount() {
			Cursor cursor = null;
			try
			{
				cursor = context.getContentResolver().query(CONTENT_URI(), new String[]{"_id"}, "downloadPermissionCode=-64", null, null);
				return (cursor!=null) ? cursor.getCount() : 0;
			}
			finally
			{
				if(cursor!=null && !cursor.isClosed())
					cursor.close();
			}
		}

		public List<IIdentifier> getList()
		{
			// The queue list reads the internal queue URI in queue position order.
			// NullAssetProvider supplies the remaining methods, which return null.
			return queryPagedAssets(new NullAssetProvider() {
				@Override
				public Cursor getCursor(String[] projection, String selection, String[] selectionArgs, String orderBy) {
					return context.getContentResolver().query(internalQueueUri(), projection, selection, selectionArgs, orderBy);
				}
			}, "queuePosition ASC");
		}
		
		@Override
		public void add(IAsset aAsset)
		{
			addAt(aAsset, Integer.MAX_VALUE, null);
		}
		@Override
		public void add(IAsset aAsset, @Nullable IQueue.IQueuedAssetPermissionObserver aPermObserver)
		{
			addAt(aAsset, Integer.MAX_VALUE, aPermObserver);
		}
		@Override
		public void addAt(IAsset aAsset, int aPosition)
		{
			addAt(aAsset, aPosition, null);
		}

		private boolean isQueueableCode(int aPermissionCode) {
			boolean queueable = false;

			// Queueable codes: -1, 0, 13, 14 and 17 always queue. Integer.MAX_VALUE queues only
			// when permission is not required at queue time. Any other code leaves the asset out
			// of the queue, though the observer is still told.
			switch (aPermissionCode) {
				case -1:
				case 0:
				case 13:
				case 14:
				case 17:
					queueable = true;
					break;
				case Integer.MAX_VALUE:
					queueable = !backplaneSettings.getRequirePermissionWhenQueued();
					break;
			}

			return queueable;
		}

		private boolean isPermittedCode(int aPermissionCode) {
			boolean permitted = false;

			// Permitted is narrower than queueable. Only -1 and 0, plus Integer.MAX_VALUE under
			// the same setting, count as permitted.
			switch (aPermissionCode) {
				case -1:
				case 0:
					permitted = true;
					break;
				case Integer.MAX_VALUE:
					permitted = !backplaneSettings.getRequirePermissionWhenQueued();
					break;
			}

			return permitted;
		}

		private void queueAsset(IAsset aAsset, int aPosition, int aPermissionCode, @Nullable IQueue.IQueuedAssetPermissionObserver aPermObserver) {
			boolean queued = isQueueableCode(aPermissionCode);

			if(queued) {
				ContentValues cv = contentValuesOf(aAsset);
				cv.put ("queuePosition", aPosition);

				IEngVAsset eAsset = (IEngVAsset)aAsset;
				int permissionCode = eAsset.getDownloadPermissionCode();
				// The code is read from the asset, not from aPermissionCode. -1 means no
				// permission was requested, so the permission columns are left untouched.
				if(permissionCode != -1) {
					cv.put("downloadPermissionCode", permissionCode);

					if(permissionCode != 0) {
						cv.put("errorType", aAsset.getDownloadStatus());
						if(permissionCode == -62 ||
								permissionCode == -300 ||
								permissionCode == -64) {
							// Setting errorCount to 3 puts these denied rows over the errorCount>2
							// threshold used by maxErroredCount. It also matches the >= 3 check in
							// resetErrors.
							cv.put("errorCount", 3);
						}
					}

					cv.put("downloadPermissionResponse", eAsset.getBase64AssetPermission());
				}

				// The add goes through a URI that gains the "rpq" suffix when permission is
				// required at queue time. Provider behaviour therefore follows that backplane
				// setting at call time.
				context.getContentResolver().update(ContentUris.withAppendedId(addUri(), aAsset.getId()), cv, null,null);
				ExpiryWorker.scheduleNextExpiry();
				String networkType = CommonUtil.NetworkHelpers.isCell(CommonUtil.getApplicationContext()) ? "cellular" : "wifi";
				IEngVEvent event = InterfaceFactory.virtuosoEvent("queue_for_download", aAsset.getAssetId(), aAsset.getUuid(), networkType);
				eventInstance.addEvent(event);
			}

			if(aPermObserver != null) {
				aPermObserver.onQueuedWithAssetPermission(queued, isPermittedCode(aPermissionCode), aAsset, aPermissionCode);
			}

		}

		@Override
		public void addAt(IAsset aAsset, int aPosition, @Nullable IQueue.IQueuedAssetPermissionObserver aPermObserver) {
			if (null == aAsset) {
				return;
			}

			// Queue always blocks until the permission code is ascertained.
			FutureTask permissionRequest = new FutureTask<>(new PermissionTask((IEngVAsset) aAsset));
			CommonUtil.post(permissionRequest);
			try {
				// This blocks the calling thread until the permission task finishes on the thread
				// CommonUtil.post uses. As a result, queueAsset and its permission callback have
				// both run before addAt returns.
				IAssetPermission perm = (IAssetPermission) permissionRequest.get(); // don't return until permission is gotten

				queueAsset(aAsset, aPosition, perm.getPermission(), aPermObserver);

			} catch (Exception e) {
				// Any failure, including in the permission request, is only printed. The
				// permission observer is then never called, and the asset is not queued.
				e.printStackTrace();
			}
		}

		@Override
		public void move(IAsset aAsset, int aNewPosition)
		{
			if(null==aAsset) { return; }
			// Moving an IAsset writes its full values along with the new position. Moving by id
			// writes only the position.
			updatePosition(aAsset.getId(), aNewPosition, contentValuesOf(aAsset));
		}

		@Override
		public void move(int aId, int aNewPosition)
		{
			updatePosition(aId, aNewPosition, null);
		}

		@Override
		public void flush()
		{
			context.getContentResolver().notifyChange(Uri.parse("content://" + authority + "/downloads/flush"), null); //$NON-NLS-1$ //$NON-NLS-2$
			context.getContentResolver().update(flushUri(), new ContentValues(), null, null);
			context.getContentResolver().notifyChange(Uri.parse("content://" + authority + "/downloads/flush_complete"), null); //$NON-NLS-1$ //$NON-NLS-2$	
		}
		
		/**
		 * Reset an asset to start downloading
		 * @param aId
		 * @return true if the reset updated the asset
		 */
		@Override
		public boolean resetErrors(int aId)
		{
			boolean retval=false;
			Cursor cursor = null;
			try
			{
				cursor = context.getContentResolver().query(ContentUris.withAppendedId(CONTENT_LOOKUP_DB_ID_URI(), aId), null, null, null, null);
				// If the row cannot be read, the reset is still attempted by id, and success means
				// exactly one row was updated.
				if (null==cursor || !cursor.moveToFirst())
				{
					if (context.getContentResolver().update(ContentUris.withAppendedId(resetUri(), aId), new ContentValues(), null, null)==1)
					{
						retval=true;
					}

				}
				else
				{
					IAsset asset=(IAsset) identifierFromCursor(cursor);
					cursor.close();
					cursor=null;

				boolean reportMaxErrorReset = false;
					// The error count is taken from the row read before the reset update, so the
					// max_error_reset event decision uses the pre-reset value.
					if (asset.getErrorCount() >= 3L) {
						reportMaxErrorReset = true;
					}

				int updates=context.getContentResolver().update(ContentUris.withAppendedId(resetUri(), aId), new ContentValues(), null, null);
				if(updates==1)
				{
					retval=true;
				}

					// The event is recorded only when the reset changed exactly one row and the
					// asset had reached 3 or more errors.
					if (retval && reportMaxErrorReset) {
						CnCLogger.Log.d("Reporting max errors reset log event.");
						EventInstance ei = new EventInstance(context, authority);
						IEngVEvent maxErrorResetEvent = InterfaceFactory.virtuosoEvent("max_error_reset", asset.getAssetId());
						ei.addEvent(maxErrorResetEvent);
					}
				}
				
				
			} catch(Exception e)
			{
				CnCLogger.Log.d("Exception is gracefully handled.  Logging for tracking.",e); } //$NON-NLS-1$
			finally
			{
				if(null!=cursor && !cursor.isClosed())
				{
					cursor.close();
				}
			}
			return retval;
		}

		private void updatePosition(int id, int newPosition, ContentValues values)
		{
			if(values==null)
			{
				values = new ContentValues();
			}
			values.put("queuePosition", newPosition);
			context.getContentResolver().update(ContentUris.withAppendedId(moveUri(), id), values, null, null);
		}

		public void resetAllPermissionsOnAssets() {
			try {
				context.getContentResolver().update(resetUriWith("perm"), new ContentValues(), null, null);
			} catch (Exception e) {
				CnCLogger.Log.d("Exception is gracefully handled.  Logging for tracking.", e);  //$NON-NLS-1$
			}
		}

		public void resetMADPermissionsOnAssets() {
			try {
				context.getContentResolver().update(resetUriWith("mad"), new ContentValues(), null, null);
			} catch (Exception e) {
				CnCLogger.Log.d("Exception is gracefully handled.  Logging for tracking.", e);  //$NON-NLS-1$
			}
		}

		public void resetMDAPermissionsOnAssets() {
			try {
				context.getContentResolver().update(resetUriWith("mda"), new ContentValues(), null, null);
			} catch (Exception e) {
				CnCLogger.Log.d("Exception is gracefully handled.  Logging for tracking.", e);  //$NON-NLS-1$
			}
		}

		public void resetMACPermissionsOnAssets() {
			try {
				context.getContentResolver().update(resetUriWith("mac"), new ContentValues(), null, null);
			} catch (Exception e) {
				CnCLogger.Log.d("Exception is gracefully handled.  Logging for tracking.", e);  //$NON-NLS-1$
			}
		}

		public IIdentifier getNextDownload()
		{
			IIdentifier asset=null;
			Cursor cursor = null;
			try
			{
				// The first row by queue position from the next-download URI is returned, or null
				// when none or on error.
				cursor = context.getContentResolver().query(nextDownloadUri(), null, null, null, "queuePosition ASC"); //$NON-NLS-1$ //$NON-NLS-2$
				if(null!=cursor && cursor.moveToFirst())
				{
					asset=identifierFromCursor(cursor);
					cursor.close();
					cursor = null;
				}
			} catch(Exception e)
			{
				CnCLogger.Log.d("Exception is gracefully handled.  Logging for tracking.", e); //$NON-NLS-1$
			} 
			finally
			{
				if(null!=cursor && !cursor.isClosed())
				{
					cursor.close();
				}
			}
			return asset;
		}
		
		public boolean updateFromDownloader(IEngVAsset aAsset, boolean silent)
		{
			// The silent flag only selects which internal update URI is used. Both send the
			// asset's full values.
			return updateWithValues(ContentUris.withAppendedId((silent) ? internalSilentUpdateUri() : internalUpdateUri(), aAsset.getId()), contentValuesOf(aAsset));
		}

		public boolean markComplete(IEngVAsset aAsset)
		{
			return updateWithValues(ContentUris.withAppendedId(completeUri(), aAsset.getId()), contentValuesOf(aAsset));
		}

		public boolean markErrored(IEngVAsset aAsset)
		{
			Uri uri;

				// Assets at or above DownloaderImpl.MAX_DOWNLOAD_ERRORS are routed to the
				// max-error URI, and all others to the normal error URI.
				if (aAsset.getErrorCount() >= DownloaderImpl.MAX_DOWNLOAD_ERRORS.intValue())
				{
				uri = maxErrorUri();
				}
				else
				{
				uri = errorUri();
			}


			return updateWithValues(ContentUris.withAppendedId(uri, aAsset.getId()), contentValuesOf(aAsset));
		}

		private final class PermissionTask implements Callable {
			private final IEngVAsset asset;

			PermissionTask(@NonNull IEngVAsset aAsset) {
				asset = aAsset;
			}

			@Override
			public Object call() throws Exception {
				return requestPermission();
			}

			public IAssetPermission requestPermission() throws Exception {
				AssetPermissionResponse response;

				// Permission is checked only when the backplane feature is enabled and at least
				// one limit is configured (above -1), or when permission is always requested.
				// Otherwise the code is -1, which is both queueable and permitted.
				final boolean verifyAllowed = !backplaneSettings.getBackplaneFeatureDisabled() && (
						backplaneSettings.getMaxDownloadsPerAccount() > -1L ||
						backplaneSettings.getMaxDownloadsPerAsset() > -1L ||
						backplaneSettings.getMaxCopiesPerAsset() > -1L ||
						settings.alwaysRequestPermission() ||
						asset.getAssetDownloadLimit() > -1
				);

				if(verifyAllowed) {
					// When permission is required at queue time, pending download-end and removal
					// reports are sent before the start request. They share one Bundle, and their
					// exceptions propagate to addAt.
					if(backplaneSettings.getRequirePermissionWhenQueued()) {
						Bundle bundle = new Bundle();
						// send pending download ends and removals before requesting permission
						DownloadEndPermissionRequest endRequest = new DownloadEndPermissionRequest(context, authority);
						endRequest.executeToJson(context, bundle);

						DownloadsRemovedRequest removedRequest = new DownloadsRemovedRequest(context, authority);
						removedRequest.executeToJson(context, bundle);

						DownloadStartPermissionRequest request = new DownloadStartPermissionRequest(context,
								authority, asset.getAssetId(), asset.getUuid(), asset.getAssetDownloadLimit());
						request.executeToJson(context, bundle);

						IAssetPermission permission = request.getAssetPermission();
						asset.setPermissionResponse(permission);
						asset.setDownloadPermissionCode(permission.getResponseCode());
						// A denial copies the backplane asset status onto the asset. queueAsset
						// later stores it as errorType.
						if(permission.isDenied()) {
							asset.setDownloadStatus(permission.getAssetStatus());
						}
						return asset.getLastPermissionResponse();
					} else {
						// Integer.MAX_VALUE means no permission request was made at queue time.
						// isQueueableCode and isPermittedCode accept it only while permission is
						// not required when queued.
						response = new AssetPermissionResponse(Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
						asset.setPermissionResponse(response);
					}

				} else {
					response = new AssetPermissionResponse(-1, Integer.MIN_VALUE, Integer.MIN_VALUE);
					asset.setPermissionResponse(response);
				}

				return response;
			}
		}
	}

	/**
	 * @exclude
	 */
	public final class Expired implements IAssetProvider
	{

		@Override
		public final Uri CONTENT_URI()
		{
			return Uri.parse("content://" + authority + "/assets/expiredAssets"); //$NON-NLS-1$
		}
		
		private final Uri internalUri()
		{
		    return Uri.parse("content://" + authority + "/internal/expiredAssets"); //$NON-NLS-1$
		}
		@Override
		public Cursor getCursor() 
		{			
			return getCursor(null, null, null, null);
		}
		@Override
		public Cursor getCursor(String[] projection, String selection, String[] selectionArgs) 
		{
			return getCursor(projection, selection, selectionArgs, null);
		}
		
		@Override
		public Cursor getCursor(String[] projection, String selection, String[] selectionArgs, String sort) 
		{			
			return context.getContentResolver().query(CONTENT_URI(), projection, selection, selectionArgs, sort);
		}
		public List<IIdentifier> getList()
		{
			return queryPagedAssets(new NullAssetProvider() {
				@Override
				public Cursor getCursor(String[] projection, String selection, String[] selectionArgs, String orderBy) {
					return context.getContentResolver().query(internalUri(), projection, selection, selectionArgs, orderBy);
				}
			}, "modifyTime ASC");
		}
	}

	/**
	 * @exclude
	 */
	public final class Downloaded implements IAssetProvider
	{

		@Override
		public final Uri CONTENT_URI()
		{
			return Uri.parse("content://" + authority + "/assets/downloaded"); //$NON-NLS-1$
		}
		
		private final Uri internalUri()
		{
		    return Uri.parse("content://" + authority + "/internal/downloaded"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		@Override
		public Cursor getCursor()
		{
			return getCursor(null, null, null, null);
		}
		@Override
		public Cursor getCursor(String[] projection, String selection, String[] selectionArgs) 
		{
			return getCursor(projection, selection, selectionArgs, null);
		}
		
		@Override
		public Cursor getCursor(String[] projection, String selection, String[] selectionArgs, String sort) 
		{			
			return context.getContentResolver().query(CONTENT_URI(), projection, selection, selectionArgs, sort);
		}
		public List<IIdentifier> getList()
		{
			return queryPagedAssets(new NullAssetProvider() {
				@Override
				public Cursor getCursor(String[] projection, String selection, String[] selectionArgs, String orderBy) {
					return context.getContentResolver().query(internalUri(), projection, selection, selectionArgs, orderBy);
				}
			}, "creationTime ASC");
		}
	}
	/**
	 * @exclude
	 */
	public final class Deferred implements IAssetProvider
	{

		@Override
		public final Uri CONTENT_URI()
		{
			return Uri.parse("content://" + authority + "/assets/deferred"); //$NON-NLS-1$
		}
		
		private final Uri internalUri()
		{
		    return Uri.parse("content://" + authority + "/content/deferred"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		@Override
		public Cursor getCursor() 
		{			
			return getCursor(null, null, null, null);
		}
		@Override
		public Cursor getCursor(String[] projection, String selection, String[] selectionArgs) 
		{
			return getCursor(projection, selection, selectionArgs, null);
		}
		
		@Override
		public Cursor getCursor(String[] projection, String selection, String[] selectionArgs, String sort) 
		{
			return context.getContentResolver().query(CONTENT_URI(), projection, selection, selectionArgs, sort);
		}
		public List<IIdentifier> getList()
		{
			return queryPagedAssets(new NullAssetProvider() {
				@Override
				public Cursor getCursor(String[] projection, String selection, String[] selectionArgs, String orderBy) {
					return context.getContentResolver().query(internalUri(), projection, selection, selectionArgs, orderBy);
				}
			}, "creationTime ASC");
		}
	}

	/**
	 * @exclude
	 */
	public final class DeferredFeedFiles implements IAssetProvider 
	{
		/** Create a URI based on the provider authority. */
		@Override
		public final Uri CONTENT_URI()
		{
			return Uri.parse("content://" + authority + "/feed/deferred"); //$NON-NLS-1$
		}

		@Override
		public Cursor getCursor() 
		{			
			return getCursor(null, null, null, null);
		}
		@Override
		public Cursor getCursor(String[] projection, String selection, String[] selectionArgs) 
		{
			return getCursor(projection, selection, selectionArgs, null);
		}
		
		@Override
		public Cursor getCursor(String[] projection, String selection, String[] selectionArgs, String sort) 
		{
			return context.getContentResolver().query(CONTENT_URI(), projection, selection, selectionArgs, sort);
		}

		public List<IIdentifier> getList(final String aFeeduuid)
		{
			return queryPagedAssets(new NullAssetProvider() {
				@Override
				public Cursor getCursor(String[] projection, String selection, String[] selectionArgs, String orderBy) {
					// Only auto-created rows are listed. An empty feed uuid lists them across all
					// feeds.
					String filter = "autoCreated=1";			
					String [] args = null;
					if (!TextUtils.isEmpty(aFeeduuid)) 
					{ 
						filter += " AND feedUuid=?";  
						args = new String[] { aFeeduuid };
					}		
					return context.getContentResolver().query(CONTENT_URI(), projection, filter,
							args, orderBy);
			} 
			@Override
			public Uri CONTENT_URI()
			{
			    return DeferredFeedFiles.this.CONTENT_URI();
			}
		}, "creationTime ASC");
		}


			public List<IIdentifier> getList()
			{
				return queryPagedAssets(this, "creationTime ASC");
			}
	}
	
	/**
	 * @exclude
	 */
	public final class ManagedFeedFiles implements IAssetProvider 
	{
	
		/** Create a URI based on the provider authority. */
		@Override
		public final Uri CONTENT_URI()
		{
			return Uri.parse("content://" + authority + "/managed/root"); //$NON-NLS-1$
		}
		public final Uri CONTENT_MANAGED_UPDATE_URI()
		{
			return Uri.parse("content://" + authority + "/managed/update"); //$NON-NLS-1$
		}

		@Override
		public Cursor getCursor() 
		{			
			return getCursor(null, null, null, null);
		}
		@Override
		public Cursor getCursor(String[] projection, String selection, String[] selectionArgs) 
		{
			return getCursor(projection, selection, selectionArgs, null);
		}
		
		@Override
		public Cursor getCursor(String[] projection, String selection, String[] selectionArgs, String sort) 
		{
			return context.getContentResolver().query(CONTENT_URI(), projection, selection, selectionArgs, sort);
		}

		public List<IIdentifier> getList()
		{
			return queryPagedAssets(this, "creationTime ASC");
		}
		public List<IIdentifier> getList(final String aFeeduuid)
		{
			return queryPagedAssets(new NullAssetProvider() {
				@Override
				public Cursor getCursor(String[] projection, String selection, String[] selectionArgs, String orderBy) {
					String filter = "subscribed=1";			
					String [] args = null;
					if (!TextUtils.isEmpty(aFeeduuid)) 
					{ 
						filter += " AND feedUuid=?";  
						args = new String[] { aFeeduuid };
					}		
					return context.getContentResolver().query(CONTENT_URI(), projection, filter,
							args, orderBy);
				}
				@Override
				public Uri CONTENT_URI()
				{
					return ManagedFeedFiles.this.CONTENT_URI();
				}
			}, "creationTime ASC");
		}
		
		/**
		 * Get the list of downloaded assets for a feedUUID
		 * @param aFeeduuid
		 * @return List of assets
		 */
		public List<IIdentifier> getDownloadedList(final String aFeeduuid)
		{
			return queryPagedAssets(new NullAssetProvider() {
				@Override
				public Cursor getCursor(String[] projection, String selection, String[] selectionArgs, String orderBy) {
					// Downloaded means subscribed, no longer pending, content state 0 and an error
					// type other than 11.
					String filter = "subscribed=1 AND pending=0 AND errorType != 11 AND contentState=0";
					String [] args = null;
					if (!TextUtils.isEmpty(aFeeduuid)) 
					{ 
						filter += " AND feedUuid=?";  
						args = new String[] { aFeeduuid };
					}		
					return context.getContentResolver().query(CONTENT_URI(), projection, filter,
							args, orderBy);
				} 
				@Override
				public Uri CONTENT_URI()
				{
					return ManagedFeedFiles.this.CONTENT_URI();
				}
			}, "creationTime ASC");
		}
		
		/**
		 * Get the list of queued assets for a feedUUID
		 * @param aFeeduuid
		 * @return List of assets
		 */
		public List<IIdentifier> getQueuedList(final String aFeeduuid)
		{
			return queryPagedAssets(new NullAssetProvider() {

				@Override
				public Cursor getCursor(String[] projection, String selection, String[] selectionArgs, String orderBy) {
					// This filter requires pending rows with an error type other than 11.
					String filter = "subscribed=1 AND pending=1 AND errorType != 11 AND contentState=0";
					String [] args = null;
					if (!TextUtils.isEmpty(aFeeduuid)) 
					{ 
						filter += " AND feedUuid=?";  
						args = new String[] { aFeeduuid };
					}		
					return context.getContentResolver().query(CONTENT_URI(), projection, filter,
							args, orderBy);
				} 
				@Override
				public Uri CONTENT_URI()
				{
					return ManagedFeedFiles.this.CONTENT_URI();
				}
			}, "creationTime ASC");
		}		

		public boolean update(IEngVAsset aAsset)
		{
			return updateWithValues(ContentUris.withAppendedId(CONTENT_MANAGED_UPDATE_URI(), aAsset.getId()), contentValuesOf(aAsset));
		}
		
		public boolean manageAsset(String feeduuid, int asset_id)
		{
			ContentValues cv = new ContentValues();
			// Marking an asset managed sets subscribed to 1 and ties it to the feed. Success needs
			// at least one changed row.
			cv.put("subscribed", 1);
			cv.put("feedUuid", feeduuid);
			return updateWithValues(ContentUris.withAppendedId(CONTENT_MANAGED_UPDATE_URI(), asset_id), cv);
		}
		
	}
	
	/** 
	 * A provider which allows interaction with the subscriptions.
	 * @exclude
     */
	public final class Feeds implements IAssetProvider {

		@Override
		public Uri CONTENT_URI()
		{
			return Uri.parse("content://" + authority + "/feed"); //$NON-NLS-1$
		}

		private Uri countUri()
		{
			return Uri.parse("content://" + authority + "/feedCount");//$NON-NLS-1$
		}

		private Uri feedByCidUri(String cid)
		{
			return Uri.parse("content://" + authority + "/feed/cid/"+cid);//$NON-NLS-1$
		}

		private Uri feedUri(long id)
		{
			return ContentUris.withAppendedId(CONTENT_URI(), id);
		}
		
		/**
		 * Retrieve a feed from the local subscriptions database.
		 * @param aUUID String containing the feeds' unique ID
		 * @return VirtuosoFeed pointing to the local (database resident entry)
		 * @exclude
		 */
		public VirtuosoFeed get(final String aUUID)
		{
			if(TextUtils.isEmpty(aUUID))
			{
				return null;
			}

			// A VirtuosoFeed carrying only the uuid is returned even when no stored row matches.
			// Null is returned only for an empty uuid.
			VirtuosoFeed feed = new VirtuosoFeed(aUUID);
			Cursor cursor = null;
			try 
			{
				cursor = queryUri(feedByCidUri(aUUID));
				if(null!=cursor)
				{
					if (cursor.moveToFirst()) 
					{
						feed.loadFromCursor(cursor);
					}
					cursor.close();
				}
			} finally { 
				if(null!=cursor && !cursor.isClosed()) { cursor.close(); } 
			}
			return feed;
		}
		
		/**
		 * Count the number of feeds in the local database.
		 * 
		 * @return long number of feeds in the database.
		 * @exclude
		 */
		public long count()
		{
			Cursor cursor = null;
			long countValue=0;
			try 
			{
				cursor = queryUri(countUri());
				if(null!=cursor && cursor.moveToFirst())
				{
					countValue = cursor.getLong(0);
					cursor.close();
				}
			} 
			catch(Exception e)
			{
				CnCLogger.Log.d("This exception is handled gracefully.  Reporting for tracking purposes.", e); //$NON-NLS-1$
			}
			finally 
			{
				if(null!=cursor && !cursor.isClosed()) { cursor.close(); }
			}
			CnCLogger.Log.d("Feed count is: " + countValue); //$NON-NLS-1$
			return countValue;
		}
		
		/** Try and determine whether there are any saved subscriptions.
		 * 
		 * @exclude
		 * @return boolean true if there are subscriptions, false otherwise.
		 */
		 public boolean hasSubscriptions()
		 {
			 return (count() > 0);
		 }
				
		/**
		 * List feeds in the local database
		 * @exclude
		 * @return List of feeds
		 */
		public List<IIdentifier> getList()
		{
			List<IIdentifier> feedList = new ArrayList<IIdentifier>();
			
			// query in pages of 250
			final int rows = 250;
			int offset = 0;
			String page_limit = ""+offset+", "+rows; //$NON-NLS-1$ //$NON-NLS-2$
			
			Cursor  cursor = null;
			try 
			{
				cursor = getCursor(null, null,null,"_id ASC LIMIT "+page_limit); //$NON-NLS-1$
				while (null != cursor && cursor.getCount() > 0) {
					
					//retrieve data
					CnCLogger.Log.i(Feeds.class.getName(), "retrieving paged results: ["+cursor.getCount()+", "+page_limit+"]");
					if (cursor.moveToFirst()) 
					{
			            do 
			            {
			            	VirtuosoFeed feed = new VirtuosoFeed(cursor);
			            	feedList.add(feed);
			            	
			            } while (cursor.moveToNext());
			        }
							
					//increase the offset counter and compute new limit
			    	offset += rows;
			    	page_limit = ""+offset+", "+rows; //$NON-NLS-1$ //$NON-NLS-2$
			    	
			    	//close it if we will iterate again
			    	cursor.close();
			    	cursor = getCursor(null,null,null,"_id ASC LIMIT "+page_limit); //$NON-NLS-1$
				}
			} 
			catch(Exception e) 
			{
				CnCLogger.Log.d("This exception is handled gracefully.  Reporting for tracking purposes.", e); //$NON-NLS-1$
			} 
			finally 
			{
				if (null != cursor && !cursor.isClosed()) 
				{
					cursor.close();
				}
			}
			return feedList;

		}
		
		/**
		 * Get assets associated with a feed
		 * @exclude
         */
		public List<IIdentifier> getAssets(VirtuosoFeed aFeed)
		{
			return managedFeedFiles.getList(aFeed.getUuid());
		}
		
		@Override
		public Cursor getCursor() 
		{
			return getCursor(null, null, null, null);
		}
		
		@Override
		public Cursor getCursor(String[] projection, String selection, String[] selectionArgs) 
		{
			return getCursor(projection, selection, selectionArgs, null);
		}
		
		@Override
		public Cursor getCursor(String[] projection, String selection, String[] selectionArgs, String sort) 
		{			
			return queryWith(CONTENT_URI(), projection, selection, selectionArgs, sort); 
		}
		private Cursor queryUri(Uri queryUri)
		{
			return queryWith(queryUri, null, null, null, null);
		}

		private Cursor queryWith(Uri queryUri, String[] projection, String selection, String[] selectionArgs, String sort)
		{
			return context.getContentResolver().query(queryUri, projection, selection, selectionArgs, sort);
		}

		/**
		 * Save the passed in VirtuosoFeed
		 * @param aFeed feed instance to save
		 */
		public boolean save(final VirtuosoFeed aFeed) 
		{
			boolean saved = false;
	        boolean result = aFeed.isNew();
	        if (result) {        
	            // new feed save to insert into db and get the id
	            try {
	                Uri insertUri = context.getContentResolver().insert(CONTENT_URI(), aFeed.getContentValues());
	                // Same id rule as insertAsset: the second path segment of the inserted URI
	                // becomes the feed id. A failed insert leaves the feed unsaved.
	                int id = Integer.parseInt(insertUri.getPathSegments().get(1));
	                aFeed.setId(id);
	                saved = true;
	            } 
	            catch (Exception e) 
	            {
					CnCLogger.Log.e("feed Creation failed ", e); //$NON-NLS-1$
	                saved = false;
	            }
	        } else {
	            // existing feed, update it
	            result = false;
	            try {
	                int updCount = context.getContentResolver().update(feedUri(aFeed.getId()), aFeed.getContentValues(), null, null);
	                result = updCount > 0;
	                // A count other than 1 is logged, but any positive count still counts as
	                // saved.
	                if(updCount != 1) {
	                    CnCLogger.Log.e("feed update for(" + aFeed.getId() + ") failed " + updCount); //$NON-NLS-1$
	                }
	            }
	            catch (Exception e)
	            {
					CnCLogger.Log.e("feed update failed ", e); //$NON-NLS-1$
	            	result = false;
	            }
	            saved = result;	            
	        }
			return saved;
		}
	}

	/**
	 * All methods return null. Subclasses override only the four-argument getCursor that
	 * queryPagedAssets uses.
	 */
	class NullAssetProvider implements IAssetProvider
	{

		@Override
		public Cursor getCursor() {
			return null;
		}
		@Override
		public Cursor getCursor(String[] projection, String selection, String[] selectionArgs) {
			return null;
		}
		@Override
		public Cursor getCursor(String[] projection, String selection, String[] selectionArgs, String sort) {
			return null;
		}
		@Override
		public Uri CONTENT_URI() {
			return null;
		}

	}

    interface SegmentedFileObserver
	{
		void onSegmentedFile(VirtuosoSegmentedFile fromFile);
	}
	
	private ContentValues contentValuesOf(IAsset aAsset)
	{
		ContentValues cv;
		// Engine assets supply their own full values. Other assets contribute only the
		// client-editable fields, plus segment counts and bit rates when segmented, and a null
		// asset gives empty values.
		if(aAsset instanceof IEngVAsset)
		{
			cv = ((IEngVAsset)aAsset).getContentValues();
		}
		else
		{
			cv = new ContentValues();
			if(aAsset != null)
			{
				cv.put ("firstPlayTime", aAsset.getFirstPlayTime());
				cv.put ("description", aAsset.getMetadata());
				cv.put("startWindow", aAsset.getStartWindow());
				cv.put ("ead", aAsset.getEad());
				cv.put ("eap", aAsset.getEap());
				cv.put ("endWindow", aAsset.getEndWindow());
				cv.put("customHeaders", CommonUtil.bundleToJsonString(aAsset.getCustomHeaders(), "headers"));
				cv.put ("assetDownloadLimit", aAsset.getAssetDownloadLimit());
			}
			if(aAsset instanceof ISegmentedAsset)
			{
				ISegmentedAsset asAsset = (ISegmentedAsset)aAsset;
				cv.put("bitrate", asAsset.getBitRate());
				cv.put("audio_bitrate", asAsset.getAudioBitRate());
				cv.put("targetDuration", asAsset.getTargetDuration());
				cv.put("hlsFragmentCount", asAsset.getTotalSegments());
				cv.put("assetDownloadLimit", aAsset.getAssetDownloadLimit());
			}
			else if (aAsset instanceof IFile)
			{
			}
		}
		return cv;
	}
}
