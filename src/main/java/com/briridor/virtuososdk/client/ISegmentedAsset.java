package com.briridor.virtuososdk.client;

import android.content.Context;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * An asset downloaded as segments (HLS, Smooth Streaming, DASH).
 */
public interface ISegmentedAsset extends IAsset {

	/**
	 * @return the local proxy URL that plays the downloaded asset, or null if it may not be played
	 */
	URL getPlaylist() throws MalformedURLException;

	String getLocalBaseDir();

	int getTotalSegments();

	int getTotalSegmentsComplete();

	int getSegmentErrorCount();

	long getTargetDuration();

	long getDuration();

	long getBitRate();

	long getAudioBitRate();

	/**
	 * @return the kind of segmented asset, for example 6 for HLS video
	 */
	int segmentedFileType();

	boolean isContentProtected();

	String contentProtectionUuid();

	boolean contentProtectionTypeIsSupported();

	boolean hasLicenses(Context context);

	int addSegments(Context context, List<String> aFragmentUrls);

	int addSegments(List<String> aFragmentUrls);

	List<ISegment> getSegments();

	List<ISegment> getSegments(Context context);

	void updateSegment(Context context, ISegment segment);
}
