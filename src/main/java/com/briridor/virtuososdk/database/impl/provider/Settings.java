/*
 * Keeps one row of client settings in a content-provider table and exposes it through typed
 * getters and chainable setters. Getters read the row already loaded into values, or return a
 * hardcoded default when ensureLoaded reports no row. Setters check and clamp their input and only
 * stage it in pendingValues; nothing reaches the provider until save or persist runs. save runs
 * computeChangeFlags to build a bitmask of the staged columns that differ from the stored row,
 * then broadcastChanges writes them and announces the mask. getInstance shares one instance
 * through a soft reference.
 */
package com.briridor.virtuososdk.database.impl.provider;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.client.ISettings;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoContentBox;
import com.briridor.virtuososdk.internal.interfaces.IInternalSettings;
import com.briridor.virtuososdk.service.VirtuosoService;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.lang.ref.SoftReference;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings of the client application, read from and persisted to the settings content provider.
 * Changes are held as pending values until they are saved.
 * @exclude
 */
public final class Settings extends ProviderPersistable implements IInternalSettings
{
	/**
	 * Held softly, so the garbage collector may clear it under memory pressure; getInstance then
	 * builds a new instance, and any values staged on the old one but never saved are lost.
	 */
	private static SoftReference<Settings> instanceRef = null;

	static
	final Uri buildContentUri(String aAuthority)
    {
        return Uri.parse("content://" + aAuthority + "/settings");
    }
	
	@Override
	Uri getContentUri(String aAuthority)
    {
        return buildContentUri(aAuthority);
    }
	
	@Override
	String[] getProjection()
	{
		// For the settings table we want to persist all columns
		return Columns.defaultColumnNames();
	}
	
	/**
	 * The authority argument is used only when no live instance is cached; while one is cached, a
	 * call with another authority still returns the cached instance.
	 */
	public static Settings getInstance(Context aContext, String aAuthority)
	{
		Settings result = null;
		if(instanceRef != null)
			result = instanceRef.get();
		if(null == result)
		{
			result = new Settings(aContext, aAuthority);
			instanceRef = new SoftReference<Settings>(result);
		}
		return result;
	}
	
	private Settings(Context aContext, String aAuthority)
	{
		super(aContext, aAuthority);
	}
	
	/**
	 * Only staged values that differ from the stored row are written, and nothing is written or
	 * broadcast when none differ; see persistChanges.
	 */
	@Override
	public ISettings save() 
	{
		return persistChanges(context);
	}

	@Override
	public ISettings refresh() 
	{
		// Reloads the stored row through load; staged values stay in pendingValues.
		return reloadSettings(context);
	}
	
	@Override
	public void persist()
	{
		save();
	}
	
	/**
	 * Column names of the settings table.
	 */
	public static final class Columns
	{
		/**
		 * These names are the keys in both values and pendingValues, and together they form the
		 * provider projection.
		 */
		public static final String
		_ID								= "_id",				
		MAX_STORAGE						= "maxStorage",			
		BATTERY_THRESHOLD				= "batteryThreshold",
		CELL_DATA_QUOTA					= "cellQuota",
		CELL_QUOTA_START				= "cellQuotaStart",
		DESTINATION_PATH				= "destinationPath",
		HEADROOM						= "headroom",
		PROGRESS_UPDATE_TIME			= "progressUpdateTime",
		PROGRESS_UPDATE_PERCENT			= "progressUpdatePercent",
		PROGRESS_UPDATE_SEGMENT			= "progressUpdateSegment",
		GLOBAL_HTTP_HEADERS				= "httpHeaders",
		HTTP_SOCKET_TIMEOUT				= "httpSocketTimeout",
		HTTP_CONNECTION_TIMEOUT			= "httpConnTimeout",
		SUBSCRIPTIONS_CAN_AUTO_DELETE	= "subsCanDelete",
		SUBSCRIPTIONS_MAX_BITRATE		= "subsMaxBitrate",
		SUBSCRIPTIONS_MAX_EPISODES		= "subsMaxEpisodes",
		THROTTLE_DOWNLOAD				= "throttleDownload",
		SEGMENTS_MAX_ERRORS 			= "segsMaxDownloadErrors",
		SEGMENT_ERROR_HTTP_CODE 		= "segErrorHttpCode",
		ALWAYS_REQUEST_PERMISSION		= "alwaysRequestPermission",
		MAX_DOWNLOAD_CONNECTIONS		= "maxDownloadConnections",
		AUDIO_CODECS_TO_DOWNLOAD		= "audioCodecsToDL",
		NOTIFICATION_ON_PAUSE			= "pauseNotifications",
		AUTO_RENEW_DRM_LICENSE			= "autoRenewDrmLicense",
		UPDATE_FLAGS                    = "update_flags";
		
		private Columns(){/*No instantiation*/}
		
		/**
		 * Returns a new array on every call, so a caller can change it without affecting others.
		 * UPDATE_FLAGS is declared above but is not part of this projection.
		 */
		private static final String[] defaultColumnNames()
		{
			return new String[] 
			{
				_ID,				
				MAX_STORAGE,			
				BATTERY_THRESHOLD,
				CELL_DATA_QUOTA,
				CELL_QUOTA_START,
				DESTINATION_PATH,
				HEADROOM,
				PROGRESS_UPDATE_TIME,
				PROGRESS_UPDATE_PERCENT,
				PROGRESS_UPDATE_SEGMENT,
				GLOBAL_HTTP_HEADERS,
				HTTP_SOCKET_TIMEOUT,
				HTTP_CONNECTION_TIMEOUT,
				SUBSCRIPTIONS_CAN_AUTO_DELETE,
				SUBSCRIPTIONS_MAX_BITRATE,
				SUBSCRIPTIONS_MAX_EPISODES,
				THROTTLE_DOWNLOAD,
				SEGMENTS_MAX_ERRORS,
				SEGMENT_ERROR_HTTP_CODE,
				ALWAYS_REQUEST_PERMISSION,
				MAX_DOWNLOAD_CONNECTIONS,
				AUDIO_CODECS_TO_DOWNLOAD,
				NOTIFICATION_ON_PAUSE,
				AUTO_RENEW_DRM_LICENSE,
			};
		}	
	}
	
	@Override
	public synchronized long getMaxStorageAllowed()
	{
		// 5120 is the value for when ensureLoaded reports no row; setDefaults and
		// resetMaxStorageAllowed stage the same number.
		long result = 5120L;
   		if(ensureLoaded())
   			result = values.getAsLong(Columns.MAX_STORAGE);
		return result;
	}

	@Override
	public synchronized float getBatteryThreshold()
	{
		// The stored column is a whole percentage, and this method scales it to a fraction. A
		// stored 50 gives 0.5, and a stored 75 gives 0.75.
		float result = 0.5F;
   		if(ensureLoaded())
   			result = ((float)values.getAsInteger(Columns.BATTERY_THRESHOLD)) / 100;
		return result;
	}
	
	@Override
	public synchronized int getBatteryThresholdAsInt()
	{
 		// Same column as getBatteryThreshold but without scaling, so a stored 50 returns 50.
 		int result = 50;
    	if(ensureLoaded())
    		result = values.getAsInteger(Columns.BATTERY_THRESHOLD);
    	return result;
	}

	@Override
	public synchronized long getCellularDataQuota()
	{
		long result = 100L;
   		if(ensureLoaded())
   			result = values.getAsLong(Columns.CELL_DATA_QUOTA);
		return result;
	}
	
	@Override
	public synchronized String getDestinationPath()
	{
		String result = "/";
		if(ensureLoaded())
		{
			// The stored path may carry the "!" absolute marker that setDestinationPath adds, so
			// it is stripped before being returned.
			result = values.getAsString(Columns.DESTINATION_PATH);
			result = stripFlagFromDestinationPath(result);
		}
		return result;
	}

	@Override
	public synchronized boolean destinationPathIsAbsolute()
	{
		boolean result = false;
		
		// Checks the raw stored value, since getDestinationPath has already removed the marker
		// this test looks for.
		if(ensureLoaded())
			result = pathIsAbsolute(values.getAsString(Columns.DESTINATION_PATH));
		
		return result;		
	}
	
	/**
	 * returns true if this is an absolute path, i.e. the stored value
	 * starts with the "!" prefix.
	 * 
	 * @param aPath The path to check
	 * 
	 * @return true if aPath starts with "!"
	 */
	public static boolean pathIsAbsolute(String aPath)
	{
		// Null and empty strings are never absolute. "!/data/x" is absolute and "media" is not.
		if(!TextUtils.isEmpty(aPath) && 
				aPath.startsWith("!"))
			return true;
		else
			return false;
	}
	
	/**
	 * Strips the internal prefix marking an absolute path
	 * 
	 * @param aPath Value of destinationPath as stored in db
	 * @return aPath with the leading "!" removed
	 */
	public static String stripFlagFromDestinationPath(String aPath)
	{
		String result = aPath;
		// Only the first character is removed, so "!/a" becomes "/a", while null, "" and unmarked
		// paths come back unchanged.
		if(!TextUtils.isEmpty(aPath) && aPath.startsWith("!"))
			result = aPath.substring(1);
		return result;
	}
	
	@Override
	public synchronized long getHeadroom()
	{
		long result = 1024L;
   		if(ensureLoaded())
   			result = values.getAsLong(Columns.HEADROOM);
   		// Headroom is kept at 500 or more. A lower stored value is staged as 500 and saved at
   		// once, so reading this value can cause a provider write and a SETTING_CHANGED broadcast.
   		// computeChangeFlags checks headroom against values directly and never calls this getter,
   		// so that save does not lead back here.
   		if(result < 500L)
   		{
   			setHeadroom(500L);
   			result = 500L;
   			save();
   		}
		return result;
	}
	
	@Override
	public synchronized long getProgressUpdateByTime()
	{
		long result = 3000L;
   		if(ensureLoaded())
   			result = values.getAsLong(Columns.PROGRESS_UPDATE_TIME);
		return result;
	}
	
	@Override
	public  synchronized int getProgressUpdateByPercent()
	{
		int result = 1;
   		if(ensureLoaded())
   			result = values.getAsInteger(Columns.PROGRESS_UPDATE_PERCENT);
		return result;
	}
	
	@Override
	public synchronized int getProgressUpdatesPerSegment()
	{
		int result = 10;
   		if(ensureLoaded())
   			result = values.getAsInteger(Columns.PROGRESS_UPDATE_SEGMENT);
		return result;
	}
	
	@Override
	public synchronized Bundle getGlobalRequestHeaders()
	{
		// Stays null when no row is loaded, when no headers are stored, or when the stored JSON
		// cannot be parsed.
		Bundle result = null;
   		if(ensureLoaded())
		{
   			String headerString = values.getAsString(Columns.GLOBAL_HTTP_HEADERS);
   			result = parseHeaders(headerString);		
		}
		return result;
	}
	
	@Override
	public synchronized int getHTTPSocketTimeout()
	{
		int result = Common.DEFAULT_HTTP_SOCKET_TIMEOUT;
   		if(ensureLoaded())
   			result = values.getAsInteger(Columns.HTTP_SOCKET_TIMEOUT);
		return result;
	}
	
	@Override
	public synchronized int getHTTPConnectionTimeout()
	{
		int result = Common.DEFAULT_HTTP_CONNECTION_TIMEOUT;
   		if(ensureLoaded())
   			result = values.getAsInteger(Columns.HTTP_CONNECTION_TIMEOUT);
		return result;
	}
	
	@Override
	public synchronized int getMaxPermittedSegmentErrors()
	{
		int result = 0;
   		if(ensureLoaded())
   			result = values.getAsInteger(Columns.SEGMENTS_MAX_ERRORS);
		return result;
	}
	
	@Override
	public synchronized boolean alwaysRequestPermission()
	{
		boolean result = false;
   		if(ensureLoaded())
   		{
   			// Booleans are stored as integers. Only 1 means true; 0 or any other stored integer
   			// reads as false.
   			result = values.getAsInteger(Columns.ALWAYS_REQUEST_PERMISSION) == 1;
   		}
		return result;
	}
	
	@Override
	public boolean isAutomaticDrmLicenseRenewalEnabled() {
		// Defaults to enabled when no row is loaded, which matches the 1 that setDefaults stages.
		boolean result = true;
		if(ensureLoaded()) {
			result = values.getAsInteger(Columns.AUTO_RENEW_DRM_LICENSE) == 1;
		}
		return result;
	}
	
	@Override
	public ISettings setAudioCodecsToDownload(String[] aCodecs)
	{
		String codecList = null;
		// A null or empty array is stored as the empty string, which getAudioCodecsToDownload
		// reads back as null. {"aac","ac-3"} is stored as "aac,ac-3".
		if(null != aCodecs && aCodecs.length > 0)
		{
			codecList = TextUtils.join(",", aCodecs);			
		}
		else
		{
			codecList = "";
		}
		
		pendingValues.put(Columns.AUDIO_CODECS_TO_DOWNLOAD, codecList);
		return this;
	}
	
	@Override
	public int getMaxDownloadConnections()
	{
		int result = 0;
		if(ensureLoaded())
		{
   			result = values.getAsInteger(Columns.MAX_DOWNLOAD_CONNECTIONS);
		}
		return result;
	}
	
	@Override
	public String[] getAudioCodecsToDownload()
	{
		String[] result = null;
		
		if(ensureLoaded())
		{
   			String codecList = values.getAsString(Columns.AUDIO_CODECS_TO_DOWNLOAD);
   			
   			// An empty stored list returns null rather than an empty array.
   			if(!TextUtils.isEmpty(codecList))
   			{
   				// Splits on commas with no trimming, so "aac, ac-3" gives "aac" and " ac-3".
   				result = codecList.split(",");
   			}
		}
		return result;
	}
	

	@Override
	public synchronized ISettings setMaxPermittedSegmentErrors(int aMaxErrors)
	{
		// Negative counts are stored as 0, the same value setDefaults stages.
		int max = aMaxErrors < 0 ? 0 : aMaxErrors;
		pendingValues.put(Columns.SEGMENTS_MAX_ERRORS, max);
		return this;	
	}
	
	@Override
	public ISettings setSegmentErrorHttpCode(int aHttpCode)
	{
		// Stored exactly as given; the default staged by setDefaults is 200.
		pendingValues.put(Columns.SEGMENT_ERROR_HTTP_CODE, aHttpCode);
		return this;
	}
	
	@Override
	public int getSegmentErrorHttpCode()
	{
		int result = 200;
		if(ensureLoaded())
			result = values.getAsInteger(Columns.SEGMENT_ERROR_HTTP_CODE);
		return result;
	}
	
	@Override
	public synchronized ISettings setMaxStorageAllowed(long aMaxStorage)
	{
		// Every negative input is stored as -1, so -7 and -1 both become -1. Zero and positive
		// values are kept unchanged.
		long size = aMaxStorage < 0 ? -1 : aMaxStorage;
		pendingValues.put(Columns.MAX_STORAGE, size);
		return this;	
	}

	@Override
	public synchronized ISettings setBatteryThreshold(float aThreshold)
	{
		// Negatives are raised to 0 before scaling, and anything under 0.01 is stored as 0. For
		// 0.756, 75.6 is truncated by the int cast, so 75 is stored and read back as 0.75.
		float value = aThreshold < 0 ? 0 : aThreshold;
		int level = (int)(value < 0.01 ? 0 : (value * 100));
		pendingValues.put(Columns.BATTERY_THRESHOLD, level);
		return this;
	}

	@Override
	public synchronized ISettings setCellularDataQuota(long aQuota)
	{
		long size = aQuota < 0 ? -1 : aQuota;
		pendingValues.put(Columns.CELL_DATA_QUOTA, size);
		return this;
	}
	
	@Override
	public synchronized ISettings resetCellularDataQuotaStart()
	{
		// Stores the current time in whole seconds, so 5,999 ms becomes 5. Once this change is
		// saved, broadcastChanges also resets the cell_quota_used registry entry.
		pendingValues.put(Columns.CELL_QUOTA_START, new Date().getTime() / 1000 );
		return this;
	}

	@Override
	public synchronized ISettings setDestinationPath(String aBasePath)
	{
		// Absolute paths are stored with a leading "!" so the getters can tell them apart from
		// relative ones; relative paths are stored as given.
		String path = CommonUtil.Directory.isAbsolutePath(aBasePath) ? 
				"!" + aBasePath : aBasePath;
		pendingValues.put(Columns.DESTINATION_PATH, path);
		return this;
	}

	@Override
	public synchronized ISettings setHeadroom(long aHeadroom)
	{
		// Inputs under 500 are raised to 500, the same floor that getHeadroom enforces on stored
		// values.
		long size = aHeadroom < 500L ? 500L : aHeadroom;
		pendingValues.put(Columns.HEADROOM, size);
		return this;
	}

	@Override
	public synchronized ISettings setProgressUpdateByTime(long aMilliseconds)
	{
		// Any value under 1000 is replaced by the 3000 default, not raised to 1000, so 500 is
		// stored as 3000 while 1000 is kept.
		long progress = (aMilliseconds < 1000L) ? 3000L : aMilliseconds;
		pendingValues.put(Columns.PROGRESS_UPDATE_TIME, progress);
		return this;
	}

	@Override
	public synchronized ISettings setProgressUpdateByPercent(int aPercent)
	{
		// Zero and negative percentages become 1, so at least one percent is required between
		// updates.
		aPercent = (aPercent <= 0 ? 1 : aPercent);
		pendingValues.put(Columns.PROGRESS_UPDATE_PERCENT, aPercent);
		return this;
	}
	
	@Override
	public synchronized ISettings setProgressUpdatesPerSegment(int aNumberOfSegments)
	{
		// Negatives become 0, while 0 itself is kept as a valid value.
		aNumberOfSegments = (aNumberOfSegments < 0 ? 0 : aNumberOfSegments);
		pendingValues.put(Columns.PROGRESS_UPDATE_SEGMENT, aNumberOfSegments);
		return this;
	}

	@Override
	public synchronized ISettings setGlobalRequestHeaders(Bundle aHeaders)
	{
		// headersToJson returns null for a null or empty Bundle, so this stages a null column, as
		// resetGlobalRequestHeaders does.
		String jsonHeaders = headersToJson(aHeaders);
		pendingValues.put(Columns.GLOBAL_HTTP_HEADERS, jsonHeaders);
		return this;
	}

	@Override
	public synchronized ISettings setHTTPSocketTimeout(int aTimeout)
	{
		// Only negatives fall back to the default; 0 is stored as given.
		aTimeout = aTimeout < 0 ? Common.DEFAULT_HTTP_SOCKET_TIMEOUT : aTimeout;
		pendingValues.put(Columns.HTTP_SOCKET_TIMEOUT,aTimeout);
		return this;
	}

	@Override
	public synchronized ISettings setHTTPConnectionTimeout(int aTimeout)
	{
		aTimeout = aTimeout < 0 ? Common.DEFAULT_HTTP_CONNECTION_TIMEOUT : aTimeout;
		pendingValues.put(Columns.HTTP_CONNECTION_TIMEOUT,aTimeout);
		return this;
	}
	
	@Override
	public synchronized long getCellularDataQuotaStart()
	{
		// With no loaded row, the result is the current time in whole seconds, the same unit
		// resetCellularDataQuotaStart stores.
		long result = new Date().getTime() / 1000;
   		if(ensureLoaded())
   			result = values.getAsLong(Columns.CELL_QUOTA_START);
   		
		return result;
	}

	@Override
	public synchronized ISettings setCanAutoDeleteForSubscriptions(boolean aAutoDelete)
	{
		// Stored as 1 for true and 0 for false; the getter treats only 1 as true.
		pendingValues.put(Columns.SUBSCRIPTIONS_CAN_AUTO_DELETE,aAutoDelete ? 1 : 0);
		return this;
	}

	@Override
	public synchronized ISettings setMaxBitrateForSubscriptions(int aMax)
	{
		// Every negative input is stored as -1, the value setDefaults and the getter's fallback
		// both use.
		aMax = aMax < 0 ? -1 : aMax;
		pendingValues.put(Columns.SUBSCRIPTIONS_MAX_BITRATE,aMax);
		return this;
	}

	@Override
	public synchronized ISettings setMaxAssetsForSubscriptions(int aMax)
	{
		// Zero or negative means no limit and is stored as Integer.MAX_VALUE.
		aMax = aMax <= 0 ? Integer.MAX_VALUE : aMax;
		pendingValues.put(Columns.SUBSCRIPTIONS_MAX_EPISODES,aMax);
		return this;
	}

	@Override
	public synchronized ISettings setAlwaysRequestPermission(boolean aValue)
	{
		pendingValues.put(Columns.ALWAYS_REQUEST_PERMISSION, aValue ? 1 : 0);
		return this;
	}
	
	@Override
	public ISettings setMaxDownloadConnections(int aMax){
		// Stored without any check; 0 is the default staged by setDefaults and
		// resetMaxDownloadConnections.
		pendingValues.put(Columns.MAX_DOWNLOAD_CONNECTIONS, aMax);
		return this;
	}

	@Override
	public synchronized boolean getCanAutoDeleteForSubscriptions()
	{
		boolean result = true;
   		if(ensureLoaded())
   			result = values.getAsInteger(Columns.SUBSCRIPTIONS_CAN_AUTO_DELETE) == 1;
   		
		return result;
	}

	@Override
	public synchronized int getMaxBitrateForSubscriptions()
	{
		int result = -1;
   		if(ensureLoaded())
   			result = values.getAsInteger(Columns.SUBSCRIPTIONS_MAX_BITRATE);
   		
		return result;
	}

	@Override
	public synchronized int getMaxAssetsForSubscriptions()
	{
		int result = Integer.MAX_VALUE;
   		if(ensureLoaded())
   			result = values.getAsInteger(Columns.SUBSCRIPTIONS_MAX_EPISODES);
   		
		return result;
	}

	@Override
	public synchronized int getDownloadThrottle()
	{
		int result = 1;
   		if(ensureLoaded())
   			result = values.getAsInteger(Columns.THROTTLE_DOWNLOAD);
		return result;
	}
	
	public synchronized ISettings setDownloadThrottle(int aFactor) 
	{
		// Kept between 1 and 100: 0 or -3 becomes 1, 250 becomes 100, and 40 is kept.
		int factor = aFactor;
		if(factor <= 0)
			factor = 1;
		else if(factor > 100)
			factor = 100;
		pendingValues.put(Columns.THROTTLE_DOWNLOAD,factor);
		return this;
	}
	
	@Override
	public synchronized boolean getRemoveNotificationOnPause() 
	{
		boolean doRemove = false;
		if (ensureLoaded()) {
			// Only a stored 1 means the notification is removed on pause.
			int setting = values.getAsInteger(Columns.NOTIFICATION_ON_PAUSE);
			doRemove = (setting == 1);
		}
		return doRemove;
	}
	
	@Override
	public synchronized ISettings setRemoveNotificationOnPause(boolean removeNotificationOnPause) 
	{
		pendingValues.put(Columns.NOTIFICATION_ON_PAUSE, (removeNotificationOnPause ? 1 : 0));
		return this;
	}

	@Override
	public ISettings setAutomaticDrmLicenseRenewalEnabled(boolean enabled) {
		pendingValues.put(Columns.AUTO_RENEW_DRM_LICENSE, (enabled ? 1 : 0));
		return this;
	}
	
	@Override
	public synchronized ISettings resetRemoveNotificationOnPause()
	{
		// Resetting means 0, so the notification is kept on pause.
		pendingValues.put(Columns.NOTIFICATION_ON_PAUSE, 0);
		return this;
	}
	
	@Override
	public ISettings resetAutomaticDRMLicenseRenewalEnabled() {
		// Resetting turns automatic renewal on, which matches the getter's fallback of true.
		pendingValues.put(Columns.AUTO_RENEW_DRM_LICENSE, 1);
		return this;
	}
	
	@Override
	public ISettings resetMaxStorageAllowed()
	{
		// Like the other reset methods that delegate to a setter, this runs the setter's checks
		// and only stages the value until save.
		return this.setMaxStorageAllowed(5120L);
	}

	@Override
	public ISettings resetBatteryThreshold()
	{
		return this.setBatteryThreshold(0.5F);
	}

	@Override
	public ISettings resetCellularDataQuota()
	{
		return this.setCellularDataQuota(100L);
	}

	@Override
	public ISettings resetDestinationPath()
	{
		// Going through setDestinationPath means "/" gets the "!" marker if
		// CommonUtil.Directory.isAbsolutePath accepts it, whereas setDefaults stages "/" as given.
		return this.setDestinationPath("/");
	}

	@Override
	public ISettings resetHeadroom()
	{
		return this.setHeadroom(1024L);
	}

	@Override
	public ISettings resetProgressUpdateByTime()
	{
		return this.setProgressUpdateByTime(3000L);
	}

	@Override
	public ISettings resetProgressUpdateByPercent()
	{
		return this.setProgressUpdateByPercent(1);
	}
	
	@Override
	public ISettings resetProgressUpdatesPerSegment()
	{
		return this.setProgressUpdatesPerSegment(10);
	}

	@Override
	public synchronized ISettings resetGlobalRequestHeaders()
	{
		// Stages a null column, which parseHeaders reads back as no headers.
		pendingValues.putNull(Columns.GLOBAL_HTTP_HEADERS);
		return this;
	}

	@Override
	public ISettings resetHTTPSocketTimeout()
	{
		return this.setHTTPSocketTimeout(Common.DEFAULT_HTTP_SOCKET_TIMEOUT);
	}

	@Override
	public ISettings resetHTTPConnectionTimeout()
	{
		return this.setHTTPConnectionTimeout(Common.DEFAULT_HTTP_CONNECTION_TIMEOUT);
	}

	@Override
	public ISettings resetCanAutoDeleteForSubscriptions()
	{
		return this.setCanAutoDeleteForSubscriptions(true);
	}

	@Override
	public ISettings resetMaxBitrateForSubscriptions()
	{
		return this.setMaxBitrateForSubscriptions(-1);
	}

	@Override
	public ISettings resetMaxAssetsForSubscriptions()
	{
		return this.setMaxAssetsForSubscriptions(Integer.MAX_VALUE);
	}
	
	@Override
	public ISettings resetMaxDownloadConnections()
	{
		return this.setMaxDownloadConnections(0);
	}
	
	@Override
	public ISettings resetAudioCodecsToDownload()
	{
		pendingValues.put(Columns.AUDIO_CODECS_TO_DOWNLOAD, "");
		return this;
	}

	public ISettings resetAll()
	{
		// Stages every default in pendingValues; nothing is written until save is called.
		this.setDefaults();
		return this;
	}
	
	/**
	 * A list of the changes types that might be made to the settings.  These
	 * are being implemented as bitfields and so it is possible to use a bitwise
	 * and test to determine the types of modifications.
	 */
	public static final class FLAGS {
		/**
		 * Each value is a separate bit, so several changes combine with OR and are tested with
		 * AND. Changing headroom and battery threshold together gives 0x2 | 0x10 = 0x12.
		 */
		public static final int MAX_STORAGE = 0x00000001;
		public static final int HEADROOM = 0x00000002;
		public static final int CELL_QUOTA_START = 0x00000004;
		public static final int CELL_DATA_QUOTA = 0x00000008;
		public static final int BATTERY_THRESHOLD = 0x00000010;
		public static final int DESTINATION_PATH = 0x00000020;
		public static final int PROGRESS_UPDATE_SEGMENT = 0x00000040;
		public static final int PROGRESS_UPDATE_PERCENT = 0x00000100;
		public static final int PROGRESS_UPDATE_TIME = 0x00000200;
		public static final int GLOBAL_HTTP_HEADERS = 0x00000400;
		public static final int HTTP_SOCKET_TIMEOUT = 0x00000800;
		public static final int THROTTLE_DOWNLOAD = 0x00001000;
		public static final int HTTP_CONNECTION_TIMEOUT = 0x00002000;
		public static final int SUBSCRIPTIONS_CAN_AUTO_DELETE = 0x00004000;
		public static final int SUBSCRIPTIONS_MAX_BITRATE = 0x00010000;
		public static final int SUBSCRIPTIONS_MAX_EPISODES = 0x00020000;
		public static final int SEGMENTS_MAX_ERRORS = 0x00008000;
		public static final int SEGMENT_ERROR_HTTP_CODE = 0x00040000;
		public static final int ALWAYS_REQUEST_PERMISSION = 0x00080000;	
		public static final int NOTIFICATION_ON_PAUSE = 0x800000;
		public static final int MAX_DOWNLOAD_CONNECTIONS = 0x200000;
		public static final int AUDIO_CODECS_TO_DOWNLOAD = 0x400000;
		public static final int AUTOMATIC_DRM_LICENSE_RENEWAL = 0x2000000;
		
		private FLAGS()
		{
			// prevent instantiation
		}
	}
	
	
	
    /**
     * @exclude
     */
	public static final class ProgressConfig
	{
		/**
		 * Key strings declared for progress configuration; this class does not read them.
		 */
		public static final String 	PROGRESS_UPDATE_PERCENT  = "virtuososdk.progressupdate.onPercent",
									PROGRESS_UPDATE_TIME = "virtuososdk.progressupdate.onMillisecond";
		
		private ProgressConfig(){}
	}
	
	@Override
	synchronized void fetch()
	{
		// Fetching means reloading the stored row through refresh.
		refresh();
	}
	
	@Override
	synchronized void setDefaults()
	{
		// Stages a default for every column except _id and UPDATE_FLAGS. The quota start becomes
		// the current time in seconds, so saving defaults over a row with an older start sets the
		// CELL_QUOTA_START flag.
		pendingValues.put(Columns.CELL_QUOTA_START, new Date().getTime() / 1000 );
		pendingValues.put(Columns.MAX_STORAGE, 5120L);
		pendingValues.put(Columns.BATTERY_THRESHOLD, 50);
		pendingValues.put(Columns.CELL_DATA_QUOTA, 100L);
		pendingValues.put(Columns.DESTINATION_PATH, "/");
		pendingValues.put(Columns.HEADROOM, 1024L);
		pendingValues.put(Columns.PROGRESS_UPDATE_TIME, 3000L);
		pendingValues.put(Columns.PROGRESS_UPDATE_PERCENT, 1);
		pendingValues.put(Columns.PROGRESS_UPDATE_SEGMENT, 10);
		pendingValues.putNull(Columns.GLOBAL_HTTP_HEADERS);
		pendingValues.put(Columns.HTTP_SOCKET_TIMEOUT, Common.DEFAULT_HTTP_SOCKET_TIMEOUT);
		pendingValues.put(Columns.HTTP_CONNECTION_TIMEOUT, Common.DEFAULT_HTTP_CONNECTION_TIMEOUT);
		pendingValues.put(Columns.SUBSCRIPTIONS_CAN_AUTO_DELETE, 1);
		pendingValues.put(Columns.SUBSCRIPTIONS_MAX_EPISODES, Integer.MAX_VALUE);
		pendingValues.put(Columns.SUBSCRIPTIONS_MAX_BITRATE, -1);
		pendingValues.put(Columns.THROTTLE_DOWNLOAD, 1);
		pendingValues.put(Columns.SEGMENTS_MAX_ERRORS, 0);
		pendingValues.put(Columns.SEGMENT_ERROR_HTTP_CODE, 200);
		pendingValues.put(Columns.ALWAYS_REQUEST_PERMISSION, 0);
		pendingValues.put(Columns.MAX_DOWNLOAD_CONNECTIONS, 0);
		pendingValues.put(Columns.AUDIO_CODECS_TO_DOWNLOAD, "");
		pendingValues.put(Columns.AUTO_RENEW_DRM_LICENSE, 1);
		pendingValues.put(Columns.NOTIFICATION_ON_PAUSE, 0);
	}
	
	/**
	 * Each staged column is compared with the stored row, and the column's flag bit is set when
	 * they differ. Staged values that equal the stored ones stay in pendingValues, except global
	 * headers, which are dropped when unchanged. Some entries use the getters, which return their
	 * defaults when no row is loaded; others read values directly.
	 */
	private synchronized int computeChangeFlags()
	{
		int result = 0;
		// Some entries compare with values directly, so the stored row is loaded first.
		ensureLoaded();
		if(pendingValues.containsKey(Columns.CELL_QUOTA_START))
		{
			if(pendingValues.getAsLong(Columns.CELL_QUOTA_START).longValue() != getCellularDataQuotaStart())
				result |= FLAGS.CELL_QUOTA_START;
		}
		else
			pendingValues.remove(Columns.CELL_QUOTA_START);
		
		if(pendingValues.containsKey(Columns.MAX_STORAGE))
		{
			if(pendingValues.getAsLong(Columns.MAX_STORAGE).longValue() != getMaxStorageAllowed())
				result |= FLAGS.MAX_STORAGE;
		}
		else
			pendingValues.remove(Columns.MAX_STORAGE);
		
		if(pendingValues.containsKey(Columns.CELL_DATA_QUOTA))
		{
			if(pendingValues.getAsLong(Columns.CELL_DATA_QUOTA).longValue() != getCellularDataQuota())
				result |= FLAGS.CELL_DATA_QUOTA;
		}
		else
			pendingValues.remove(Columns.CELL_DATA_QUOTA);
		
		if(pendingValues.containsKey(Columns.DESTINATION_PATH))
		{
			// Compares the raw stored strings, including the "!" marker, so a path that changes
			// only from relative to absolute still counts as a change.
			if(!TextUtils.equals(pendingValues.getAsString(Columns.DESTINATION_PATH), values.getAsString(Columns.DESTINATION_PATH)))
				result |= FLAGS.DESTINATION_PATH;
		}
		else
			pendingValues.remove(Columns.DESTINATION_PATH);
		
		if(pendingValues.containsKey(Columns.HEADROOM))
		{
			if(!pendingValues.getAsLong(Columns.HEADROOM).equals(values.getAsLong(Columns.HEADROOM)))
				result |= FLAGS.HEADROOM;
		}
		else
			pendingValues.remove(Columns.HEADROOM);
		
		if(pendingValues.containsKey(Columns.PROGRESS_UPDATE_TIME))
		{
			if(pendingValues.getAsLong(Columns.PROGRESS_UPDATE_TIME).longValue() != getProgressUpdateByTime())
				result |= FLAGS.PROGRESS_UPDATE_TIME;
		}
		else
			pendingValues.remove(Columns.PROGRESS_UPDATE_TIME);
		
		if(pendingValues.containsKey(Columns.PROGRESS_UPDATE_PERCENT))
		{
			if(pendingValues.getAsInteger(Columns.PROGRESS_UPDATE_PERCENT).intValue() != getProgressUpdateByPercent())
				result |= FLAGS.PROGRESS_UPDATE_PERCENT;
		}
		else
			pendingValues.remove(Columns.PROGRESS_UPDATE_PERCENT);
		
		if(pendingValues.containsKey(Columns.PROGRESS_UPDATE_SEGMENT))
		{
			if(pendingValues.getAsInteger(Columns.PROGRESS_UPDATE_SEGMENT).intValue() != getProgressUpdatesPerSegment())
				result |= FLAGS.PROGRESS_UPDATE_SEGMENT;
		}
		else
			pendingValues.remove(Columns.PROGRESS_UPDATE_SEGMENT);
		
		if(pendingValues.containsKey(Columns.GLOBAL_HTTP_HEADERS))
		{
			String val = pendingValues.getAsString(Columns.GLOBAL_HTTP_HEADERS);
			String currentVal = values.getAsString(Columns.GLOBAL_HTTP_HEADERS);
			// Null and non-null count as different, and two nulls count as equal. An unchanged
			// value is removed here so it is not written again.
			if((val == null && currentVal != null) || (val != null && currentVal == null)
					||
					(val != null && currentVal != null && !val.equals(currentVal)))
				result |= FLAGS.GLOBAL_HTTP_HEADERS;
			else
				pendingValues.remove(Columns.GLOBAL_HTTP_HEADERS);
		}

		if(pendingValues.containsKey(Columns.HTTP_SOCKET_TIMEOUT))
		{
			if(pendingValues.getAsLong(Columns.HTTP_SOCKET_TIMEOUT).longValue() != getHTTPSocketTimeout())
				result |= FLAGS.HTTP_SOCKET_TIMEOUT;
		}
		else
			pendingValues.remove(Columns.HTTP_SOCKET_TIMEOUT);
		
		if(pendingValues.containsKey(Columns.HTTP_CONNECTION_TIMEOUT))
		{
			if(pendingValues.getAsLong(Columns.HTTP_CONNECTION_TIMEOUT).longValue() != getHTTPConnectionTimeout())
				result |= FLAGS.HTTP_CONNECTION_TIMEOUT;
		}
		else
			pendingValues.remove(Columns.HTTP_CONNECTION_TIMEOUT);
		
		if(pendingValues.containsKey(Columns.SUBSCRIPTIONS_CAN_AUTO_DELETE))
		{
			boolean value = pendingValues.getAsInteger(Columns.SUBSCRIPTIONS_CAN_AUTO_DELETE).intValue() == 1;
			if( value != getCanAutoDeleteForSubscriptions())
				result |= FLAGS.SUBSCRIPTIONS_CAN_AUTO_DELETE;
		}
		else
			pendingValues.remove(Columns.SUBSCRIPTIONS_CAN_AUTO_DELETE);
		
		if(pendingValues.containsKey(Columns.SUBSCRIPTIONS_MAX_EPISODES))
		{
			int value = pendingValues.getAsInteger(Columns.SUBSCRIPTIONS_MAX_EPISODES).intValue();
			if( value != getMaxAssetsForSubscriptions())
				result |= FLAGS.SUBSCRIPTIONS_MAX_EPISODES;
		}
		else
			pendingValues.remove(Columns.SUBSCRIPTIONS_MAX_EPISODES);
		
		if(pendingValues.containsKey(Columns.SUBSCRIPTIONS_MAX_BITRATE))
		{
			int value = pendingValues.getAsInteger(Columns.SUBSCRIPTIONS_MAX_BITRATE).intValue();
			if( value != getMaxBitrateForSubscriptions())
				result |= FLAGS.SUBSCRIPTIONS_MAX_BITRATE;
		}
		else
			pendingValues.remove(Columns.SUBSCRIPTIONS_MAX_BITRATE);
		
		if(pendingValues.containsKey(Columns.BATTERY_THRESHOLD))
		{
			// Uses equals on the boxed values, so two equal integers match even when they are
			// different objects.
			Integer oValue = pendingValues.getAsInteger(Columns.BATTERY_THRESHOLD);
			Integer oCurrent = values.getAsInteger(Columns.BATTERY_THRESHOLD);
			if(!oValue.equals(oCurrent))
				result |= FLAGS.BATTERY_THRESHOLD;
		}
		else
			pendingValues.remove(Columns.BATTERY_THRESHOLD);
		
		if(pendingValues.containsKey(Columns.THROTTLE_DOWNLOAD))
		{
			Integer oValue = pendingValues.getAsInteger(Columns.THROTTLE_DOWNLOAD);
			Integer oCurrent = values.getAsInteger(Columns.THROTTLE_DOWNLOAD);
			if(oValue != oCurrent)
				result |= FLAGS.THROTTLE_DOWNLOAD;
		}
		else
			pendingValues.remove(Columns.THROTTLE_DOWNLOAD);
		
		if(pendingValues.containsKey(Columns.SEGMENTS_MAX_ERRORS))
		{
			Integer oValue = pendingValues.getAsInteger(Columns.SEGMENTS_MAX_ERRORS);
			Integer oCurrent = values.getAsInteger(Columns.SEGMENTS_MAX_ERRORS);
			if(!oValue.equals(oCurrent))
				result |= FLAGS.SEGMENTS_MAX_ERRORS;
		}
		else
			pendingValues.remove(Columns.SEGMENTS_MAX_ERRORS);
		
		if(pendingValues.containsKey(Columns.SEGMENT_ERROR_HTTP_CODE))
		{
			Integer oValue = pendingValues.getAsInteger(Columns.SEGMENT_ERROR_HTTP_CODE);
			Integer oCurrent = values.getAsInteger(Columns.SEGMENT_ERROR_HTTP_CODE);
			if(!oValue.equals(oCurrent))
				result |= FLAGS.SEGMENT_ERROR_HTTP_CODE;
		}
		else
			pendingValues.remove(Columns.SEGMENT_ERROR_HTTP_CODE);
		
		if(pendingValues.containsKey(Columns.ALWAYS_REQUEST_PERMISSION))
		{
			Integer oValue = pendingValues.getAsInteger(Columns.ALWAYS_REQUEST_PERMISSION);
			Integer oCurrent = values.getAsInteger(Columns.ALWAYS_REQUEST_PERMISSION);
			if(oValue != oCurrent)
				result |= FLAGS.ALWAYS_REQUEST_PERMISSION;
		}
		else
			pendingValues.remove(Columns.ALWAYS_REQUEST_PERMISSION);
		
		if(pendingValues.containsKey(Columns.MAX_DOWNLOAD_CONNECTIONS))
		{
			Integer oValue = pendingValues.getAsInteger(Columns.MAX_DOWNLOAD_CONNECTIONS);
			Integer oCurrent = values.getAsInteger(Columns.MAX_DOWNLOAD_CONNECTIONS);
			if(!oValue.equals(oCurrent))
				result |= FLAGS.MAX_DOWNLOAD_CONNECTIONS;
		}
		else
			pendingValues.remove(Columns.MAX_DOWNLOAD_CONNECTIONS);
		
		if(pendingValues.containsKey(Columns.AUDIO_CODECS_TO_DOWNLOAD))
		{
			String oValue = pendingValues.getAsString(Columns.AUDIO_CODECS_TO_DOWNLOAD);
			String oCurrent = values.getAsString(Columns.AUDIO_CODECS_TO_DOWNLOAD);
			// setAudioCodecsToDownload and setDefaults never stage null here, because both turn an
			// empty list into the empty string.
			if(!oValue.equals(oCurrent))
			{
				result |= FLAGS.AUDIO_CODECS_TO_DOWNLOAD;
			}
				
		}
		else
		{
			pendingValues.remove(Columns.AUDIO_CODECS_TO_DOWNLOAD);
		}
		
		if(pendingValues.containsKey(Columns.NOTIFICATION_ON_PAUSE)) {
			Integer oValue = pendingValues.getAsInteger(Columns.NOTIFICATION_ON_PAUSE);
			Integer oCurrent = values.getAsInteger(Columns.NOTIFICATION_ON_PAUSE);
			if (!oValue.equals(oCurrent))
			{
				result |= FLAGS.NOTIFICATION_ON_PAUSE;
			}
		}
		else
		{
			pendingValues.remove(Columns.NOTIFICATION_ON_PAUSE);
		}

		if(pendingValues.containsKey(Columns.AUTO_RENEW_DRM_LICENSE)) {
			Integer oValue = pendingValues.getAsInteger(Columns.AUTO_RENEW_DRM_LICENSE);
			Integer oCurrent = values.getAsInteger(Columns.AUTO_RENEW_DRM_LICENSE);
			if (!oValue.equals(oCurrent))
			{
				result |= FLAGS.AUTOMATIC_DRM_LICENSE_RENEWAL;
			}
		}
		else
		{
			pendingValues.remove(Columns.AUTO_RENEW_DRM_LICENSE);
		}
		
		return result;
	}
	
	/**
	 * Builds JSON of the form {"headers":[{"A":"1"},{"B":"2"}]}, one object per header.
	 * JSONObject.quote escapes keys and values. Headers with empty values are skipped, so {A:"1",
	 * B:""} gives {"headers":[{"A":"1"}]}.
	 */
	private String headersToJson(Bundle aHeaders)
	{
		String result = null;

		if(null != aHeaders)
		{
			Set<String> keys = aHeaders.keySet();
			StringBuilder builder = new StringBuilder();
			// The opening text is added only when there are keys, so an empty Bundle leaves the
			// builder empty and the method returns null.
			if(!keys.isEmpty())
			{
				builder.append("{\"headers\":[");
			}

			boolean first = true;
			for (String key : keys)
			{
				String value = aHeaders.getString(key);
				if(!TextUtils.isEmpty(value))
				{
					if(!first)
						builder.append(",");
					builder.append("{");
					builder.append(JSONObject.quote(key));
					builder.append(":");
					builder.append(JSONObject.quote(value));
					builder.append("}");
					first = false;
				}
			}
			// If every value was empty but there were keys, the builder still holds the opening
			// text and the result is {"headers":[]}.
			if(builder.length() > 0)
			{
				builder.append("]}");
				result = builder.toString();
			}
		}
		
		return result;
	}
	
	/**
	 * Reverses headersToJson. All keys of every object in the "headers" array are copied into one
	 * Bundle, and a key that appears twice keeps its last value. Empty values are skipped.
	 */
	private Bundle parseHeaders(String aValue)
	{
		Bundle result = null;
		if(!TextUtils.isEmpty(aValue))
		{
			try 
			{
				JSONObject object = new JSONObject(aValue);
				JSONArray array = object.getJSONArray("headers");
				Bundle headers = new Bundle();
				for(int i = 0; i < array.length(); ++i)
				{
					JSONObject row = array.getJSONObject(i);
					Iterator<String> iter = row.keys();
					while(iter.hasNext())
					{
						String key = iter.next();
						String value = row.optString(key);
						if(!TextUtils.isEmpty(value))
							headers.putString(key, value);
					}
				}
				// only hand out the headers once the whole array parsed
				result = headers;
			}
			catch (JSONException e) 
			{
				// Malformed JSON or a missing "headers" array is logged and yields null rather
				// than a partial Bundle.
				CnCLogger.Log.e(Settings.class.getName(), "Invalid JSON header object", e);
			}
		}
		
		return result;
	}

	private synchronized ISettings persistChanges(Context context)
    {
    	// The flags are worked out first because broadcastChanges writes only when they are not
    	// zero.
    	broadcastChanges(context, computeChangeFlags());
    	return this;
    }
	
	private ISettings reloadSettings(Context context)
	{
		load();
		return this;
	}
	
	private synchronized void broadcastChanges(Context context, int flags)
	{
		// No staged column differs from the stored row, so nothing is written and no broadcast is
		// sent.
		if(flags == 0)
			return;
		
		try
		{
			// The write happens before any broadcast, so receivers that reload the settings see
			// the new values.
			persistValues(context);
			// Once a new quota start is saved, the cell_quota_used counter kept in the registry is
			// reset to "0".
			if(FLAGS.CELL_QUOTA_START == (flags & FLAGS.CELL_QUOTA_START))
			{
				new RegistryInstance(this.context.getContentResolver(), authority).set("cell_quota_used", "0");
			}
			
			Bundle bundle = new Bundle();
			bundle.putString("com.briridor.virtuososdk.client.pckg", authority);
			bundle.putInt("flags", flags);
			
			// The action name begins with the authority, and the bundle carries the authority and
			// the change mask, so receivers can tell which settings changed.
			CommonUtil.Broadcasts.sendBroadcast(authority + ".virtuoso.intent.action.SETTING_CHANGED", bundle,
					VirtuosoService.ServiceMessageReceiver.class, VirtuosoContentBox.ClientMessageReceiver.class);
			
			if(FLAGS.DESTINATION_PATH == (flags & FLAGS.DESTINATION_PATH))
			{
				// A change of destination path also sends its own action, using the same bundle.
				CommonUtil.Broadcasts.sendBroadcast(authority + ".virtuoso.intent.action.DESTINATION_PATH_CHANGED", bundle,
						VirtuosoService.ServiceMessageReceiver.class, VirtuosoContentBox.ClientMessageReceiver.class);
			}
		}
		catch(Exception e)
		{
			CnCLogger.Log.e(Settings.class.getName(),"persist exception: ", e);
			// Any failure in writing or broadcasting is logged and then rethrown unchecked, so the
			// error reaches the caller of save.
			throw new RuntimeException("persist exception: ", e);
		}
	}
	
}
