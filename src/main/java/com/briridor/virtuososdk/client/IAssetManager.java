package com.briridor.virtuososdk.client;

import android.support.annotation.Nullable;

import com.briridor.virtuososdk.client.ads.IVirtuosoAdManager;

import java.net.URL;
import java.util.List;

/**
 * Entry point for creating, finding and removing assets. createFileAsset is for files downloaded
 * without parsing. The create*SegmentedAsset methods parse an HLS, HSS or MPD manifest for segment
 * information.
 */
public interface IAssetManager extends IAssetProvider {

	/**
	 * Creates a new asset within the SDK based on the URL to a file that can be downloaded without any parsing by the SDK
	 * @param filename An identifier that can be used to refer to this asset by the client
	 * @param destination The destination path to which to download the file
	 * @param uri The URI of the video to download
	 * @param metaData Optional meta data
	 * @return IFile Class representing the request for download of simple file asset
	 */
	IFile createFileAsset(String filename, String destination, String uri, String metaData);

	/**
	 * Creates a new asset within the SDK based on the URL to a file that should be parsed by the SDK for
	 * segment information.
	 * @param assetUrl URL from which to obtain the m3u manifest file
	 * @param feedMaxBitRate Used to choose an appropriate stream if this is a master manifest
	 * @param assetId Virtuoso requires an asset Id, but this can be empty or null
	 * @param metaData Virtuoso requires some meta data as a string, but this can be empty or null
	 * @param canAutoDelete If the asset is expired should it be automatically deleted?
	 * @param downloadInSequence Whether ads should be played in the order returned
	 * @param observer Permission Observer which gets a callback to inform the client whether permission was granted or not when the asset is queued
	 * @return the new asset
	 */
	ISegmentedAsset createHLSSegmentedAsset(
					URL assetUrl,
					int feedMaxBitRate,
					String assetId,
					String metaData,
					boolean canAutoDelete,
					boolean downloadInSequence,
					@Nullable IQueue.IQueuedAssetPermissionObserver observer);

	/**
	 * Creates a new asset within the SDK based on the URL to a file that should be parsed by the SDK for
	 * segment information.
	 * @param callback Observer informed when the asset has been created from the parsed manifest
	 * @param assetUrl URL from which to obtain the m3u manifest file
	 * @param feedMaxBitRate Used to choose an appropriate stream if this is a master manifest
	 * @param assetId Virtuoso requires an asset Id, but this can be empty or null
	 * @param metaData Virtuoso requires some meta data as a string, but this can be empty or null
	 * @param canAutoDelete If the asset is expired should it be automatically deleted?
	 * @param downloadInSequence Whether ads should be played in the order returned
	 * @param permissionCallback Permission Observer which gets a callback to inform the client whether permission was granted or not when the asset is queued
	 */
	void createHLSSegmentedAssetAsync(
					ISegmentedAssetFromParserObserver callback,
					URL assetUrl,
					int feedMaxBitRate,
					String assetId,
					String metaData,
					boolean canAutoDelete,
					boolean downloadInSequence,
					@Nullable IQueue.IQueuedAssetPermissionObserver permissionCallback);

	/**
	 * Creates a new asset within the SDK based on the URL to a file that should be parsed by the SDK for
	 * segment information.
	 * @param assetUrl URL from which to obtain the Manifest xml file
	 * @param bitrate Used to choose an appropriate stream if this is a client manifest
	 * @param protocolVersion The HSS protocol version
	 * @param assetId Virtuoso requires an asset Id, but this can be empty or null
	 * @param metaData Virtuoso requires some meta data as a string, but this can be empty or null
	 * @param canAutoDelete If the asset is expired should it be automatically deleted?
	 * @param observer Permission Observer which gets a callback to inform the client whether permission was granted or not when the asset is queued
	 * @return the new asset
	 */
	ISegmentedAsset createHSSSegmentedAsset(
					URL assetUrl,
					int bitrate,
					int protocolVersion,
					String assetId,
					String metaData,
					boolean canAutoDelete,
					@Nullable IQueue.IQueuedAssetPermissionObserver observer
	);

	/**
	 * Creates a new asset within the SDK based on the URL to a file that should be parsed by the SDK for
	 * segment information.
	 * @param callback Observer informed when the asset has been created from the parsed manifest
	 * @param assetUrl URL from which to obtain the Manifest xml file
	 * @param bitrate Used to choose an appropriate stream if this is a client manifest
	 * @param protocolVersion The HSS protocol version
	 * @param assetId Virtuoso requires an asset Id, but this can be empty or null
	 * @param metaData Virtuoso requires some meta data as a string, but this can be empty or null
	 * @param canAutoDelete If the asset is expired should it be automatically deleted?
	 * @param permissionCallback Permission Observer which gets a callback to inform the client whether permission was granted or not when the asset is queued
	 */
	void createHSSSegmentedAssetAsync(
					ISegmentedAssetFromParserObserver callback,
					URL assetUrl,
					int bitrate,
					int protocolVersion,
					String assetId,
					String metaData,
					boolean canAutoDelete,
					@Nullable IQueue.IQueuedAssetPermissionObserver permissionCallback);

	/**
	 * Creates a new asset within the SDK based on the URL to a file that should be parsed by the SDK for
	 * segment information.
	 * @param assetUrl URL from which to obtain the Manifest xml file
	 * @param bitrate Used to choose an appropriate stream
	 * @param protocolVersion The MPD protocol version
	 * @param assetId Virtuoso requires an asset Id, but this can be empty or null
	 * @param metaData Virtuoso requires some meta data as a string, but this can be empty or null
	 * @param canAutoDelete If the asset is expired should it be automatically deleted?
	 * @param observer Permission Observer which gets a callback to inform the client whether permission was granted or not when the asset is queued
	 * @return the new asset
	 */
	ISegmentedAsset createMPDSegmentedAsset(
					URL assetUrl,
					int bitrate,
					int protocolVersion,
					String assetId,
					String metaData,
					boolean canAutoDelete,
					@Nullable IQueue.IQueuedAssetPermissionObserver observer);

	/**
	 * Creates a new asset within the SDK based on the URL to a file that should be parsed by the SDK for
	 * segment information.
	 * @param observer Observer informed when the asset has been created from the parsed manifest
	 * @param assetUrl URL from which to obtain the Manifest xml file
	 * @param bitrate Used to choose an appropriate stream
	 * @param protocolVersion The MPD protocol version
	 * @param assetId Virtuoso requires an asset Id, but this can be empty or null
	 * @param metaData Virtuoso requires some meta data as a string, but this can be empty or null
	 * @param canAutoDelete If the asset is expired should it be automatically deleted?
	 * @param permissionObserver Permission Observer which gets a callback to inform the client whether permission was granted or not when the asset is queued
	 */
	void createMPDSegmentedAssetAsync(
					ISegmentedAssetFromParserObserver observer,
					URL assetUrl,
					int bitrate,
					int protocolVersion,
					String assetId,
					String metaData,
					boolean canAutoDelete,
					@Nullable IQueue.IQueuedAssetPermissionObserver permissionObserver);

	/**
	 * Creates a new asset within the SDK based on the details supplied.
	 * @param destination The destination of the asset
	 * @param filename An identifier that can be used to refer to this asset by the client
	 * @return The new asset
	 */
	ISegmentedAsset createSegmentedAsset(String destination, String filename);

	/**
	 * Deletes the specified asset.
	 * @param assetId The id of the asset to delete
	 */
	void delete(int assetId);
	
	/**
	 * Deletes the specified asset.
	 * @param asset the asset to delete.
	 */
	void delete(IAsset asset);

	/**
	 Deletes all assets from the engine.
	 */
	void deleteAll();

	/**
	 Expires the asset immediately.
	 @param assetId The id of the asset to expire
	 */
	void expire(int assetId);
	
	/**
    Expires the asset immediately.
	@param asset the asset to expire.
	*/
	void expire(IAsset asset);

	/**
	 * Get an asset by Id
	 * @param assetid The id of the asset to get
	 * @return the Identifier for this asset
	 */
	IIdentifier get(int assetid);

	/**
	 * Get an asset by UUID
     * @param uuid The uuid of the asset to get
     * @return The identifier for this asset
	 */
	IIdentifier get (String uuid);

	/**
	 * Ad Support
	 * @return The manager
	 */
	IVirtuosoAdManager getAdManager();

	/**
	 * Find identifiers by the clients assetId property
	 * @param clientId The Client id of the asset to get
	 * @return the identifiers with that asset id
	 */
	List<IIdentifier> getByAssetId(String clientId);

	/**
	* Get access to downloaded assets
	* @return IAssetProvider sub class for accessing downloaded items
	*/
	IAssetProvider getDownloaded();

	/**
     Returns an IQueue object that represents the downloading queue that the engine is currently processing.
	 <br><br>The queue is a list of assets that are being (or have yet to be) downloaded.
	 @return The IQueue interface for the currently executing queue.
	 */
	IQueue getQueue();

	/**
     Get access to deferred assets
	 @return The IAssetProvider sub class for accessing deferred assets.
	 */
	IAssetProvider getDeferred();

	/**
     Get access to expired assets
	 @return The IAssetProvider sub class for accessing expired assets.
	 */
	IAssetProvider getExpired();

	/**
	 * A hook for an app that plays things offline to update Virtuoso when an asset played successfully
	 * @param assetId The id of the asset to update
	 */
	@SuppressWarnings("WeakerAccess")
	void recordOfflinePlay(int assetId);
	
	/**
	 * A hook for an app that plays things offline to update Virtuoso when an asset played successfully
	 * @param asset the asset to update.
	 */
	@SuppressWarnings("WeakerAccess")
	void recordOfflinePlay(IAsset asset);

	/**
	 * Update the asset information in Virtuoso.
	 * @param asset The asset to be updated.
	 * @return success.
	 */
	boolean update(IAsset asset);

}
