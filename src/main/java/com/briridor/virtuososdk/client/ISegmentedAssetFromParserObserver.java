package com.briridor.virtuososdk.client;

/**
 * Told how the parsing of a manifest into a segmented asset goes.
 */
public interface ISegmentedAssetFromParserObserver {

	/**
	 * Called before the parsed asset is queued.
	 */
	void willAddToQueue(ISegmentedAsset aSegmentedAsset);

	/**
	 * Called when parsing has finished, with an error code (0 for none) and whether the asset was
	 * queued.
	 */
	void complete(ISegmentedAsset aSegmentedAsset, int aError, boolean aAddedToQueue);

	/**
	 * Called for each parsed segment.
	 *
	 * @return the URL to download the segment from
	 */
	String didParseSegment(ISegment aSegment);
}
