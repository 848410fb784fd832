package com.briridor.virtuososdk.client;

/**
 * One downloadable part of a segmented asset.
 */
public interface ISegment {

	int getId();

	int getType();

	String getRemotePath();

	String getFilePath();

	String getParentUuid();

	boolean isEncryptionSegment();

	int getDownloadStatus();

	double getExpectedSize();

	double getCurrentSize();

	boolean isPending();
}
