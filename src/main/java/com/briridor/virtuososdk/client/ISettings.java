package com.briridor.virtuososdk.client;

import android.os.Bundle;

/**
 * Download engine settings. Every setter and reset returns an ISettings so calls can be chained,
 * for example setMaxDownloadConnections(2).setBatteryThreshold(0.5f).save().
 */
public interface ISettings {

	/** the minimum defined value for {@link #setHeadroom(long)} */
	long MINIMUM_HEADROOM = 500L;

	/**
    Sets the maximum available storage provided by the user to store asset downloads in bytes.
	@param maxStorage The maximum allowable storage available
	@return the updated Settings object
	*/
	ISettings setMaxStorageAllowed(long maxStorage);

	/**
	 * Sets the storage that the content box must leave free on the device.
	 * @param headroom - Headroom value in bytes
	 * @return the modified settings interface
	 */
	@SuppressWarnings("unused")
	ISettings setHeadroom(long headroom);

	/**
     Sets the maximum number of downloads able to run concurrently.
	 @param maxDownloadConnections The maximum possible concurrent downloads
	 @return the updated Settings object
	 */
	@SuppressWarnings("UnusedReturnValue")
	ISettings setMaxDownloadConnections(int maxDownloadConnections);

	/**
     Specifies the send interval, in segments, for progress events triggered during an asset download.
	 @param updatesPerSegment The number of updates per segment
	 @return the updated Settings object
	 */
	@SuppressWarnings("UnusedReturnValue")
	ISettings setProgressUpdatesPerSegment(int updatesPerSegment);

	/**
     Specifies the interval (in ms) for progress events triggered during an asset download.
	 @param updateInMs The number of milliseconds between updates
	 @return the updated Settings object
	 */
	@SuppressWarnings("unused")
	ISettings setProgressUpdateByTime(long updateInMs);

	/**
	 Specifies the percent progress between events.
	 @param percent Percent to update by
	 @return the updated Settings object
	 */
	@SuppressWarnings("SameParameterValue")
	ISettings setProgressUpdateByPercent(int percent);

	/**
     Sets the battery threshold parameter, below which the device will not download assets.
	 @param batteryThreshold The value between 0 and 1
	 @return the updated Settings object
	 */
	@SuppressWarnings({"SameParameterValue", "UnusedReturnValue"})
	ISettings setBatteryThreshold(float batteryThreshold);

	/**
     Specifies whether notifications should be removed on pause.
	 @param removeNotificationOnPause Whether notifications should be removed on pause
	 @return the updated Settings object
	 */
	@SuppressWarnings({"SameParameterValue", "UnusedReturnValue"})
	ISettings setRemoveNotificationOnPause(boolean removeNotificationOnPause);

	/**
	 * Change the max limit of segment errors that are permitted in order to carry on downloading.
	 * @param pause the maximum number of permitted segment errors
	 * @return the updated Settings object
	 */
	@SuppressWarnings({"SameParameterValue", "UnusedReturnValue"})
	ISettings setMaxPermittedSegmentErrors(int pause);

	/**
	 *
	 * @return int The current Limit on permitted errors. See {@link #setMaxPermittedSegmentErrors(int)}
	 */
	int getMaxPermittedSegmentErrors();

	/**
	 * Specifies the cellular data quota in bytes for allowed asset download.
	 * @param quota Number of bytes
	 * @return the updated Settings object
	 */
	@SuppressWarnings({"SameParameterValue", "UnusedReturnValue"})
	ISettings setCellularDataQuota(long quota);

	/**
	Determines whether subscriptions should be limited to only be available if newly added episodes can be deleted.
	 */
	@SuppressWarnings("UnusedReturnValue")
	ISettings setCanAutoDeleteForSubscriptions(boolean canDelete);

	/**
	This determines how many episodes are available on a newly added subscription.
	 */
	@SuppressWarnings("UnusedReturnValue")
	ISettings setMaxAssetsForSubscriptions(int maxAssets);

	/**
	This determines the maximum bit rate that is permitted by a subscription.
	 */
	@SuppressWarnings("UnusedReturnValue")
	ISettings setMaxBitrateForSubscriptions(int bitrate);
	
	/**
    Whether subscriptions should be limited to only be available if newly added episodes can be deleted.
	@return Whether new subscriptions can auto delete downloaded assets
	*/
	@SuppressWarnings("JavaDoc")
	boolean getCanAutoDeleteForSubscriptions();

	/**
	 * Settings for automatic DRM License Renewal
	 * @return true if automatic DRM license renewal is enabled
	 */
	boolean isAutomaticDrmLicenseRenewalEnabled();

	/**
	Sets the audio codecs against which incoming HLS downloads should be matched
	@param keys The Array of audio codecs
	@return the updated settings
	 */
	@SuppressWarnings("UnusedReturnValue")
	ISettings setAudioCodecsToDownload(String[] keys);

	/**
	 * Sets the automatic DRM License Renewal configuration option. See isAutomaticDrmLicenseRenewalEnabled.
	 * @param cfg - set to true to enable automatic license renewal
	 * @return the updated Settings object
	 */
	ISettings setAutomaticDrmLicenseRenewalEnabled(boolean cfg);

	/**
    Sets the Destination path for downloaded assets.
	The current value can be read using {@link #getDestinationPath()}.
	@param destinationPath The String representing the new path
	@return the updated settings
	 */
	@SuppressWarnings("UnusedReturnValue")
	ISettings setDestinationPath(String destinationPath);

	/**
     Sets the optional global request headers.
	 @param headers The Bundle containing the headers
	 @return the updated settings
	 */
	@SuppressWarnings("UnusedReturnValue")
	ISettings setGlobalRequestHeaders(Bundle headers);

	/**
	 * Counterpart of setAudioCodecsToDownload; getAudioCodecsToDownload returns the codecs exactly
	 * as they were supplied to that setter.
	 */
	@SuppressWarnings("UnusedReturnValue")
	ISettings resetAudioCodecsToDownload();

	/**
	 * Counterpart of setAutomaticDrmLicenseRenewalEnabled; read the result back with
	 * isAutomaticDrmLicenseRenewalEnabled.
	 */
	@SuppressWarnings("UnusedReturnValue")
	ISettings resetAutomaticDRMLicenseRenewalEnabled();

	/**
	 * Counterpart of setBatteryThreshold, whose values lie between 0 and 1.
	 */
	@SuppressWarnings("UnusedReturnValue")
	ISettings resetBatteryThreshold();

	/**
	 * Counterpart of setCanAutoDeleteForSubscriptions.
	 */
	@SuppressWarnings("UnusedReturnValue")
	ISettings resetCanAutoDeleteForSubscriptions();
	
	/**
	 * Counterpart of setCellularDataQuota; the quota is in bytes.
	 */
	@SuppressWarnings({"SameParameterValue", "UnusedReturnValue"})
	ISettings resetCellularDataQuota();

	/**
	 * Resets the start value returned by getCellularDataQuotaStart; no matching setter is
	 * declared.
	 */
	@SuppressWarnings("UnusedReturnValue")
	ISettings resetCellularDataQuotaStart();

	/**
	 * Counterpart of setDestinationPath; read the result back with getDestinationPath.
	 */
	@SuppressWarnings("UnusedReturnValue")
	ISettings resetDestinationPath();

	/**
	 * Counterpart of setGlobalRequestHeaders, which takes the headers as a Bundle.
	 */
	@SuppressWarnings("UnusedReturnValue")
	ISettings resetGlobalRequestHeaders();

	/**
	* Update the connection timeout for http requests.
	 */
	@SuppressWarnings("UnusedReturnValue")
	ISettings setHTTPConnectionTimeout(int HTTPConnectionTimeout);


	/**
	 * Counterpart of setHTTPConnectionTimeout.
	 */
	@SuppressWarnings("UnusedReturnValue")
	ISettings resetHTTPConnectionTimeout();

	/**
	* Update the socket timeout for http requests.
	 */
	@SuppressWarnings("SameParameterValue")
	ISettings setHTTPSocketTimeout(int HTTPSocketTimeout);


	/**
	 * Counterpart of setHTTPSocketTimeout.
	 */
	@SuppressWarnings("UnusedReturnValue")
	ISettings resetHTTPSocketTimeout();

	/**
	 * Counterpart of setHeadroom, whose documented minimum is MINIMUM_HEADROOM.
	 */
	@SuppressWarnings("UnusedReturnValue")
	ISettings resetHeadroom();

	/**
	 * Counterpart of setMaxAssetsForSubscriptions.
	 */
	@SuppressWarnings("UnusedReturnValue")
	ISettings resetMaxAssetsForSubscriptions();

	/**
	 * Counterpart of setMaxBitrateForSubscriptions.
	 */
	@SuppressWarnings("UnusedReturnValue")
	ISettings resetMaxBitrateForSubscriptions();

	/**
	 * Counterpart of setMaxDownloadConnections, the cap on concurrent downloads.
	 */
	@SuppressWarnings("UnusedReturnValue")
	ISettings resetMaxDownloadConnections();

	/**
	 * Counterpart of setMaxStorageAllowed; the value is in bytes.
	 */
	@SuppressWarnings("UnusedReturnValue")
	ISettings resetMaxStorageAllowed();

	/**
	 * Counterpart of setProgressUpdateByPercent.
	 */
	@SuppressWarnings("UnusedReturnValue")
	ISettings resetProgressUpdateByPercent();

	/**
	 * Counterpart of setProgressUpdateByTime, which is in milliseconds.
	 */
	@SuppressWarnings("UnusedReturnValue")
	ISettings resetProgressUpdateByTime();

	/**
	 * Counterpart of setProgressUpdatesPerSegment.
	 */
	@SuppressWarnings("UnusedReturnValue")
	ISettings resetProgressUpdatesPerSegment();
	
	/**
	 * Counterpart of setRemoveNotificationOnPause.
	 */
	@SuppressWarnings("UnusedReturnValue")
	ISettings resetRemoveNotificationOnPause();

	/**
	 * The current download audio codecs. {@link #setAudioCodecsToDownload(String[])}
	 * @return Codecs being used. As supplied to setAudioCodecsToDownload setter
	 */
	@SuppressWarnings("JavaDoc")
	String[] getAudioCodecsToDownload();

	/**
	 * The current battery threshold. {@link #setBatteryThreshold(float)}
	 * @return batteryThreshold
	 */
	@SuppressWarnings("JavaDoc")
	float getBatteryThreshold();

	/**
     The current cellular quota. {@link #setCellularDataQuota(long)}
	 * @return cellular quota
	 */
	@SuppressWarnings("JavaDoc")
    long getCellularDataQuota();

	/**
     Returns the start value for the cellular data quota.
	 <br><br>See {@link #setCellularDataQuota(long)} for more information.
	 @return The quota start in bytes
	 */
	@SuppressWarnings("unused")
	long getCellularDataQuotaStart();

	/**
	* The current destinationPath.
	 * @return the current destination
	 */
	@SuppressWarnings("JavaDoc")
	String getDestinationPath();

	/**
	* Get the currently set global header
	 * @return Headers
	 */
	@SuppressWarnings("unused")
	Bundle getGlobalRequestHeaders();

	/**
	* Get the current http connection timeout
	 * @return timeout
	 */
	@SuppressWarnings("unused")
	int getHTTPConnectionTimeout();

	/**
	* Get the current socket timeout
	 * @return timeout
	 */
	int getHTTPSocketTimeout();

	/**
	 * The headroom setting. See {@link #setHeadroom(long)}
	 * @return The settings headroom value
	 */
    @SuppressWarnings("JavaDoc")
	long getHeadroom();

	/**
     The cap for number of recent episodes permitted for subscriptions. See {@link #setMaxAssetsForSubscriptions(int)}
	 @return The max permitted items on subscriptions
	 */
	@SuppressWarnings("JavaDoc")
	int getMaxAssetsForSubscriptions();

	/**
     The cap for max bit rate for subscriptions. See {@link #setMaxBitrateForSubscriptions(int)}
	 @return The max permitted item bitrate on subscriptions
	 */
	@SuppressWarnings("JavaDoc")
	int getMaxBitrateForSubscriptions();

	/**
     The max number of downloads. See {@link #setMaxDownloadConnections(int)}
	 @return The max number of downloads
	 */
	@SuppressWarnings("JavaDoc")
	int getMaxDownloadConnections();

	/**
     The max storage. See {@link #setMaxStorageAllowed(long)}
	 @return The max storage
	 */
	@SuppressWarnings("JavaDoc")
	long getMaxStorageAllowed();

	/**
     The current setting for progress updates per segment. See {@link #setProgressUpdatesPerSegment(int)}
	 @return The value for progress updates per segment
	 */
	@SuppressWarnings("JavaDoc")
	int getProgressUpdatesPerSegment();

	/**
     The current setting for progress updates by time (ms)
	 @return The value for progress updates by time
	 */
	@SuppressWarnings("JavaDoc")
	long getProgressUpdateByTime();

	/**
     The current flag for the remove notification on pause setting. See {@link #setRemoveNotificationOnPause(boolean)}
	 @return The flag for the remove notification on pause setting
	 */
	@SuppressWarnings("JavaDoc")
	boolean getRemoveNotificationOnPause();

	/**
	 *
	 * @return The current setting for percent progress update. See {@link #setProgressUpdateByPercent(int)}
	 */
	int getProgressUpdateByPercent();

	/**
	 * @return The current setting for the failure HTTP code on a segment download. See {@link #setSegmentErrorHttpCode(int)}
	 */
	int getSegmentErrorHttpCode();

	/**
	 Set the HTTP Status code that is returned to a client when a segment fails to download
	 @param code - the HTTP status code
	 @return the updated Settings object
	 */
	@SuppressWarnings("UnusedReturnValue")
	ISettings setSegmentErrorHttpCode(int code);

	/**
	 Saves the settings.
	 @return the modified settings
	 */
	ISettings save();

	/**
	 * Sets whether permission should always be requested.
	 *
	 * @param always whether to always request permission
	 * @return self
	 */
	@SuppressWarnings("SameParameterValue")
	ISettings setAlwaysRequestPermission(boolean always);

	/**
	 *
	 * @return whether permission is always requested
	 */
	@SuppressWarnings("unused")
	boolean alwaysRequestPermission();
}
