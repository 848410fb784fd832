package com.briridor.virtuososdk.client;

import android.support.annotation.Nullable;

/**
 * The download queue. add appends an asset; addAt inserts it at the given index. move takes either
 * a source index or the asset itself.
 */
public interface IQueue extends IAssetProvider {

    /**
     * Permission observer to return permissions from server when queueing an item.
     */
    interface IQueuedAssetPermissionObserver {
        /**
         * @param finished - false if this was not queued
         * @param success - was the request successful? If this is false, the permission should not be considered valid
         * @param item - the item that was queued
         * @param http_status - the http status code service response
         */
        void onQueuedWithAssetPermission(boolean finished, boolean success, IAsset item, int http_status);
    }

	/**
	 * Add an asset to the queue
	 * @param asset The Asset to add
	 */
	void add(IAsset asset);

	/**
	 * Add an asset to the queue while checking permissions with the server.
	 * @param asset - The Asset to add
	 * @param callback - called when a permission response is received.
	 */
	@SuppressWarnings("unused")
	void add(IAsset asset, @Nullable IQueuedAssetPermissionObserver callback);

	/**
	 * Add an asset to the specified index
	 * @param asset The Asset to add
	 * @param index The position at which to add it
	 */
	void addAt(IAsset asset, int index);

	/**
	 * Add an asset to the specified index while checking permissions with the server.
	 * @param asset - The Asset to add
	 * @param index - The position at which to add it
	 * @param callback - called when a permission response is received.
	 */
	@SuppressWarnings({"unused", "SameParameterValue"})
	void addAt(IAsset asset, int index, @Nullable IQueuedAssetPermissionObserver callback);

	/**
	 * Reset an assets recoverable error status
	 * @param assetId The id of the asset to reset
	 * @return true if the errors were reset
	 */
	boolean resetErrors(int assetId);

	/**
     Move an asset within the queue
     @param fromIndex The index of the asset to move
     @param toIndex The index to move the asset to
	 */
	void move(int fromIndex, int toIndex);

	/**
     Move an asset within the queue
     @param assetId The asset to move
     @param toIndex The index to move the asset to
	 */
	@SuppressWarnings("unused")
	void move(IAsset assetId, int toIndex);
	
	/**
	 * Removes all assets from the queue
	 */
	@SuppressWarnings("unused")
	void flush();

	/**
	 * @return the size of the queue
	 */
	@SuppressWarnings("unused")
	int size();
}
