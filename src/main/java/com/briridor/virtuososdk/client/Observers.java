package com.briridor.virtuososdk.client;

/**
 * Namespace for the observer interfaces. All of them extend the empty IObserver, so Virtuoso's
 * single addObserver and removeObserver pair accepts every kind and passes it on to the content
 * box.
 */
public final class Observers {

	/**
	 * The class only holds nested interfaces; the private constructor prevents instances.
	 */
	private Observers(){
		// do not instantiate
	}

	/**
	 * IObserver, the base observable for the Virtuoso SDK. IObservers are manipulated using
	 * Virtuoso::addObserver() and removeObserver().
	 */
	public interface IObserver {
	}

	/**
     Observer for the engine. Clients can register for engine events using Virtuoso::addObserver
     @see Observers.IObserver
	 */
	public interface IEngineObserver extends IObserver {

		/**
         Called when an engine changes status
		 @param status The new status flags
		 */
		void engineStatusChanged(int status);

		/**
         Called when a setting changes.
		 @param settingFlags Integer flags representing the setting changes
		 */
		void settingChanged(int settingFlags);


		/**
         Called when a setting is not able to be changed.
		 @param settingFlags Integer flags representing the setting changes
		 */
		void settingsError(int settingFlags);

		/**
         Called when a backplane setting changes.
		 @param settingFlags - the settings that changed
		 */
		void backplaneSettingChanged(int settingFlags);

	    /**
         Called when an asset is deleted.
		 @param aUuid The uuid of the deleted asset
		 @param aAssetId The client's assetId (can be null)
		 */
		void assetDeleted(String aUuid, String aAssetId);

		/**
         Called when an asset is expired.
		 @param aItem The Virtuoso asset (or identifier for asset).
		 */
		void assetExpired(IIdentifier aItem);

		/**
		 Called when the license retrieval for an asset is completed.
		 @param aAsset The Virtuoso asset (or identifier for asset).
		 @param success Success flag
		 */
		@SuppressWarnings("JavaDoc")
		void assetLicenseRetrieved(IIdentifier aAsset, boolean success);

		/**
		 Indicates that the engine could not be started.
		 @param description The reason the engine did not start.
		 */
		@SuppressWarnings("JavaDoc")
		void engineDidNotStart(String description);
	}

	/**
     Observer for queue and download events.
	 */
	public interface IQueueObserver extends IObserver {

		/**
         Called when the VirtuosoClient starts downloading an asset.
		 @param aAsset The virtuoso asset (or identifier for asset).
		 */
		void engineStartedDownloadingAsset(IIdentifier aAsset);

		/**
         Called when the VirtuosoClient completes downloading a segment.
		 @param aAsset The current downloaded asset
		 */
		void engineCompletedDownloadingSegment(IIdentifier aAsset);

		/**
         Called by the VirtuosoClient at update intervals whilst downloading an asset.
		 @param aAsset The virtuoso asset (or identifier for asset).
		 */
		void enginePerformedProgressUpdateDuringDownload(IIdentifier aAsset);

		/**
         Called by the VirtuosoClient when it has successfully processed the asset.
		 @param aAsset The virtuoso asset (or identifier for asset).
		 */
		void engineCompletedDownloadingAsset(IIdentifier aAsset);

		/**
         Called by the VirtuosoClient when it has updated the queue.
		 */
		void engineUpdatedQueue();

		/**
         Called by the VirtuosoClient when it experiences an error processing the asset.
		 @param aAsset The virtuoso asset (or identifier for asset).
		 */
		void engineEncounteredErrorDownloadingAsset(IIdentifier aAsset);

		/**
         Called by the VirtuosoClient when it experiences an error parsing the asset at time of queueing.
		 @param mAssetId The client defined asset id (or identifier)
		 */
		void engineEncounteredErrorParsingAsset(String mAssetId);
	}

	/**
	 * IBackplaneObserver, the result of a backplane request
	 */
	@SuppressWarnings("unused")
	public interface IBackplaneObserver extends IObserver {

		/**
		 * @param result the result code
		 * @param requestType the request type
		 */
		void requestComplete(int result, int requestType);
	}

	/**
	 * ISubscriptionObserver, the result of subscribe/unsubscribe & subscriptions query
	 */
	@SuppressWarnings("unused")
	public interface ISubscriptionObserver extends IObserver {

		/**
		 * Subscriptions request completed
		 * @param result result code
		 * @param feedUuids - list of feed Ids currently subscribed to
		 */
		void onSubscriptions(int result, String[] feedUuids);

		/**
		 * Subscription operation completed.
		 * @param result result code
		 * @param feedUuid - feed to subscribe to
		 */
		void onSubscribe(int result, String feedUuid);

		/**
		 * Unsubscribe operation completed.
		 * @param result result code
		 * @param feedUuid feed to unsubscribe from
		 */
		void onUnsubscribe(int result, String feedUuid);
	}
}
