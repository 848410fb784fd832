package com.briridor.virtuososdk.client;

import android.os.Bundle;

/**
 * Asset record exposed to clients. All times are milliseconds since the epoch. getCompletionTime
 * stays 0 until the download finishes.
 */
public interface IAsset extends IIdentifier {

	/**
	 * The ad service type supported by the asset.
	 * @return integer indicating the ad service type.
	 */
	int adSupport();

	/**
	* Property representing the number of times this asset can be downloaded by a particular device.
	* @return an integer representing remaining download count
	*/
	int getAssetDownloadLimit();

	/**
	 * Clients may manage their assets as they wish. To simplify this, a client defined asset ID can be associated with the asset using this property.
	 * @return The client-defined identifier property.
	 */
	String getAssetId();

	/**
	 * The original URL of the asset
	 * @return The assets original url
	 */
	String getAssetURL();

	/**
	 * The time at which the asset was completely downloaded,
	 * 0 if the download has not been completed
	 * @return The time the asset downloaded in milliseconds since epoch
	 */
	long getCompletionTime();

	/**
	 * The content length of the asset.
	 * @return the content length
	 */
	double getContentLength();

	/**
	* The current number of bytes downloaded
	* @return the current size of the asset in bytes
	*/
	double getCurrentSize();

	/**
	 * Virtuoso supports the ability to specify custom HTTP headers for asset download connections.
	 * @return A Bundle containing any custom headers that should be specified as asset download HTTP request headers for the asset.
	 */
	Bundle getCustomHeaders();

	/**
	 * Gets the download status.
	 * @return an integer representing the asset's coded download status
	 */
	int getDownloadStatus();

	/**
	 * The time at which the asset expires
	 * @return The time at which the assets expires in milliseconds since epoch
	 */
	long getEad();

	/**
	 * The time at which the asset was first played
	 * @return The time at which the asset was first played in milliseconds since epoch
	 */
	long getEap();

	/**
	 * The end of the viewing window of this asset.
	 * @return  The time at which the end window expires in milliseconds since the epoch
	 */
	long getEndWindow();

	/**
	 * This property will tell a client how many times this asset has been retried.
	 * @return An integer representing the number of recoverable errors that have been considered for recovery on the asset.
	 */
	long getErrorCount();

	/**
	 * The expected size of the asset.
	 * @return the expected size
	 */
	double getExpectedSize();

	/**
	* The time in milliseconds at which the asset was first played.
	* @return The time at which the asset was first played.
	*/
	long getFirstPlayTime();

	/**
	* The fraction of the asset that is already downloaded (currentSize / expectedSize).
	* @return The fraction of asset that is downloaded as a value between 0 and 1.0
	*/
	double getFractionComplete();

	/**
	 * The last permission check processed for this asset.
	 *
	 * @return IAssetPermission representing the last permission check
	 */
	IAssetPermission getLastPermissionResponse();

	/**
	* The last HTTP response recorded for this asset.
	* @return int representing the last HTTP status response for the asset.
	*/
	int getLastStatusCode();

	/**
	 Clients may wish to associate a specific string representation with this asset that can be used for meta data for their own purposes.
	 @return The meta data property.
	 */
	String getMetadata();

	/**
	* The time in milliseconds when the asset begins its viewing window. The property represents the number of milliseconds since January 1, 1970.
	* @return The time at which the asset begins its viewing window in milliseconds since epoch.
	*/
	long getStartWindow();

	/**
	* Sets the number of times this asset can be downloaded by a particular device and any copies of it.
	* See {@link #getAssetDownloadLimit()}.
	* @param newValue an integer representing the local cap on asset downloads for the specific asset
	*/
	void setAssetDownloadLimit(int newValue);

	/**
	Updates the asset URL.
	@param url The new asset URL.
	*/
	void setAssetUrl(String url);

	/**
	 * 	Sets the flag indicating that ads should (or should not) be client side
	 	@param enabled The flag - true indicates that the ads should be client side, false that they should not.
	 */
	@SuppressWarnings("unused")
	void setClientSideAdSupport(boolean enabled);

	/**
     Clients can set custom HTTP request headers that their asset download requests should include.
	 @param headers A Bundle containing a custom set of headers
	 */
	void setCustomHeaders(Bundle headers);

	/**
	Update the time that this asset expires.
	 * @param newValue A Value representing the expiration time of the asset in milliseconds since epoch
	 */
	void setEad(long newValue);

	/**
     Updates the time that this asset can first be played.
	 * @param newValue A Value representing the earliest play time of the asset in milliseconds since epoch
	 */
	void setEap(long newValue);

	/**
     Sets the time in milliseconds at which the viewing window of the asset ends.
	 * @param newValue A value representing the end of the viewing window
	 */
	void setEndWindow(long newValue);

	/**
	 * Optional, can be used by client if wished to indicate something about the asset.
	 * @param value The meta data string
	 */
	void setMetadata(String value);

	/**
	 * Updates the time at which this asset is first made available.
	 * @param value A value representing the time at which the asset begins its viewing window in milliseconds since epoch
	 */
	void setStartWindow(long value);

}
