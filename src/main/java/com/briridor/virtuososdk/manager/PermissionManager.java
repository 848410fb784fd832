package com.briridor.virtuososdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.briridor.virtuososdk.client.IAsset;
import com.briridor.virtuososdk.client.IFile;
import com.briridor.virtuososdk.database.impl.provider.BackplaneSettings;
import com.briridor.virtuososdk.interfaces.toolkit.Assets;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.VirtuosoClock;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.File;

/**
 * Maps playback and download conditions to the integer codes in Permission. Each check method
 * returns the code of the first condition that fails, so the order of its checks decides which
 * code the caller sees.
 */
public class PermissionManager {

    /** playback permissions */
    public static final class Permission {
        private Permission() { }
        /** Permission status: indeterminate */
        public static final int ACCESS_NONE = 0;
        /** Permission status: permission to play */
        public static final int ACCESS_ALLOWED = 1;
        /** Permission status: denied due to no longer being authenticated*/
        public static final int ACCESS_DENIED_MOFF = 2;
        /** Permission status: denied due to not being within the start and end play windows */
        public static final int ACCESS_DENIED_WINDOW = 3;
        /** Permission status: denied due to the item having become expired */
        public static final int ACCESS_DENIED_EXPIRED = 4;
        /** Permission status: denied due to download request for item on download disabled catalog */
        public static final int ACCESS_DENIED_DISABLED = 5;
        /** Permission status: denied due to download request for download disabled device */
        public static final int ACCESS_DENIED_DEVICE_DISABLED = 6;
        /** Permission status: denied due to file or asset not existing */
        public static final int ACCESS_DENIED_DOES_NOT_EXIST = 7;
        /** Permission status: denied due to file size mismatch */
        public static final int ACCESS_DENIED_FILE_SIZE = 8;
    }

	/**
	 * Get a combined expiry time based on download and play expiry and any end window
	 * time.
     * 0 indicates no play expiry/download expiry
	 *
	 * @param downloadExpiryDuration download expiry duration
     * @param downloadCompleteTime time the download completed
	 * @param playExpiryDuration play expiry duration
     * @param firstPlayTime time the first play occurred
     * @param endPlayTime the end play window
	 * @return The time at which any of these are met
	 */
	public static long effectiveExpiry(long downloadExpiryDuration, long playExpiryDuration, long endPlayTime , long downloadCompleteTime, long firstPlayTime)
    {
        // Long.MAX_VALUE means "no limit" for a leg, so a leg that is not set never wins the
        // Math.min below.
        long dt = Long.MAX_VALUE;
        // if we have a valid download duration set the download window time
        if (downloadExpiryDuration > 0 && downloadExpiryDuration != Long.MAX_VALUE && downloadCompleteTime != 0) {
            // Example: a duration of 86400 after completion at 1000 gives 87400.
            dt  = downloadExpiryDuration + downloadCompleteTime;
        }
        long pt = Long.MAX_VALUE;
        //if we have a valid play expiry duration set the play window time
        if (playExpiryDuration > 0 && playExpiryDuration != Long.MAX_VALUE && firstPlayTime != 0) {
            // Example: first play at 5000 with a duration of 3600 gives 8600. Against a download
            // leg of 87400, the earlier 8600 is kept.
            pt = playExpiryDuration + firstPlayTime;
        }
        // get the earliest of the two
        long e = Math.min(dt, pt);
        // finally if we have a valid end window and it is earlier that these use this
        if (endPlayTime > 0) {
            e = Math.min(e, endPlayTime);
        }
        return e;
    }
	
	/**
	 * isDownloadExpired
	 * 
	 * Determine if download should be considered to be expired
	 * 
	 * @param downloadComplete download completion time
	 * @param downloadExpiryDuration expiration period after download completion
	 * @return true if the download has expired, false otherwise
	 */
	private boolean isDownloadExpired(long downloadComplete, long downloadExpiryDuration, VirtuosoClock vc) {
		boolean ret = false;
		// A duration of -1 or Long.MAX_VALUE, or a completion time of 0, means this expiry does
		// not apply. A duration of 0 with a completion time set counts as expired at once, because
		// the check uses >=.
		if (downloadExpiryDuration != -1 && downloadExpiryDuration != Long.MAX_VALUE && downloadComplete != 0) {
            long time = vc.timeInSeconds();
			long expiry = downloadComplete + downloadExpiryDuration;
			ret = time >= expiry;
		}
		return ret;
	}
	
	/**
	 * isPlayExpired
	 * 
	 * Determines if an item should be considered to be expired based on play expiry
	 * duration after play start
	 * 
	 * @param firstPlay timestamp for item's first play time
	 * @param playExpiryDuration expiration period after play start
	 * @return true if play has expired, false otherwise
	 */
	private boolean isPlayExpired(long firstPlay, long playExpiryDuration, VirtuosoClock vc) {
		boolean ret = false;
		// A first play time of 0 means the item was never played, so play expiry only starts
		// counting once it has been played. Reaching the expiry time exactly counts as expired.
		if (playExpiryDuration != -1 && playExpiryDuration != Long.MAX_VALUE && firstPlay != 0) {
            long time = vc.timeInSeconds();
			long expiry = firstPlay + playExpiryDuration;
			ret = time >= expiry;
		}
		return ret;
	}
	
	/**
	 * hasStarted
	 * 
	 * Determine if play is active
	 * 
	 * @param startWindow
	 * @return true if the play window has opened
	 */
	private boolean hasStarted(long startWindow, VirtuosoClock vc) {
		long time = vc.timeInSeconds();
		// A start window equal to the current time counts as started.
		return time >= startWindow;
	}
	
	/**
	 * isWithinWindow
	 * 
	 * Determine if present time is within the start and end play window times
	 * 
	 * @param startWindow
	 * @param endWindow
	 * @return true if present time is within play windows
	 */
	private boolean isWithinWindow(long startWindow, long endWindow, VirtuosoClock vc) {
		long time = vc.timeInSeconds();
		boolean ret = false;
		// Both bounds are inclusive. No value is treated as "no end", so an end window of 0 or any
		// past time fails this check.
		ret = (time >= startWindow);
		if (ret) ret = (time <= endWindow);
		return ret;
	}

    /**
     * Check if active content can be played from the supplied information
     *
     * @return a Permission value
     */
    public int canPlay(Context context, String appId, long downloadExpiryDuration, long playExpiryDuration, long startPlayWindow, long endPlayWindow, long downloadCompleteDate, long firstPlayDate, double fileLength, String filePath) {
        // The clock is reloaded once, and the same instance serves every window and expiry check
        // below.
        VirtuosoClock vc = VirtuosoClock.getInstance(context, appId).reloadIfNeeded();

        // permission basic checks regardless of whether there is a file or not at this stage
        if (!hasStarted(startPlayWindow, vc)) {
        	CnCLogger.Log.i("PermissionManager: DENIED: before start window");
        	return Permission.ACCESS_DENIED_WINDOW;
        }
        if (!isWithinWindow(startPlayWindow, endPlayWindow, vc)) {
            CnCLogger.Log.i("PermissionManager: DENIED:  expiry after end window");
            return Permission.ACCESS_DENIED_EXPIRED;
        }
		if (isDownloadExpired(downloadCompleteDate, downloadExpiryDuration, vc)) {
			CnCLogger.Log.i("PermissionManager: DENIED:  expiry after download");
			return Permission.ACCESS_DENIED_EXPIRED;
		}
		if (isPlayExpired(firstPlayDate, playExpiryDuration, vc)) {
            CnCLogger.Log.i("PermissionManager: DENIED:  expiry after play");
            return Permission.ACCESS_DENIED_EXPIRED;
        }
        
        // The session is checked after the window and expiry checks, so an expired item reports
        // EXPIRED even if the session is also invalid.
        BackplaneSettings set = BackplaneSettings.getInstance(context, appId);
        if(!set.hasValidSession()){
            // authentication status 2: session expired
            if(set.getAuthenticationStatus() == 2){
                CnCLogger.Log.i("PermissionManager: DENIED: Session invalid - expired");
            }
            else {
                CnCLogger.Log.i("PermissionManager: DENIED: Session invalid");
            }
            return Permission.ACCESS_DENIED_MOFF;
        }
        
        // if we've supplied a file length for working out by direct comparison whether we should permit this, then check that
        // here.
        if (fileLength > 0 && !TextUtils.isEmpty(filePath) )
        {
            File f = new File(filePath);
            if (!f.exists()) {
                return Permission.ACCESS_DENIED_DOES_NOT_EXIST;
            }
            double len = f.length();
            // A directory only has to exist, and its length is not compared. Sizes are compared
            // through DoubleCompare rather than with ==.
            if (!f.isDirectory() && !CommonUtil.DoubleCompare.equals(len, fileLength) )
            {
                return Permission.ACCESS_DENIED_FILE_SIZE;
            }
        }

        CnCLogger.Log.i("PermissionManager: OKAY");
        return Permission.ACCESS_ALLOWED;
    }

    /**
     * A version to take an asset and obtain the parameters from that asset
     * to reuse the same local checking of asset details.
     * returns a Permission value
     *
     * @param assetId the asset to play
     */
    public int canPlay(Context context, String appId, String assetId)
    {
        IAsset retAsset = null;
        Assets aq = new Assets(context, appId);
        retAsset = (IAsset) aq.get(assetId);

        // An unknown asset id is reported before any clock or session check.
        if (retAsset == null)
        {
            return Permission.ACCESS_DENIED_DOES_NOT_EXIST;
        }

        double length = -1;
        length = getFileSize(retAsset.getDownloadStatus(), retAsset.getExpectedSize(), retAsset.getContentLength());

        String filePath = getPath(retAsset);
        return canPlay(context, appId, retAsset.getEad(), retAsset.getEap(), retAsset.getStartWindow(), retAsset.getEndWindow(), retAsset.getCompletionTime(), retAsset.getFirstPlayTime(), length, filePath);
    }

    /**
     * get the filesize to check against the asset, based on if it is an incomplete download or a complete one.
     * @param downloadStatus download status of the asset
     * @param expectedSize the one retrieved during creation
     * @param actualSize the final downloaded size
     * @return the one that will be the basis for checking the file against.
     */
    public double getFileSize(int downloadStatus, double expectedSize, double actualSize)
    {
        double retVal = -1;
        // download status 10: download completed
        if (downloadStatus == 10)
        {
            // The expected size is preferred over the content length. For example, an expected
            // size of 0 with a content length of 5000 gives 5000. Any other status returns -1,
            // which turns off the size check in canPlay.
            retVal = expectedSize > 0 ? expectedSize : actualSize;
        }
        return retVal;
    }

    /**
     * return the filepath if present
     * @param retAsset the asset
     * @return the filepath or an empty string if not a local file
     */
    public String getPath(IAsset retAsset) {
        String filePath = "";
        // Only IFile assets carry a path. Others give "", which turns off the size check.
        if (retAsset instanceof IFile)
        {
            IFile temp = (IFile)retAsset;
            filePath = temp.getFilePath();
        }
        return filePath;
    }

    /**
     * Check if content can be downloaded with the current conditions in place
     *
     * @param context the current context
     * @param appId App identifier string
     * @param assetDownloadEnabled download setting for the asset/playlist
     * @param expiryTime expiration time for asset/playlist
     * @return a Permission value
     */
    public int canDownload(Context context, String appId, boolean assetDownloadEnabled, long expiryTime)
    {
        CnCLogger.Log.i("+ canDownload");

        // The item setting is checked first, then the device setting, then expiry. Only the first
        // failure is reported.
        if (!assetDownloadEnabled) {
        	CnCLogger.Log.i("PermissionManager: DENIED:  download dislabed for item");
        	return Permission.ACCESS_DENIED_DISABLED;
        }
    	// get singleton instance of backplane settings to check device download enabled setting
        BackplaneSettings set = BackplaneSettings.getInstance(context, appId);
        if (!set.getDownloadEnabled()) {
        	CnCLogger.Log.i("PermissionManager: DENIED:  download disabled for device");
        	return Permission.ACCESS_DENIED_DEVICE_DISABLED;
        }
        VirtuosoClock vc = VirtuosoClock.getInstance(context, appId).reloadIfNeeded();
        
        long time = vc.timeInSeconds();
        // Reaching expiryTime exactly is already expired.
        if (time >= expiryTime) {
        	CnCLogger.Log.i("PermissionManager: DENIED:  item expired");
        	return Permission.ACCESS_DENIED_EXPIRED;
        }

        return Permission.ACCESS_ALLOWED;
    }
}
