package com.briridor.virtuososdk.interfaces.toolkit;

/**
 * The base of segmented assets (type 4), whose size is confirmed once every segment is in.
 */
abstract class SegmentedFileBase extends VirtuosoAsset {

	/** The size confirmed when the download completed, or -1. */
	protected double validatedFinalSize = -1;

	protected SegmentedFileBase(int type, int contentType) {
		super(type, contentType);
	}

	SegmentedFileBase() {
		super(4, 4);
	}
}
