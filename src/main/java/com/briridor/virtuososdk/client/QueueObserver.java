package com.briridor.virtuososdk.client;

/**
 * This class implements IQueueObserver with empty methods.
 * An application can extend from this class and simply override the methods they are interested in.
 * 
 * NOTE: this class does not extend from Android Observer, so you don't need to 'call through' when
 * overriding the methods
 */
public class QueueObserver implements Observers.IQueueObserver {

	@Override
	public void engineStartedDownloadingAsset(IIdentifier aAsset) {
		// no-op
	}

	/**
	 * Every callback here is empty, so a subclass can override only some of them and calling super
	 * does nothing.
	 */
	@Override
	public void enginePerformedProgressUpdateDuringDownload( IIdentifier aAsset) {
		// no-op
	}

	@Override
	public void engineCompletedDownloadingAsset(IIdentifier aAsset) {
		// no-op
	}

	@Override
	public void engineEncounteredErrorDownloadingAsset(IIdentifier aAsset) {
		// no-op
	}

	@Override
	public void engineCompletedDownloadingSegment(IIdentifier aAsset) {
		// no-op
	}

	@Override
	public void engineUpdatedQueue() {
		// no-op
	}

	/**
	 * Receives the client asset id as a String, not an IIdentifier like the other callbacks.
	 */
	@Override
	public void engineEncounteredErrorParsingAsset(String assetId) {
		// no-op
	}
}
