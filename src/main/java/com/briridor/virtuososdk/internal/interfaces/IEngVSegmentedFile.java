package com.briridor.virtuososdk.internal.interfaces;

import android.content.ContentResolver;
import android.content.Context;

import com.briridor.virtuososdk.client.ISegment;
import com.briridor.virtuososdk.client.ISegmentedAsset;
import com.briridor.virtuososdk.internal.interfaces.hss.IHssManifest;
import com.briridor.virtuososdk.internal.interfaces.m3u8.IHlsManifest;

import java.util.List;
import java.util.Set;

/**
 * @exclude
 */
public interface IEngVSegmentedFile extends ISegmentedAsset, IEngVAsset {

    /**
	 * Adds a segment to this file.
	 * @param segment 	to add.
	 * @param context 	to use when performing update.
     * @return true if successful, false on fail.
	 */
	boolean addSegmentToFile(IEngVirtuosoFileSegment segment, Context context);
	
	/**
	 * Creates segments for a manifest that has been parsed
	 * @param   parser              to use
	 * @param 	type			    The segment type
     * @param   localDir            base directory for storage on manifest
	 */
	void populate(IHlsManifest parser, int type, String localDir);

    /**
     * Creates segments for a manifest that has been parsed and checks to see which segments need to be downloaded
     * @param   context             to use
     * @param   parser              to use when populating.
     */
    void populateUpdate(Context context, IHlsManifest parser);

    /**
     * Removes the segments matching the selection.
     * @param context to use
     * @param selection of the segments
     * @param selectionArgs for the selection
     */
    void removeSegments(Context context, String selection, String[] selectionArgs);
	
	/**
	 * Creates segments for a manifest that has been parsed
	 * @param parser	to use when populating.
     * @param width
     * @param height
     * @param codecs
	 */
	void populate(IHssManifest parser, int width, int height, String codecs);
	
	/**
	 * Gets all segments according to the current selection
	 */
	List<ISegment> getSegments(Context context, String selection, String[] selectionArgs);

	/**
	 * Counts the segments matching the same selection and arguments that getSegments accepts, with
	 * the arguments filling the selection's placeholders in order.
	 */
	int getSegmentCount(Context context, String selection, String[] selectionArgs);

	/**
	 * Filters on a single segment type, with sortOrder applied as the ordering clause of the
	 * query.
	 */
	List<ISegment> getSegmentsForTypes(Context context, int type, String sortOrder);

	/**
	 * Overload that takes the types as one String instead of a single int, with the same sortOrder
	 * handling.
	 */
	List<ISegment> getSegmentsForTypes(Context context, String types, String sortOrder);
	
	/**
	 * Gets all segments
	 */
	List<ISegment> getAllSegments(Context context);

	/**
	 * @param context to use.
	 * @param segment to update
	 * @return if update data is succesful.
	 */
	boolean downloaderUpdateSegment(Context context, IEngVirtuosoFileSegment segment);

	/**
	 * @return the codecs
	 */
	String codecs();

	/**
	 * Set completed count
	 * @param val
	 */
	void setCompletedCount(int val);

	/**
	 * @return the completedCount
	 */
	int getCompletedCount(Context context);

    /**
     * @return the width
     */
    int getWidth();

    /**
     * @return the height
     */
    int getHeight();

	/**
	 * Removes segments from the segments table.
	 * @param resolver to use when running delete query.
	 */
	void removeSegments(ContentResolver resolver);

	/**
	 * Returns the segments that have not completed download
	 * @param context the {@link Context} to use for this operation
	 * @return the list of pending segments.
	 */
	List<IEngVirtuosoFileSegment> pendingFragments(Context context);

	/**
	 * @return the playlistType
	 */
	String playlistType();

	/**
	 * @return The HLS version that this file uses.
	 */
	String version();

    String getPlaybackManifest();

    /**
     * Regenerates the output file path of this manifest from a url.
     * @param resolver to use
     * @param url for input
     * @param context to use
     */
    public void regenerateFilePath(ContentResolver resolver, String url, Context context);

    /**
     * Sets the validated final size.
     * @param size final content size to set.
     */
    void setValidatedFinalSize(double size);

    /**
     * Fetches the licenses.
     * @param mSQLContext to use.
     * @return true if successful.
     */
    boolean fetchLicenses(Context mSQLContext);

    /**
     * @return the videoCompletedCount
     */
    int getVideoCompletedCount();

    /**
     * @param videoCompletedCount the videoCompletedCount to set
     */
    void setVideoCompletedCount(int videoCompletedCount);

    /**
     * Finds the next fragment to download.
     * @param context to use.
     * @return the next segment to download.
     */
    IEngVirtuosoFileSegment getNextDownloadSegment(Context context);

    /**
     * Finds the next fragment to download.
     * @param context to use.
     * @param existingSegments a set of segment ids to exclude
     * @return the next segment to download.
     */
    IEngVirtuosoFileSegment getNextDownloadSegment(Context context, Set<Integer> existingSegments);

    /**
     * True when the associated encryption files are to be downloaded along with the content.
     */
    boolean downloadEncryptionKeys();

    /**
     * Builds the download segments from an HLS manifest and returns them, whereas populate returns
     * nothing.
     */
    List<ISegment> createDownloadSegmentsForManifest(IHlsManifest lManifest, int haveType, String maxQualityStream);

    /**
     * Should be called when the download has finished with the provider
     */
    void finalizeDownloadSegmentProvider();

    /**
     * Should be called when the the provider is first intended to be used.
     */
    void initDownloadSegmentProvider();

    /**
     * Increments the segment error count
     * @return the new segment error count
     */
    int incrementAndGetSegmentErrorCount();

    /**
     * Reset segment error count
     */
    void resetSegmentErrorCount();

    /**
     * Set the local base dir for this file
     */
    void setLocalBaseDir(String localBaseDir);

    /**
     * Refreshes the licenses.
     * @param mSQLContext to use.
     * @return true if successful.
     */
    boolean refreshLicenses(Context mSQLContext);
}
