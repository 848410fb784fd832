/*
 * Manages a segmented download asset built from an HLS, HSS or DASH manifest. Its segments are
 * rows in a content provider, tied to the asset by parentUuid. The populate methods turn a parsed
 * manifest into SegmentDescriptor lists, bulk-insert them through addSegmentDescriptors, and save
 * the asset row with updateAssetRecord. The downloader calls initDownloadSegmentProvider, then
 * getNextDownloadSegment repeatedly, then finalizeDownloadSegmentProvider. DownloadSegment objects
 * share the parent's SegmentedFileState and currentSize, so their progress adds up into the
 * asset's totals. DRM licenses are kept as type 7 segment rows, and they are fetched synchronously
 * with KeyFetcher, each fetch blocking on its own latch.
 */
package com.briridor.virtuososdk.interfaces.toolkit;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;

import com.briridor.dash.mpd.SegmentUrl;
import com.briridor.dash.mpd.VirtuosoAdaptationSet;
import com.briridor.dash.mpd.VirtuosoInitialization;
import com.briridor.dash.mpd.VirtuosoMediaPresentationDescription;
import com.briridor.dash.mpd.VirtuosoPeriod;
import com.briridor.dash.mpd.VirtuosoRepresentation;
import com.briridor.exoplayer.com.google.android.exoplayer.extractor.mp4.FragmentedMp4Extractor;
import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.client.IAssetPermission;
import com.briridor.virtuososdk.client.ISegment;
import com.briridor.virtuososdk.client.drm.IDrmInitData;
import com.briridor.virtuososdk.client.drm.ILicenseManager;
import com.briridor.virtuososdk.client.drm.LicenseManager;
import com.briridor.virtuososdk.client.drm.UUIDS;
import com.briridor.virtuososdk.client.drm.UnsupportedDrmException;
import com.briridor.virtuososdk.database.impl.provider.File;
import com.briridor.virtuososdk.database.impl.provider.FileSegment;
import com.briridor.virtuososdk.database.impl.provider.RootManifest;
import com.briridor.virtuososdk.download.DownloadSpec;
import com.briridor.virtuososdk.drm.DrmRefreshWorker;
import com.briridor.virtuososdk.drm.KeyFetcher;
import com.briridor.virtuososdk.hlsm3u8.impl.Element;
import com.briridor.virtuososdk.hlsm3u8.impl.EncryptionInfo;
import com.briridor.virtuososdk.hssmanifest.impl.Chunk;
import com.briridor.virtuososdk.hssmanifest.impl.Manifest;
import com.briridor.virtuososdk.hssmanifest.impl.Protection;
import com.briridor.virtuososdk.hssmanifest.impl.QualityLevel;
import com.briridor.virtuososdk.hssmanifest.impl.StreamIndex;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;
import com.briridor.virtuososdk.internal.interfaces.IEngVirtuosoFileSegment;
import com.briridor.virtuososdk.internal.interfaces.hss.IHssManifest;
import com.briridor.virtuososdk.internal.interfaces.m3u8.IHlsManifest;
import com.briridor.virtuososdk.manager.PermissionManager;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Segment counts live in state and are saved through getContentValues. They are recounted from the
 * database only in removeSegments(Context, ...), so any path that inserts rows has to add to the
 * counters itself and then call updateAssetRecord to persist them.
 */
class VirtuosoSegmentedFile extends SegmentedFileBase implements IEngVSegmentedFile {

	/**
	 * Counters shared between the asset and its segments. Each DownloadSegment keeps a reference
	 * to the same instance (parent.state), so completion and progress reported by a segment land
	 * here directly. totalSegments and videoSegments are plain ints and are changed only by
	 * methods of the outer class. The atomics are also updated from segment objects. cachedWeight
	 * and cachedPercent memoize 1/totalSegments and one hundredth of it, and a value of zero means
	 * the value has not been computed yet.
	 */
	public static final class SegmentedFileState {
		int totalSegments = 0;
		int videoSegments = 0;
		AtomicInteger completedSegments = new AtomicInteger(0);
		AtomicInteger completedVideoSegments = new AtomicInteger(0);
		/**
		 * Running sum of every segment's contribution to overall progress, as a fraction of the
		 * whole asset. It is stored as the raw bits of a double, both in the
		 * activePercentOfDownloads column and in parcels.
		 */
		CommonUtil.AtomicDouble ongoingFraction = new CommonUtil.AtomicDouble();
		AtomicInteger segmentErrors = new AtomicInteger(0);
		/**
		 * Reset to 0 with setAndGet by addSegments(List) and populateDash, so the next call to
		 * segmentWeight recomputes 1/totalSegments for the new total.
		 */
		CommonUtil.AtomicDouble cachedWeight = new CommonUtil.AtomicDouble();
		CommonUtil.AtomicDouble cachedPercent = new CommonUtil.AtomicDouble();
	}
	
	/**
	 * Snapshot of a stored non-raw segment's download results. loadExistingSegments keys these by
	 * url so that populateUpdate can carry them onto the rows it re-inserts.
	 */
	public static final class ExistingSegmentState {
		public double expectedSize;
		public double currentSize;
		public String filePath;
		public int errorType;
		public int statusCode;
		public double contentLength;
		public String mimeType;
	}

	/**
	 * Starts true; the audio/text constructor and loadFromCursor can turn it off. It is stored in
	 * the hlsdownloadEncryptionKeys column.
	 */
	boolean encryptionKeysEnabled = true;
	boolean protectedContent;
	boolean unsupportedProtection;
	/**
	 * Short-circuit flag: while it is true, fetchLicenses and hasLicenses return without reading
	 * the license segments. refreshLicenses clears it before fetching again.
	 */
	boolean hasAllLicenses;
	String protectionUuid;
	String localBaseDir;
	String playlistType;
	String codecs;
	String version;
	/**
	 * Playback manifest text. loadFromCursor replaces a null column with an empty string, because
	 * writeToParcel calls getBytes on this field without a null check.
	 */
	String playbackManifest = "";  
	long bitRate = 0;
	long audioBitRate = 0;
	long targetDuration = 0;
	/**
	 * Whole-seconds duration, -1 until a populate method or loadFromCursor sets it. The HLS path
	 * truncates summed video element durations, HSS divides targetDuration by the timescale, and
	 * DASH divides the chosen duration by 1000.
	 */
	long summedDuration = -1;
	/**
	 * Width and height stay at -1 until setResolution parses a WxH string or loadFromCursor
	 * restores the stored values.
	 */
	int width = -1;
	int height = -1;
	/**
	 * Left open by loadSegmentBatch after it reads a batch. It is closed by closeCursor at the
	 * start of the next batch or in finalizeDownloadSegmentProvider.
	 */
	Cursor segmentCursor = null;
	/**
	 * Id of the last segment handed out by getNextDownloadSegment. The next batch query asks only
	 * for _id greater than this value, so segments are served in ascending id order and each id is
	 * passed only once per provider run.
	 */
	int lastSegmentId = 0;
	/**
	 * In-memory batch of pending segments, holding at most downloadCacheSize entries. It is null
	 * before initDownloadSegmentProvider and after finalizeDownloadSegmentProvider, although
	 * getNextDownloadSegment creates it again on demand.
	 */
	List<IEngVirtuosoFileSegment> pendingSegments = null;
	/**
	 * Filled once by loadExistingSegments and reused on later calls. It is set back to null if
	 * loading throws, so the next call tries again.
	 */
	HashMap<String, ExistingSegmentState> existingSegments = null;
	/**
	 * Read once when the class loads. It serves both as the LIMIT of each batch query and as the
	 * initial capacity of pendingSegments.
	 */
	private static final int downloadCacheSize = DownloadSpec.Instance().getDownloadCacheSize();

	SegmentedFileState state = new SegmentedFileState();

	/**
	 * The no-arg, factory and Cursor constructors all chain here. The size estimate starts at
	 * zero, validatedFinalSize at -1, and playlistType and version get defaults that the factory
	 * constructors may override.
	 */
	private VirtuosoSegmentedFile(int subContentType) {
		super(4, subContentType);
		expectedSize = 0;
		validatedFinalSize = -1;
		currentSize.set(0);
		playlistType = "VOD";
		version = "3";
	}

	/**
	 * Construct a VirtuosoSegmentedFile from a Parcel.
	 * @param parcel Object used to read a parceled VirtuosoSegmentedFile
	 */
	public VirtuosoSegmentedFile(Parcel parcel) {
		// Does not chain to the private constructor. The field initializers therefore supply the
		// defaults, including a fresh state, and readFromParcel then overwrites them in wire
		// order.
		readFromParcel(parcel);
	}

	@Override
	public String toString() {
		return "VirtuosoSegmentedFile:[ asset: " + assetId + ", curr_size: " + currentSize.longValue() + ", expected_size: " + (long) expectedSize 
				+ ", frags: [ total: " + state.totalSegments + ", complete: " + state.completedSegments.get() + "]" 
				+ ", videofrags: [ total: " + state.videoSegments + ", complete: " + state.completedVideoSegments.get() + "]]";
	}
	
	/**
	 * Sub type 6. segmentedFileType returns it unchanged, and createPlaylistPath passes it to
	 * CommonUtil.createPlaylistFile to build the local playlist.
	 */
	@NonNull
	public static VirtuosoSegmentedFile createHlsFile(String assetId, String metadata, boolean encryptionKeysEnabled, String playlistType, String version) {
		return new VirtuosoSegmentedFile(assetId, metadata, encryptionKeysEnabled, playlistType, version, 6);
	}	
	
	/**
	 * Audio and text files use sub types 7 and 8. Through the three-argument constructor they
	 * never download encryption keys and start at version 2.
	 */
	@NonNull
	public static VirtuosoSegmentedFile createAudioFile(String assetId, String metadata) {
		return new VirtuosoSegmentedFile(assetId, metadata, 7);
	}
	
	@NonNull
	public static VirtuosoSegmentedFile createTextFile(String assetId, String metadata) {
		return new VirtuosoSegmentedFile(assetId, metadata, 8);
	}

	
	/**
	 * Package-private default with sub type 4. For this value segmentedFileType decides between 6
	 * and 7 from audioBitRate.
	 */
	VirtuosoSegmentedFile() {
		this(4);
	}
	/**
	 * Rejects a null or empty asset id with IllegalArgumentException. state is replaced even
	 * though the chained constructor's initializer already built one, and the new instance also
	 * has every counter at zero.
	 */
	private VirtuosoSegmentedFile(String aAssetId, String aMetadata, boolean aDownloadEncryptionkeys, String aType, String aVersion, int subContentType) {
		this(subContentType);
		if(TextUtils.isEmpty(aAssetId))
			throw new IllegalArgumentException("aAssetId must be provided");
		assetId = aAssetId;
		metadata = aMetadata;
		encryptionKeysEnabled = aDownloadEncryptionkeys;
		playlistType = aType;
		version = aVersion;
		state = new SegmentedFileState();
		CnCLogger.Log.d("created new HLS asset with download encryption [" + encryptionKeysEnabled + "] type [" + playlistType + "] version [" + version + "]");
	}
	/**
	 * Unlike the HLS constructor, this one forces encryptionKeysEnabled to false and version to 2,
	 * whatever the caller's intent, and it leaves playlistType at its default.
	 */
	private VirtuosoSegmentedFile(String aAssetId, String aMetadata, int subContentType) {
		this(subContentType);
		if(TextUtils.isEmpty(aAssetId))
			throw new IllegalArgumentException("aAssetId must be provided");
		assetId = aAssetId;
		metadata = aMetadata;
		encryptionKeysEnabled = false;
		version = "2";
		state = new SegmentedFileState();
	}

	/**
	 * subContentType is read first because it must go to the chained constructor; the rest of the
	 * same row is read afterwards. The cursor must already be positioned on the asset row.
	 */
	VirtuosoSegmentedFile(Cursor c) {
		this(c.getInt(c.getColumnIndex("subContentType")));
		state = new SegmentedFileState();
		loadFromCursor(c);
	}

	/**
	 * Column names here must match the ones getContentValues writes, so that a saved asset reloads
	 * with the same counters, DRM flags and progress. Several setters are inherited from the base
	 * class, and this method only feeds them the stored values.
	 */
	void loadFromCursor(Cursor c) {
		setAssetId(c.getString(c.getColumnIndex("assetId")));
		setCurrentSize(c.getLong(c.getColumnIndex("currentSize")));
		setExpectedSize(c.getLong(c.getColumnIndex("expectedSize")));
		setContentLength(c.getLong(c.getColumnIndex("contentLength")));
		metadata = c.getString(c.getColumnIndex("description"));
		assetUrl = c.getString(c.getColumnIndex("assetUrl"));
		setDownloadStatus((int)c.getLong(c.getColumnIndex("errorType")));
		setLocalBaseDir(c.getString(c.getColumnIndex("filePath")));
		setUuid(c.getString(c.getColumnIndex("uuid")));
		setPending(c.getShort(c.getColumnIndex("pending")) == 1);
		setId(c.getInt(c.getColumnIndex("_id")));
		setCompletionTime(c.getLong(c.getColumnIndex("completeTime")));
		setClientProviderAuth(c.getString(c.getColumnIndex("clientAuthority")));
		version = c.getString(c.getColumnIndex("hlsVersion"));
		playlistType = c.getString(c.getColumnIndex("playlistType"));
		state.totalSegments = c.getInt(c.getColumnIndex("hlsFragmentCount"));
		state.videoSegments = c.getInt(c.getColumnIndex("hlsVideoFragmentCount"));
		retryCount = c.getInt(c.getColumnIndex("hlsRetryCount"));
		state.completedSegments.set(c.getInt(c.getColumnIndex("hlsFragmentCompletedCount")));
		state.completedVideoSegments.set(c.getInt(c.getColumnIndex("hlsVideoFragmentCompletedCount")));
		bitRate = c.getLong(c.getColumnIndex("bitrate"));
		audioBitRate = c.getLong(c.getColumnIndex("audio_bitrate"));
		targetDuration = c.getLong(c.getColumnIndex("targetDuration"));
		summedDuration = c.getLong(c.getColumnIndex("durationSeconds"));
		playbackManifest = c.getString(c.getColumnIndex("manifest_string"));
		if(playbackManifest == null) playbackManifest = "";
		encryptionKeysEnabled = c.getInt(c.getColumnIndex("hlsdownloadEncryptionKeys")) == 1;
		setContentState(c.getInt(c.getColumnIndex("contentState")));
		setErrorCount(c.getLong(c.getColumnIndex("errorCount")));
		setStartWindow(c.getLong(c.getColumnIndex("startWindow")));
		setEndWindow(c.getLong(c.getColumnIndex("endWindow")));
		setEap(c.getLong(c.getColumnIndex("eap")));
		setEad(c.getLong(c.getColumnIndex("ead")));
		setFirstPlayTime(c.getLong(c.getColumnIndex("firstPlayTime")));
		customHeaders = c.getString(c.getColumnIndex("customHeaders"));
		setStatusCode(c.getInt(c.getColumnIndex("httpStatusCode")));
		setFeedUuid(c.getString(c.getColumnIndex("feedUuid")));
		setAutoCreated(c.getInt(c.getColumnIndex("autoCreated")) == 1);
		setSubscribed(c.getInt(c.getColumnIndex("subscribed")) == 1);
		retryCount = c.getInt(c.getColumnIndex("hlsRetryCount"));
		codecs = c.getString(c.getColumnIndex("hlsCodecs"));
		width = c.getInt(c.getColumnIndex("width"));
		height = c.getInt(c.getColumnIndex("height"));
		state.segmentErrors.set(c.getInt(c.getColumnIndex("segmentErrorCount")));
		downloadPermissionCode = c.getInt(c.getColumnIndex("downloadPermissionCode"));
		assetDownloadLimit = c.getInt(c.getColumnIndex("assetDownloadLimit"));
		setAdSupport(c.getInt(c.getColumnIndex("adSupport")));
		protectedContent = c.getInt(c.getColumnIndex("protected")) == 1;
		unsupportedProtection = c.getInt(c.getColumnIndex("unsupportedProtection")) == 1;
		protectionUuid = c.getString(c.getColumnIndex("protectionUuid"));
		hasAllLicenses = c.getInt(c.getColumnIndex("hasAllLicenses")) == 1;
		// The column holds an IAssetPermission serialized to Base64, the inverse of what
		// getContentValues writes with Common.Base64Serialization.serialize.
		downloadPermission = (IAssetPermission)Common.Base64Serialization.deserialize(c.getString(c.getColumnIndex("downloadPermissionResponse")));
		// Progress is stored as the raw bits of a double in a long column. It must be restored
		// with setRawLongBits; reading it as a number would give a meaningless value.
		state.ongoingFraction.setRawLongBits(c.getLong(c.getColumnIndex("activePercentOfDownloads")));
	}

	/**
	 * The field order here must mirror writeToParcel exactly. After the base class fields come
	 * localBaseDir, four counts, two bitrates, a length-prefixed manifest, and then the remaining
	 * flags and strings. A new field has to go in at the same position in both methods, or every
	 * later field is read misaligned.
	 */
	@Override
	protected void readFromParcel(Parcel parcel) {
		super.readFromParcel(parcel);
		localBaseDir = readStringProperty(parcel);
		state.totalSegments = parcel.readInt();
		state.videoSegments = parcel.readInt();
		state.completedSegments.set(parcel.readInt());
		state.completedVideoSegments.set(parcel.readInt());
		bitRate = parcel.readLong();
		audioBitRate = parcel.readLong();
		// The length prefix sizes the buffer that readByteArray fills. The writer stores the
		// compressed length, or the raw length if compression failed, so the fields after the
		// manifest stay aligned either way.
		int manifestSize = parcel.readInt();
		byte[] manifestByte = new byte[manifestSize];
		parcel.readByteArray(manifestByte);
		try {
			playbackManifest = decompress(manifestByte);
		}
		catch(IOException e) {
			// keep the current manifest when the parceled one cannot be decompressed
		}
		targetDuration = parcel.readLong();
		encryptionKeysEnabled = parcel.readInt() == 1;
		version = readStringProperty(parcel);
		playlistType = readStringProperty(parcel);
		codecs = readStringProperty(parcel);
		width = parcel.readInt();
		height = parcel.readInt();
		protectedContent = parcel.readInt() == 1;
		unsupportedProtection = parcel.readInt() == 1;
		hasAllLicenses = parcel.readInt() == 1;
		protectionUuid = readStringProperty(parcel);
		summedDuration = parcel.readLong();
		state.segmentErrors.set(parcel.readInt());
		state.ongoingFraction.setRawLongBits(parcel.readLong());
	}
	/**
	 * Gzips the bytes of str in the platform default charset. decompress turns the bytes back into
	 * a string through ByteArrayOutputStream.toString(), which also uses the default charset, so
	 * both ends depend on the same default. The str.length() argument is only a size hint for the
	 * buffer.
	 */
	private static byte[] compress( String str ) throws IOException {
		ByteArrayOutputStream bytesOut = new ByteArrayOutputStream(str.length());
		GZIPOutputStream gzip = new GZIPOutputStream(bytesOut);
		gzip.write(str.getBytes());
		gzip.close();
		byte[] ret =  bytesOut.toByteArray();
		bytesOut.close();
		return ret;
	}

	/**
	 * Reads at most 32 bytes per call until read returns -1, appending each chunk to the output.
	 * If the input does not start with a gzip header, the GZIPInputStream constructor throws
	 * IOException, which readFromParcel catches.
	 */
	private static String decompress(final byte[] compressed) throws IOException {
		ByteArrayInputStream bytesIn = new ByteArrayInputStream (compressed);
		GZIPInputStream gis = new GZIPInputStream(bytesIn, 32);
		ByteArrayOutputStream ret = new ByteArrayOutputStream();
		byte []buffer = new byte[32];
		while(true) {
			int size =  gis.read(buffer);
			if(size == -1) break;
			ret.write(buffer, 0, size);
		}
		gis.close();
		bytesIn.close();
		return ret.toString();
	}	

	/**
	 * The write order here is the wire format that readFromParcel reads back.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		writeStringProperty(parcel, localBaseDir);
		parcel.writeInt(state.totalSegments);
		parcel.writeInt(state.videoSegments);
		parcel.writeInt(state.completedSegments.get());
		parcel.writeInt(state.completedVideoSegments.get());
		parcel.writeLong(bitRate);
		parcel.writeLong(audioBitRate);
		// The uncompressed bytes are prepared first. If compression fails, a length-prefixed
		// payload is still written and the remaining fields stay aligned for the reader.
		byte[] manifestBytes = playbackManifest.getBytes();
		try {
			manifestBytes = compress(playbackManifest);
		}
		catch(IOException e) {
			// fall back to the uncompressed bytes
		}
		parcel.writeInt(manifestBytes.length);
		parcel.writeByteArray(manifestBytes);
		parcel.writeLong(targetDuration);
		parcel.writeInt(encryptionKeysEnabled ? 1 : 0);
		writeStringProperty(parcel, version);
		writeStringProperty(parcel, playlistType);
		writeStringProperty(parcel, codecs);
		parcel.writeInt(width);
		parcel.writeInt(height);
		parcel.writeInt(protectedContent ? 1 : 0);
		parcel.writeInt(unsupportedProtection ? 1 : 0);
		parcel.writeInt(hasAllLicenses ? 1 :0);
		writeStringProperty(parcel, protectionUuid);
		parcel.writeLong(summedDuration);
		parcel.writeInt(state.segmentErrors.get());
		// Raw bits, matching setRawLongBits in readFromParcel and the activePercentOfDownloads
		// column.
		parcel.writeLong(state.ongoingFraction.rawLongBits());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isContentProtected() {
		return protectedContent;
	}
	/**
	 * {@inheritDoc}
	 */	
	@Override
	public String contentProtectionUuid() {
		return protectionUuid;
	}
	
	/**
	 * Forces a fresh fetch. It clears hasAllLicenses so fetchLicenses does not return early, and
	 * resets every license segment to status 1, the status fetchLicenses treats as needing a key.
	 * A failure while resetting is only logged, and the fetch still runs with whatever statuses
	 * were saved.
	 */
	@Override
	public boolean refreshLicenses(Context context) {
		// DRM handling requires API 18 or later
		if(Build.VERSION.SDK_INT < 18) {
			CnCLogger.Log.d("Not refreshing licenses API is less than 18");
			return false;
		}
		hasAllLicenses = false;
		try {
			List<ISegment> licenseSegments = getLicenseSegments(context);
			for(ISegment seg : licenseSegments) {
				IEngVirtuosoFileSegment segment = (IEngVirtuosoFileSegment) seg;
				segment.setDownloadStatus(1);
				segment.update(context, false);
			}		
		}
		catch(Exception ex) {
			CnCLogger.Log.w("Could not refresh DRM licenses - failed on reseting state for asset " + getAssetId());
		}
		boolean refreshed = fetchLicenses(context);
		if(!refreshed)
			CnCLogger.Log.w("Could not fetch new licenses ");
		return refreshed;
	}
	
	/**
	 * Walks the type 7 license segments. Segments already at status 10 only add to the count.
	 * Segments at status 1 whose rawData is the WIDEVINE_UUID string get a key fetched
	 * synchronously. Every other status is skipped and stays out of the count. hasAllLicenses
	 * becomes true only when the count equals the number of license segments. Past the guards,
	 * DrmRefreshWorker is rescheduled whatever the result.
	 */
	@Override
	public boolean fetchLicenses(final Context context) {
		// DRM handling requires API 18 or later
		if(Build.VERSION.SDK_INT < 18) {
			CnCLogger.Log.d("Not retrieving licenses API is less than 18");
			return false;
		}
		if(!protectedContent)
			return false;
		if(hasAllLicenses)
			return true;
		boolean licenseUpdated = false;
		boolean licenseFailed = false;
		try {
			List<ISegment> licenseSegments = getLicenseSegments(context);
			int licenseCount = licenseSegments.size();
			// A holder object is needed because the anonymous callback cannot assign a local int.
			// The increment in the callback happens before latch.countDown, so the waiting thread
			// sees it once await returns.
			final CompletionCounter counter = new CompletionCounter();
			ILicenseManager manager = LicenseManager.buildWithAsset(context, this);
			// Bit 1 of supportedLicenseFlags gates fetches for WIDEVINE_UUID. Without it, every
			// status 1 segment is skipped and the asset cannot reach hasAllLicenses unless all of
			// its license segments are already at 10.
			boolean hasWidevine = (manager.supportedLicenseFlags() & 1) > 0;

			for(ISegment seg : licenseSegments) {
				final IEngVirtuosoFileSegment segment = (IEngVirtuosoFileSegment) seg;
				if(segment.getDownloadStatus() == 10)
				{
					counter.count += 1;
					continue;
				}
				if(segment.getDownloadStatus() == 1)
				{
					String path = segment.getRawData();
					// A license segment's rawData holds the scheme UUID string, which populateDash
					// sets to WIDEVINE_UUID. The comparison ignores case. A missing or different
					// scheme skips the segment.
					if(TextUtils.isEmpty(path) || (!path.equalsIgnoreCase(UUIDS.WIDEVINE_UUID.toString()) || !hasWidevine))
						continue;
					// One latch per segment. The cached-key branch and both catch blocks count it
					// down directly. The fetch and drmInitData paths rely on onKeyResponse to do
					// so.
					final CountDownLatch latch = new CountDownLatch(1);
					KeyFetcher fetcher = null;
					try {
						fetcher = new KeyFetcher(CommonUtil.getApplicationContext(), UUIDS.WIDEVINE_UUID, manager, new KeyFetcher.KeyResponseHandler() {
							@Override
							public void onKeyResponse(String cache_id, byte[] key_response,
									Exception exception, int errorcode) {
								// Error code 100 marks the whole asset's protection as unsupported
								// and leaves the segment's status at 1. Any other code is saved as
								// the segment's status, so later fetchLicenses calls skip that
								// segment until refreshLicenses resets it to 1.
								if(exception != null) {
									if(errorcode == 100) {
										unsupportedProtection = true;
									}
									else {
										segment.setDownloadStatus(errorcode);
										segment.update(context, false);
									}
									CnCLogger.Log.e("onKeyResponse: ", exception);
								}
								else {
									CnCLogger.Log.d("onKeyResponse: license received for cacheid: " + cache_id);
									// Success persists status 10, so later hasLicenses and
									// fetchLicenses calls count this segment without fetching it
									// again.
									segment.setDownloadStatus(10);
									segment.update(context, false);
									counter.count++;
								}
								latch.countDown();								
							}

							@Override
							public void onProvisioned() {
								CnCLogger.Log.d("onProvisioned");
							}
						}, null);
						// An http or https remote path is passed to KeyFetcher.fetch with a
						// FragmentedMp4Extractor to read the init data. Any other non-empty value
						// is first tried as a key cache id, and if getKey already returns a key,
						// the segment is marked done without any request.
						final String remote = segment.getRemotePath();
						if(!TextUtils.isEmpty(remote)) {
							if(remote.startsWith("http://") || remote.startsWith("https://"))
								fetcher.fetch(remote, new FragmentedMp4Extractor());
							else {
								if(manager.getKey(CommonUtil.getApplicationContext(), remote) != null) {
									CnCLogger.Log.d("key already set for cacheid: " + remote);
									segment.setDownloadStatus(10);
									segment.update(context, false);
									counter.count++;
									latch.countDown();
								}
								else {
									// a non-http remote path holds the base64 pssh data
									fetcher.drmInitData(new IDrmInitData() {

										@Override
										public SchemeInitData get(UUID schemeUuid) {
											SchemeInitData data = new SchemeInitData("video/mp4", 
															Base64.decode(remote, Base64.NO_WRAP));
											return data;
										}
										
									});
								}
							}
						}
						else
							throw new Exception("Unable to retrieve license without path");
						
					} catch (UnsupportedDrmException e) {
						CnCLogger.Log.e("fetchLicenses : ", e);
						unsupportedProtection = true;
						latch.countDown();
					} catch(Exception e) {
						// Any other failure, including the exception thrown for an empty remote
						// path, is also treated as unsupported protection. The latch is counted
						// down here so that the await below returns.
						CnCLogger.Log.e("fetchLicenses : ", e);
						unsupportedProtection = true;
						latch.countDown();
					}	                
					try {
						// Blocks the calling thread until a callback or catch block counts the
						// latch down. The fetcher is closed in finally, even if the wait is
						// interrupted.
						latch.await();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					finally {
						if(fetcher != null) {
							fetcher.close();
						}
					}

					// The segment's status after the wait decides the outcome. Status 10, from the
					// callback or the cached-key branch, counts as updated. Anything else counts
					// as failed, including a status left at 1 after error code 100 or an
					// exception.
					int status = segment.getDownloadStatus();
					if(status == 10)
						licenseUpdated = true;
					else {
						licenseFailed = true;
					}
				}
			}
			// With no license segments at all, a count of 0 equals a size of 0, so a protected
			// asset without license rows reports all licenses present.
			this.hasAllLicenses = counter.count == licenseCount;
		}
		catch(Exception e) {
			CnCLogger.Log.e("Problem checking Licenses.", e);
		}
		// Both broadcasts can go out in one call when some segments succeeded and others failed.
		if(licenseUpdated)
			sendLicenseUpdate(context, true);
		if(licenseFailed)
			sendLicenseUpdate(context, false);
		// Reached on every path past the early returns, including when the segment query threw.
		DrmRefreshWorker.reschedule();
		return hasAllLicenses;
	}

	/**
	 * Atomic increment. resetSegmentErrorCount sets the value back to 0, and getContentValues
	 * persists it as segmentErrorCount.
	 */
	@Override
	public int incrementAndGetSegmentErrorCount() {
		return state.segmentErrors.incrementAndGet();
	}

	@Override
	public void resetSegmentErrorCount() {
		state.segmentErrors.set(0);
	}
	
	/**
	 * Makes no network request. Unsupported protection answers false first. Unprotected assets, or
	 * ones already flagged complete, answer true. Otherwise the method counts license segments at
	 * status 10 and caches the result in hasAllLicenses. If the check throws, the previous flag
	 * value is returned.
	 */
	@Override
	public boolean hasLicenses(Context context) {
		if(unsupportedProtection)
			return false;
		if(!protectedContent || hasAllLicenses)
			return true;
		try {
			List<ISegment> licenseSegments = getLicenseSegments(context);
			int licenseCount = licenseSegments.size();
			int successCount = 0;
			for(ISegment seg : licenseSegments) {
				IEngVirtuosoFileSegment segment = (IEngVirtuosoFileSegment) seg;	
				if(segment.getDownloadStatus() == 10)
					successCount += 1;
			}
			hasAllLicenses = successCount == licenseCount;
			return hasAllLicenses;
		}
		catch(Exception e) {
			CnCLogger.Log.e("Problem checking Licenses.", e);
			return hasAllLicenses;
		}
	}
	
	@Override
	public boolean contentProtectionTypeIsSupported() {
		return !unsupportedProtection;
	}
	
	@Override
	public boolean downloadEncryptionKeys() {
		return encryptionKeysEnabled;
	}

	/**
	 * Returns contentType unchanged unless it is 4. In that case a positive audioBitRate gives 7
	 * and anything else gives 6; for example, an audioBitRate of 128000 reports 7.
	 */
	@Override
	public int segmentedFileType() {
		if (this.contentType == 4) {
			return (audioBitRate > 0) ? 7 : 6;
		}
		return this.contentType;
	}

	@Override
	public String version() {
		return version;
	}

	@Override
	public String playlistType()  { return playlistType; }

	@Override
	public String codecs() { return codecs; }

	/**
	 * Appends a trailing slash on read and stores the result back in the field, because
	 * DownloadSegment.buildFilePath appends subfolders and file names directly after it: /data/a
	 * becomes /data/a/. A null or empty value is returned unchanged.
	 */
	@Override
	public String getLocalBaseDir() {
		if (!TextUtils.isEmpty(localBaseDir) && !localBaseDir.endsWith("/"))
			localBaseDir = localBaseDir + "/";
		return localBaseDir;
	}
	
	/**
	 * Writes the size into currentSize, which is the value getExpectedSize reports once
	 * contentState is 10.
	 */
	@Override
	public void setValidatedFinalSize(double size) {
		currentSize.set(size);
	}

	/**
	 * Estimates total bytes in one of three ways. When contentState is 10 it returns the
	 * downloaded total. Once some video segments are complete it extrapolates from their average
	 * size. Before that, and only when exactly one video segment is counted, it sums the sizes
	 * already known. Every other case returns the stored expectedSize set by a populate method.
	 */
	@Override
	public double getExpectedSize() {
		if(10 == contentState) {
			return currentSize.get();
		}
		else
		{			
			final int videoComplete = state.completedVideoSegments.get();
			if(videoComplete == 0) {
				// Non-video segments with a positive expectedSize are summed and counted.
				// video_size keeps the last type 2 segment's size, or -1 when that size is
				// unknown, and stays 0 when no type 2 row is found.
				if(state.videoSegments == 1) {
					// Nothing downloaded yet: estimate from the sizes already known for the segments
					long video_size = 0;
					double sum_size = 0.0;
					boolean hasAudio = false;
					int count = 0;
					// Reads every non-raw segment row through the application context, so each
					// call in this state costs a full paged query. getContentValues triggers it
					// too.
					Context context = CommonUtil.getApplicationContext();
					List<ISegment> segments = getSegments(context);
					for(ISegment segment : segments) {
						DownloadSegment downloadSegment = (DownloadSegment) segment;
						if (downloadSegment.type != 2) {
							if(downloadSegment.expectedSize > 0.0) {
								sum_size += downloadSegment.expectedSize;
								if(!hasAudio)
									hasAudio = downloadSegment.type == 3;
								count++;
							}
							continue;
						}
						video_size = (long) (downloadSegment.expectedSize > 0.0 ? downloadSegment.expectedSize : -1.0);
					}
					// For sub type 8 without a known video size, the stored estimate is kept
					// rather than extrapolated.
					if (this.segmentedFileType() == 8 && video_size <= 0)
						return this.expectedSize;
					if(video_size > 0)
						return sum_size + video_size;
					// hasAudio is only set in the branch that increments count, so count is at
					// least 1 here. For example, 3 known segments totalling 3 MB with 12 total
					// segments give 12 * 1 MB = 12 MB.
					if(hasAudio)
						return state.totalSegments * (sum_size / count);
					return this.expectedSize;
				}
				else {
					return this.expectedSize;
				}
			}
			else {
				// Scales the average completed size up to all video segments. For example, 30 MB
				// downloaded over 10 of 50 video segments gives 50 * 3 MB = 150 MB. The estimate
				// moves as the average changes.
				double current = currentSize.get();
				double avgSegmentSize = current / videoComplete;
				CnCLogger.Log.d("cur(" + current + ") comp(" + videoComplete + ") exp(" + (state.videoSegments * avgSegmentSize) + ")");
				return state.videoSegments * avgSegmentSize;
			}
		}
	}

	@Override
	public int getTotalSegments() {
		return state.totalSegments;
	}

	@Override
	public int getSegmentErrorCount() {
		return state.segmentErrors.get();
	}
	
	@Override
	public int getTotalSegmentsComplete() {
		return state.completedSegments.get();
	}
	
	@Override
	public void setCompletedCount(int completed) {
		state.completedSegments.set(completed);
	}
	
	@Override
	public int getVideoCompletedCount() {
		return state.completedVideoSegments.get();
	}
	
	@Override
	public void setVideoCompletedCount(int completed) {
		state.completedVideoSegments.set(completed);		
	}	
	
	/**
	 * Returns the shared running sum that segments add to in applyProgress. When there are no
	 * total segments it reports 0, whatever the stored sum.
	 */
	@Override
	public double getFractionComplete() {
		if(state.totalSegments <= 0)
			return 0;
		double fraction = state.ongoingFraction.get();
		CnCLogger.Log.dev("Calculating fraction complete  = " + fraction);
		return state.ongoingFraction.get();
	}

	@Override
	public void setLocalBaseDir(String aPath) {
		localBaseDir = aPath;
	}

	/**
	 * Internal method called for HLS file objects to set the video resolution.
	 * @param resolution A string representing the resolution in WxH format.
	 */
	public void setResolution(String resolution) {
		// Splits on a lowercase x, so 1280x720 gives 1280 and 720. Input with a different number
		// of parts is logged but leaves width and height unchanged. A non-numeric part throws
		// NumberFormatException from parseInt.
		if(!TextUtils.isEmpty(resolution)) {
			String []components = resolution.split("x");
			if(components.length == 2) {
				width = Integer.parseInt(components[0]);
				height = Integer.parseInt(components[1]);
			}
			CnCLogger.Log.d("updated HLS asset resolution " + width + "x" + height);
		}
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	// segments may only be added while the stored asset status is 0
	private boolean verifyCanAdd(ContentResolver cr) {
		// Reads the asset row fresh from the provider by uuid instead of trusting the in-memory
		// status. A null or empty cursor, or any exception, also refuses the add. The cursor is
		// closed in finally.
		Cursor cursor = null;
		boolean canAdd = true;
		try {
			cursor = cr.query(Uri.parse(File.FileColumns.CONTENT_URI(this.clientProviderAuth()) + "/cid/" + uuid), new String[]{"_id", "errorType"}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int downloadStatus = (int)cursor.getLong(cursor.getColumnIndex("errorType"));
				CnCLogger.Log.d("Current asset status is: " + downloadStatus);
				if (downloadStatus != 0) {
					canAdd = false;
				}
			} else {
				if (cursor == null) {
					CnCLogger.Log.e("Error in verifyCanAdd: returned cursor was null");
				} else {
					CnCLogger.Log.e("Error in verifyCanAdd: returned cursor was empty.");
				}
				canAdd = false;
			}
		}catch (Exception e) {
			CnCLogger.Log.e("error verifying HLS file instance",e);
			canAdd = false;
		}finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
		return canAdd;
	}

	/**
	 * Defaults for a new segment row: completeTime -1, expectedSize -1, status 1 and pending 1, so
	 * loadSegmentBatch and pendingFragments pick the row up. parentUuid ties the row to this asset
	 * for every /parent/ query.
	 */
	private ContentValues buildBaseValues(String url) {
		// configure the values to insert
		ContentValues values = new ContentValues();
		values.put("assetUrl", url);
		values.put("completeTime", -1);
		values.put("currentSize", 0);
		values.put("expectedSize", -1);
		values.put("errorType", 1);
		values.put("pending", 1);
		values.put("parentUuid", uuid);
		return values;
	}

	/**
	 * Adds the descriptor's encryption, raw element tree, type and subtype fields to the base row.
	 * The context and resolver parameters are not read here.
	 */
	private ContentValues buildSegmentValues(SegmentDescriptor descriptor, Context context, ContentResolver cr) {
		ContentValues values = buildBaseValues(descriptor.url);
		values.put("duration", descriptor.duration);
		values.put("enc_fragment", descriptor.encrypted ? 1 : 0);
		values.put("enc_data", descriptor.encData);
		values.put("enc_method", descriptor.encMethod);
		values.put("isRaw", descriptor.raw ? 1 : 0);
		values.put("rawTag", descriptor.rawTag);
		values.put("rawData", descriptor.rawData);
		values.put("fileType", descriptor.type);
		values.put("fileSubtype", descriptor.subtype);
		values.put("rawAttribs", descriptor.attributes);
		// Type 7 rows store -1 as rawParent, so the value their descriptor carries in parent never
		// links them into the raw element tree.
		if (descriptor.type != 7)
			values.put("rawParent", descriptor.parent);
		else
			values.put("rawParent", -1);
		values.put("rawId", descriptor.id);
		values.put("containsAd", 0);
		if (descriptor.raw) {
			// these are saved right away, not pending download
			values.put("pending", 0);
		}
		if (descriptor.type == 7) {
			// license segments carry their fetch result; the parent field holds the error code on failure
			if (descriptor.complete) {
				values.put("errorType", 10);
				values.put("creationTime", System.currentTimeMillis() / 1000);
				values.put("completeTime", System.currentTimeMillis() / 1000);
			} else {
				// For example, a failed fetch reporting error code 5 stores errorType 5. A
				// descriptor no callback touched keeps the default parent 0 and stores errorType
				// 0.
				values.put("errorType", descriptor.parent);
			}
		}
		return values;
	}


	/**
	 * Adds plain urls as pending video segments (type 2), at most 500 per bulk insert. The next
	 * batch starts after the rows actually inserted, so 1200 urls go in as 500, 500 and 200.
	 * Nothing is inserted unless verifyCanAdd passes, but the asset record is written either way.
	 */
	@Override
	public int addSegments(Context context, List<String> aFragmentUrls) {
		if (aFragmentUrls == null)
			throw new IllegalArgumentException("aFragmentUrls cannot be null");
		if (context==null)
			throw new IllegalArgumentException("Invalid Context");
		int totalFragments = 0;
		ContentResolver cr = context.getContentResolver();
		if (verifyCanAdd(cr)) {
			int count = aFragmentUrls.size();
			//max of 500 fragments per call
			int end = Math.min(500, count);
			int start = 0;
			while(start < count) {
				List<String> aFragBatch = aFragmentUrls.subList(start, end);
				//create entries for each url passed in.
				ContentValues[] values = new ContentValues[aFragBatch.size()];
				for(int i=0;i<aFragBatch.size();i++) {
					values[i] = buildBaseValues(aFragBatch.get(i));
					values[i].put("fileType", 2);
				}
				// do the bulk insert
				ContentProviderClient client = null;
				try {
					client = cr.acquireContentProviderClient(this.clientProviderAuth());
					int count_inserted = client.bulkInsert(FileSegment.SegmentColumns.CONTENT_URI(this.clientProviderAuth()), values);
					// A zero or negative count ends the loop. Rows already inserted stay counted,
					// and the remaining urls are not added.
					if (count_inserted <= 0) break;
					start += count_inserted;
					totalFragments += count_inserted;				
				} catch (Exception e) {
					CnCLogger.Log.e("failure bulk insert on fragment list",e);
					break;
				}finally {
					if (client != null)
						client.release();
				}
				end = Math.min(start+500, count);
			}
		}

		// Every url is also counted as a video segment, because each row was given fileType 2
		// above.
		state.totalSegments += totalFragments;
		// update total segment count and video fragment count
		state.videoSegments += totalFragments;
		updateAssetRecord(context);
		return totalFragments;
	}

	/**
	 * Stores one RootManifest row for the media entry. An HlsPlaylistEntry supplies only its line,
	 * with type 2. An HlsMediaInfo also supplies language, manifest type and subfolder. A null
	 * entry, another class or an empty line inserts nothing, and a failed insert is only logged.
	 */
	private void insertRootManifest(Context context, Object mediaEntry) {
		if (context==null)
			throw new IllegalArgumentException("Invalid Context");
		if(mediaEntry != null) {
			String line = null;
			String language = null;
			int type = 2;
			String sub_folder = null;
			if(mediaEntry instanceof HlsPlaylistEntry) {
				line = ((HlsPlaylistEntry)mediaEntry).getLine();
			}
			else if(mediaEntry instanceof HlsMediaInfo) {
				line = ((HlsMediaInfo)mediaEntry).getLineWithUriTag();
				language = ((HlsMediaInfo)mediaEntry).getLanguage();
				type = ((HlsMediaInfo)mediaEntry).getManifestType();
				sub_folder = ((HlsMediaInfo)mediaEntry).getSubFolder();
			}
			if(!TextUtils.isEmpty(line)) {
				ContentResolver cr = context.getContentResolver();
				ContentValues values = new ContentValues();
				values.put("uuid", uuid);
				values.put("line", line);
				values.put("lang", language);
				values.put("sub_folder", sub_folder);
				values.put("type", type);
				try {
					CnCLogger.Log.d("Inserting root manifest into " + uuid + " info for: " + line);
					cr.insert(RootManifest.RootManifestColumns.CONTENT_URI(this.clientProviderAuth()), values);
				}
				catch (Exception e) {
					CnCLogger.Log.e("Root Manifest insertion failed",e);
				}
			}
		}
	}
	
	/**
	 * Builds in-memory DownloadSegment objects without writing any rows. They keep id -1 and
	 * status 1 until stored. Unless addingToExisting is true, raw descriptors are dropped. The
	 * state counters are still increased by the number of segments returned, with type 2 also
	 * counted as video.
	 */
	private List<ISegment> createSegments(List<SegmentDescriptor> segments, boolean addingToExisting) {
		if (segments == null)
			throw new IllegalArgumentException("aFragments cannot be null");
		List<ISegment> downloadSegments = new ArrayList<ISegment>();
		int segment_count = 0;
		int segment_video_count = 0;
		for (int i = 0; i < segments.size(); ++i) {
			SegmentDescriptor current = segments.get(i);
			if (addingToExisting || !current.raw) {
				DownloadSegment new_segment = new DownloadSegment(current, this);
				downloadSegments.add(new_segment);
				segment_count++;
				if (current.type == 2) {
					segment_video_count++;
				}
			}
		}
		// since we are not inserting them in the db here we need to keep track of how many we added
		state.totalSegments += segment_count;
		state.videoSegments += segment_video_count;
		CnCLogger.Log.d("AssetUuid" + this.getUuid().toString() + " addSegmentDescriptors: Added total frags " + segment_count + " of which video are " + segment_video_count);
		return downloadSegments;
	}
	
	/**
	 * Inserts the descriptors in batches of 250 after verifyCanAdd passes: 600 descriptors go in
	 * as 250, 250 and 100. Raw descriptors are stored as well, but only non-raw ones count toward
	 * totalSegments, and of those only type 2 counts toward videoSegments. Descriptor order
	 * becomes _id order, which is the order getNextDownloadSegment serves, so callers interleave
	 * the list before calling.
	 */
	private int addSegmentDescriptors(Context context, List<SegmentDescriptor> segments) {
		if (segments == null)
			throw new IllegalArgumentException("aFragments cannot be null");
		if (context==null)
			throw new IllegalArgumentException("Invalid Context");
		int totalFragments = 0;
		int videoFragments = 0;
		ContentResolver cr = context.getContentResolver();
		if (verifyCanAdd(cr)) {
			int count = segments.size();
			int end = Math.min(250, count);
			int start = 0;
			while(start < count) {
				List<SegmentDescriptor> segBatch = segments.subList(start, end);
				//create entries for each segment passed in.
				int fragCount = 0;
				int videoCount = 0;
				ContentValues[] values = new ContentValues[segBatch.size()];
				for(int i=0;i<segBatch.size();++i) {
					values[i] = buildSegmentValues(segBatch.get(i), context, cr);
					CnCLogger.Log.d("AssetUuid" + this.getUuid().toString() + " addSegmentDescriptors: Adding Segment Values: " + values[i].toString());
					//only count actual segments, ie the non-raw ones.
					if (!segBatch.get(i).raw) {
						fragCount++;
						if (segBatch.get(i).type == 2)
							videoCount++;
					}
				}
				// do the bulk insert
				ContentProviderClient client = null;
				try {
					client = cr.acquireContentProviderClient(this.clientProviderAuth());
					int count_inserted = client.bulkInsert(FileSegment.SegmentColumns.CONTENT_URI(this.clientProviderAuth()), values);
					if (count_inserted <= 0) break;
					// start advances by the count the provider reports, so the next batch begins
					// right after the rows it says were inserted.
					start += count_inserted;
					totalFragments += fragCount;
					videoFragments += videoCount;
				} catch (Exception e) {
					CnCLogger.Log.e("failure bulk insert on fragment list",e);
					break;
				}finally {
					if (client != null)
						client.release();
				}
				end = Math.min(start+250, count);
			}
		} else {
			CnCLogger.Log.d("Failed to pass verifyCanAdd() check!");
		}
		
		state.totalSegments += totalFragments;
		// update total segment count and video fragment count
		state.videoSegments += videoFragments;

		CnCLogger.Log.d("AssetUuid" + this.getUuid().toString() + " addSegmentDescriptors: Added total frags " + totalFragments + " of which video are " + videoFragments);

		updateAssetRecord(context);
		return totalFragments;
	}	

	/**
	 * Writes the full getContentValues set to the asset's /content row by id. A null context skips
	 * the write silently, leaving the in-memory counters ahead of the stored row. getContentValues
	 * calls getExpectedSize, which can read all segment rows.
	 */
	private void updateAssetRecord(Context context) {
		if(context == null) return;
		// update the asset record to match the change in segments
		context.getContentResolver().update(ContentUris.withAppendedId(Uri.parse(Assets.toContentUri(this.clientProviderAuth())+"/content"), this.id), this.getContentValues(), null, null);
	}

	/**
	 * Deletes every segment row under this asset's uuid. It does not touch the state counters or
	 * the asset record; the Context overload recounts and saves.
	 */
	@Override
	public void removeSegments(ContentResolver cr) {
		if (cr == null)
			throw new IllegalArgumentException("Invalid Resolver");
		try {
			cr.delete(Uri.parse(FileSegment.SegmentColumns.CONTENT_URI(this.clientProviderAuth())+"/parent/"+uuid), null, null);
		}catch (Exception e) {
			CnCLogger.Log.e("failed removing segments",e);
		}
	}

	/**
	 * Deletes the matching rows, and only when something was deleted, recounts non-raw rows and
	 * non-raw type 2 rows from the database. The completed counters are left as they were. The
	 * asset record is written either way, unless the delete throws.
	 */
	@Override
	public void removeSegments(Context context, String whereClause, String [] whereArgs) {
		if (context==null)
			throw new IllegalArgumentException("Invalid Context");
		ContentResolver cr = context.getContentResolver();
		try {
			int count = cr.delete(Uri.parse(FileSegment.SegmentColumns.CONTENT_URI(this.clientProviderAuth()) + "/parent/" + uuid), whereClause, whereArgs);
			if (count > 0) {
				state.totalSegments = this.getSegmentCount(context, "isRaw=0", null);
				state.videoSegments = this.getSegmentCount(context, "isRaw=0 AND fileType=2", null);
			}

			updateAssetRecord(context);

		} catch (Exception e) {
			CnCLogger.Log.e("failed removing segments",e);
		}
	}



	/**
	 * Consumes the one-shot flag that markComplete sets. The first update after completion adds a
	 * type 2 segment to completedVideoSegments and clears the flag, so a second update does not
	 * count it again. completedSegments was already increased in markComplete.
	 */
	@Override
	public boolean downloaderUpdateSegment(Context context,
			IEngVirtuosoFileSegment iFileFragment) {
		// if we are marked complete then we increment this here
		if (iFileFragment.isMarkedComplete()) {
			iFileFragment.setMarkedComplete(false);
			// video segment completed - increment the video tally
			if (iFileFragment.getType() == 2) {
				state.completedVideoSegments.getAndIncrement();
			}
		}
		return iFileFragment.update(context,false);
	}

	@Override
	public int getCompletedCount(Context context) {
		if(context==null)
			throw new IllegalArgumentException("Invalid Context");
		return completedCount(context.getContentResolver());
	}

	/**
	 * Count all completed fragments for this asset
	 * @param cr ContentResolver, must not be null
	 */
	int completedCount(ContentResolver cr) {
		if (cr == null)
			throw new IllegalArgumentException("Invalid cr");
		// Answers from the in-memory counter; the resolver is only checked for null and is never
		// queried.
		return state.completedSegments.get();
	}

	/**
	 * Load the next batch of pending segments after the last handed out id into the cache.
	 */
	private void loadSegmentBatch(Context context, Set<Integer> loadedIds) {
		// Replaces the cache with up to downloadCacheSize rows that are non-raw, not at status 10,
		// pending and above lastSegmentId, in ascending id order. Ids in loadedIds are left out,
		// which lets the caller exclude segments it already holds. A failure is logged and leaves
		// only the rows read before it.
		closeCursor();
		if (context == null)
			throw new IllegalArgumentException("Invalid Context");
		ContentResolver cr = context.getContentResolver();
		if (pendingSegments.size() > 0)
			CnCLogger.Log.d("ERROR ERROR ERROR Download Cache should be empty!!!!!!!!!! ");
		pendingSegments.clear();
		try {
			// The offset and page size are appended to the sort order as LIMIT offset, count; the
			// offset is always 0 because the _id filter does the advancing.
			String sortOrder = "_id ASC LIMIT 0, " + downloadCacheSize;
			String selection = "isRaw=0 AND errorType<>10 AND pending=1 AND _id>" + lastSegmentId;
			segmentCursor = cr.query(Uri.parse(FileSegment.SegmentColumns.CONTENT_URI(this.clientProviderAuth()) + "/parent/" + uuid), null, selection, null, sortOrder);
			if (segmentCursor != null && segmentCursor.moveToFirst()) {
				do {
					IEngVirtuosoFileSegment segment = new DownloadSegment(segmentCursor, this);
					if (loadedIds.contains(segment.getId())) {
						CnCLogger.Log.w("segment : " + segment.getId() + " for [" + uuid + "] already loaded!! discarding...");
					} else {
						pendingSegments.add(segment);
					}
				} while (segmentCursor.moveToNext());
			}
		} catch (Exception e) {
			CnCLogger.Log.e("problem refreshCursor for [" + uuid + "]", e);
		}
	}

	/**
	 * Closing an already closed cursor is skipped; the reference is dropped either way so
	 * loadSegmentBatch starts clean.
	 */
	private void closeCursor() {
		if (segmentCursor != null) {
			if (!segmentCursor.isClosed())
				segmentCursor.close();
			segmentCursor = null;
		}
	}

	/**
	 * Resets lastSegmentId to 0 so the next batch starts again from the first pending row. An
	 * existing cache is kept rather than cleared.
	 */
	@Override
	public void initDownloadSegmentProvider() {
		CnCLogger.Log.d(" INITIALIZING SEGMENT PROVIDER");
		lastSegmentId = 0;
		if(pendingSegments == null)
			pendingSegments = new ArrayList<IEngVirtuosoFileSegment>(downloadCacheSize);
	}

	/**
	 * Releases the cursor and drops the cache. getNextDownloadSegment would recreate the cache
	 * later but keeps lastSegmentId, so restarting from the first row needs
	 * initDownloadSegmentProvider.
	 */
	@Override
	public void finalizeDownloadSegmentProvider() {
		closeCursor();
		if(pendingSegments != null) {
			pendingSegments.clear();
			pendingSegments = null;
		}
	}

	/**
	 * Convenience form that excludes no ids.
	 */
	@Override
	public synchronized IEngVirtuosoFileSegment getNextDownloadSegment(Context context) {
		return getNextDownloadSegment(context, new HashSet<Integer>());
	}

	/**
	 * Synchronized, so two callers of these methods never receive the same cached segment. It
	 * takes the head of the cache, refilling from the database only when the cache is empty, and
	 * returns null once no pending rows remain above lastSegmentId. For example, with a cache size
	 * of 3 and pending ids 4, 7, 9 and 12, the first refill yields 4, 7 and 9, and the refill
	 * after 9 yields 12.
	 */
	@Override
	public synchronized IEngVirtuosoFileSegment getNextDownloadSegment(Context context, Set<Integer> loadedids) {
		// check cache first, then pull from db
		if(pendingSegments == null || pendingSegments.isEmpty()) {
			// refresh cache
			if(pendingSegments == null)
				pendingSegments = new ArrayList<IEngVirtuosoFileSegment>(downloadCacheSize);
			loadSegmentBatch(context, loadedids);
		}
		IEngVirtuosoFileSegment segment = null;
		if(!pendingSegments.isEmpty()) {				
			segment = pendingSegments.remove(0);
			if (lastSegmentId > segment.getId())
				CnCLogger.Log.d("ERROR ERROR ERROR NEXT ID shoudl BE GREATER !!!!!!!!!! ");
			lastSegmentId = segment.getId();
			CnCLogger.Log.v("Sending Segment with ID [" + lastSegmentId + "]");
		}
		return segment;
	}

	/**
	 * Get pending download segments for the asset
	 * @param context the app context
	 * @return list of DownloadSegment objects
	 */
	@Override
	public List<IEngVirtuosoFileSegment> pendingFragments(Context context)
	{
		// Reads every row with pending=1, raw or not, in pages of 1000 by offset, and queries
		// again until a page comes back empty. For example, 2300 rows are read at offsets 0, 1000
		// and 2000, followed by an empty query at 3000.
		if (context == null)
			throw new IllegalArgumentException("Invalid Context");

		Cursor cursor = null;
		ContentResolver cr = context.getContentResolver();
		List<IEngVirtuosoFileSegment> fragments = new ArrayList<IEngVirtuosoFileSegment>();
		try {
			int trip = 0;
			String limit = trip+", "+1000;
			cursor = cr.query(Uri.parse(FileSegment.SegmentColumns.CONTENT_URI(this.clientProviderAuth())+"/parent/"+uuid), null, "pending=1", null, "_id ASC LIMIT "+limit);
			// read the records in pages of 1000
			while(cursor != null && cursor.getCount() > 0) {
				CnCLogger.Log.i("retrieving paged fragment results: [" + cursor.getCount() + ", " + limit + "]");
				if (cursor.moveToFirst())
					do {
						fragments.add(new DownloadSegment(cursor, this));
					} while (cursor.moveToNext());
				trip += 1000;
				limit = trip+", "+1000;
				cursor.close();
				cursor = null;
				cursor = cr.query(Uri.parse(FileSegment.SegmentColumns.CONTENT_URI(this.clientProviderAuth())+"/parent/"+uuid), null, "pending=1", null, "_id ASC LIMIT "+limit);
			}
		}catch (Exception e) {
			CnCLogger.Log.e("problem retrieving fragments for ["+uuid+"]",e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
		return fragments;
	}

	/**
	 * Goes through the static VirtuosoContentBox.contentContext, then clears cachedWeight so
	 * percentWeighting recomputes 1/totalSegments for the new total.
	 */
	@Override
	public int addSegments(List<String> aFragmentUrls) {
		int numAdded = addSegments(VirtuosoContentBox.contentContext, aFragmentUrls);
		state.cachedWeight.setAndGet(0);
		return numAdded;
	}

	/**
	 * Uses the static contentContext and returns non-raw segments only.
	 */
	@Override
	public List<ISegment> getSegments() {
		return getSegments(VirtuosoContentBox.contentContext);
	}

	/**
	 * A null selection returns raw and non-raw rows alike, including manifest element and license
	 * rows.
	 */
	@Override
	public List<ISegment> getAllSegments(Context context) {
		return getSegments(context, null, null);
	}

	/**
	 * Pages by offset like pendingFragments, but with the caller's selection. Failures are logged
	 * and whatever pages were already read are returned, so an error looks like a shorter list.
	 */
	@Override
	public List<ISegment> getSegments(Context context, String selection, String[] selectionArgs) {
		if(context == null)
			throw new IllegalArgumentException ("Invalid Context");

		Cursor cursor = null;
		ContentResolver cr = context.getContentResolver();
		List<ISegment> fragments = new ArrayList<ISegment>();
		try {
			int trip = 0;
			String limit = trip+", "+1000;
			cursor = cr.query(Uri.parse(FileSegment.SegmentColumns.CONTENT_URI(this.clientProviderAuth())+"/parent/"+uuid), null, selection, selectionArgs, "_id ASC LIMIT "+limit);
			// read the records in pages of 1000
			while(cursor != null && cursor.getCount() > 0) {
				CnCLogger.Log.i("retrieving paged fragment results: [" + cursor.getCount() + ", " + limit + "]");
				if (cursor.moveToFirst())
					do {
						fragments.add(new DownloadSegment(cursor, this));
					} while (cursor.moveToNext());
				trip += 1000;
				limit = trip+", "+1000;
				cursor.close();
				cursor = null;
				cursor = cr.query(Uri.parse(FileSegment.SegmentColumns.CONTENT_URI(this.clientProviderAuth())+"/parent/"+uuid), null, selection, selectionArgs, "_id ASC LIMIT "+limit);
			}
		}catch (Exception e) {
			CnCLogger.Log.e("problem retrieving fragments for ["+uuid+"]",e);
		} finally {
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
		return fragments;
	}

	/**
	 * Counts by loading a cursor of the matching rows and reading getCount. A null cursor or a
	 * failed query is logged and yields 0.
	 */
	@Override
	public int getSegmentCount(Context context, String selection, String[] selectionArgs) {
		if(context == null)
			throw new IllegalArgumentException ("Invalid Context");

		Cursor cursor = null;
		ContentResolver cr = context.getContentResolver();
		int outCount = 0;
		try {
			cursor = cr.query(Uri.parse(FileSegment.SegmentColumns.CONTENT_URI(this.clientProviderAuth())+"/parent/"+uuid), null, selection, selectionArgs, null);
			outCount = cursor.getCount();
		}catch (Exception e) {
			CnCLogger.Log.e("problem retrieving fragments for ["+uuid+"]",e);
		} finally {
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
		return outCount;
	}

	/**
	 * Non-raw rows only; getExpectedSize relies on this to leave manifest element rows out of its
	 * size sums.
	 */
	@Override
	public List<ISegment> getSegments(Context context) {
		return getSegments(context, "isRaw=0", null);
	}

	/**
	 * Get all License Segments objects for the asset
	 * @param context the app context
	 * @return A list of all License Segments for the asset or an empty list if no segments have been populated.
	 */
	public List<ISegment> getLicenseSegments(Context context)
	{
		// License rows are the fileType 7 rows that populateDash writes.
		return getSegmentsForTypes(context, "" + 7, null);
	}
	
	/**
	 * Builds a parameterized selection from whichever filters are non-empty, and throws when both
	 * are empty. For example, ("2", null) selects fileType=? with args ["2"], and ("2", "x") adds
	 * fileSubtype=?.
	 */
	@Override
	public List<ISegment> getSegmentsForTypes(Context context, String fileType, String fileSubtype)
	{
		if (TextUtils.isEmpty(fileType) && TextUtils.isEmpty(fileSubtype))
			throw new IllegalArgumentException("Invalid types");

		String selection = "";
		String []selectionArgs = null;
		if (!TextUtils.isEmpty(fileType) && !TextUtils.isEmpty(fileSubtype)) {
			selection = "fileType=? AND fileSubtype=?";
			selectionArgs = new String[] { fileType, fileSubtype };
		}
		else if (!TextUtils.isEmpty(fileSubtype)) {
			selection = "fileSubtype=?";
			selectionArgs = new String[] { fileSubtype };
		} else {
			selection = "fileType=?";
			selectionArgs = new String[] { fileType };
		}
		return getSegments(context, selection, selectionArgs);
	}
	/**
	 * Converts the int type to its decimal string so it matches the same placeholder query.
	 */
	@Override
	public List<ISegment> getSegmentsForTypes(Context context, int fileType, String fileSubtype)
	{
		return getSegmentsForTypes(context, "" + fileType, fileSubtype);
	}



	
	/**
	 * Recomputes the asset directory through VirtuosoContentBox. getLocalBaseDir adds the trailing
	 * slash on the next read. Segment rows keep the filePath already stored for them.
	 */
	@Override
	public void regenerateFilePath(ContentResolver cr, String clientAuthority, Context context) {
		String path = VirtuosoContentBox.resolveFilePath(this, cr, clientAuthority, context);
		setLocalBaseDir(path);
	}


	/**
	 * Returns a local URL only when canPlay answers 1 and the local http service base is known.
	 * Any other canPlay answer, or a null service base, gives null.
	 */
	@Override
	public URL getPlaylist() throws MalformedURLException {
		PermissionManager permission = new PermissionManager();
		switch(permission.canPlay(CommonUtil.getApplicationContext(), this.clientProviderAuth(), this.uuid))
		{
			case 1:
			{
				String url = VirtuosoContentBox.httpServiceBase();
				if(url == null)
				{
					CnCLogger.Log.w("getPlaylist(): http service base is null");
					return null;
				}
				String playlistUrl = createPlaylistPath(url);
				URL localURL;
				localURL = new URL(playlistUrl);
				return localURL;
			}
			default:
				return null;
		}
	}
	
	/**
	 * Performs the same setup as populate(IHlsManifest, ...), covering bitrate, codecs, target
	 * duration, base url and playback manifest, but returns in-memory segments instead of
	 * inserting rows or a root manifest. The base url is the manifest url cut at its last slash,
	 * so a url ending in /hls/index.m3u8 gives one ending in /hls.
	 */
	@Override
	public List<ISegment> createDownloadSegmentsForManifest(IHlsManifest manifest, int init, String codecs) {
		bitRate = init;
		this.codecs = codecs;
		HlsManifestInfo info = (HlsManifestInfo)manifest;
		// Set the Target Duration 
		targetDuration = info.targetDuration();
		// Set the base url
		String base_url = "";
		if(info.baseUrl != null) {
			base_url = info.baseUrl.toString();
			base_url = base_url.substring(0, base_url.lastIndexOf("/"));
		}
		// Set the playback manifest
		playbackManifest = info.playbackManifest();
		List<SegmentDescriptor> descriptors = parseHlsElements(info, base_url);
		return createSegments(descriptors, false);
	}

	/**
	 * Load the stored state of the existing non-raw segments, keyed by their url.
	 * @param cr Content Resolver for access
	 */
	private void loadExistingSegments(ContentResolver cr) {
		if(this.existingSegments == null) {
			Cursor cursor = null;
			try {
				String[] projection = { "assetUrl",
						"expectedSize",
						"currentSize",
						"filePath",
						"errorType",
						"httpStatusCode",
						"contentLength",
						"mimeType" };
				this.existingSegments = new HashMap<String, ExistingSegmentState>();
				// Rows are keyed by assetUrl, so when two rows share a url the later one read wins
				// in the map.
				cursor = cr.query(Uri.parse(FileSegment.SegmentColumns.CONTENT_BY_PARENT_URI(this.clientProviderAuth())+this.getUuid()), 
						projection, "isRaw=0", null, null);
				boolean success = (cursor != null);
				if (success & cursor.moveToFirst()) {
					int url_column_index = cursor.getColumnIndex("assetUrl");
					int expected_size_column_index = cursor.getColumnIndex("expectedSize");
					int current_size_column_index = cursor.getColumnIndex("currentSize");
					int base_dir_column_index = cursor.getColumnIndex("filePath");
					int download_status_column_index = cursor.getColumnIndex("errorType");
					int status_code_column_index = cursor.getColumnIndex("httpStatusCode");
					int content_length_column_index = cursor.getColumnIndex("contentLength");
					int mime_type_column_index = cursor.getColumnIndex("mimeType");
					do {
						ExistingSegmentState state = new ExistingSegmentState();
						state.expectedSize = cursor.getDouble(expected_size_column_index);
						state.currentSize = cursor.getDouble(current_size_column_index);
						state.filePath = cursor.getString(base_dir_column_index);
						state.errorType = cursor.getInt(download_status_column_index);
						state.statusCode = cursor.getInt(status_code_column_index);
						state.contentLength = cursor.getDouble(content_length_column_index);
						state.mimeType = cursor.getString(mime_type_column_index);
						String url = cursor.getString(url_column_index);
						this.existingSegments.put(url, state);
					} while (cursor.moveToNext());			
				}
			} catch(Exception ex) {
				this.existingSegments = null;
			}
			finally {
				if(cursor != null && !cursor.isClosed())
					cursor.close();
			}
		}
	}
	
	/**
	 * Works like buildSegmentValues but marks each row with containsAd 2, the value updatingAd
	 * reports. When a stored segment has the same url, its sizes, path, status, HTTP code, content
	 * length and mime type replace the defaults. An inherited status of 10 keeps the row out of
	 * loadSegmentBatch. Type 7 rows keep their parent as rawParent, and a failed license row stays
	 * at status 1.
	 */
	private ContentValues buildUpdateValues(SegmentDescriptor descriptor, ExistingSegmentState state, Context context, ContentResolver cr) {
		ContentValues values = buildBaseValues(descriptor.url);
		values.put("duration", descriptor.duration);
		values.put("enc_fragment", descriptor.encrypted ? 1 : 0);
		values.put("enc_data", descriptor.encData);
		values.put("enc_method", descriptor.encMethod);
		values.put("isRaw", descriptor.raw ? 1 : 0);
		values.put("rawTag", descriptor.rawTag);
		values.put("rawData", descriptor.rawData);
		values.put("fileType", descriptor.type);
		values.put("fileSubtype", descriptor.subtype);
		values.put("rawAttribs", descriptor.attributes);
		values.put("rawParent", descriptor.parent);
		values.put("rawId", descriptor.id);
		values.put("containsAd", 2);
		if (descriptor.raw) {// these are saved right away, not pending download
			values.put("pending", 0);
		}

		if (descriptor.type == 7) {
			if (descriptor.complete) {
				values.put("errorType", 10);
				values.put("creationTime", System.currentTimeMillis() / 1000);
				values.put("completeTime", System.currentTimeMillis() / 1000);
			}
		}
		if(state != null) {
			values.put("expectedSize", state.expectedSize);
			values.put("currentSize", state.currentSize);
			values.put("filePath", state.filePath);
			values.put("errorType", state.errorType);
			values.put("httpStatusCode", state.statusCode);
			values.put("contentLength", state.contentLength);
			values.put("mimeType", state.mimeType);
		}
		return values;
	}	
	
	/**
	 * Re-reads an updated HLS manifest and inserts a fresh set of rows rather than editing the old
	 * ones. Each non-raw descriptor whose url matches a stored segment inherits that segment's
	 * results. For example, 100 new non-raw descriptors of which 60 match stored urls add 100 to
	 * totalSegments and 60 to completedSegments. The old rows are not deleted here.
	 */
	@Override
	public void populateUpdate(Context context, IHlsManifest manifest) {
		HlsManifestInfo info = (HlsManifestInfo)manifest;
		// Set the Target Duration 
		targetDuration = info.targetDuration();
		// Set the base url
		String base_url = "";
		if(info.baseUrl != null) {
			base_url = info.baseUrl.toString();
			base_url = base_url.substring(0, base_url.lastIndexOf("/"));
		}
		// Set the playback manifest
		playbackManifest = info.playbackManifest();
		List<SegmentDescriptor> descriptors = parseHlsElements(info, base_url);
		if (descriptors == null)
			return;
		
		int segment_count = 0;
		int segment_video_count = 0;
		int segment_updated_count = 0;
		int segment_video_updated_count = 0;
		// insert video segments and raw segments here
		int count = descriptors.size();
		int end = Math.min(250, count);
		int start = 0;
		ContentResolver cr = context.getContentResolver();
		loadExistingSegments(cr);
		HashMap<String, ExistingSegmentState> segment_map = this.existingSegments;
		if(segment_map == null)
			segment_map = new HashMap<String, ExistingSegmentState>();
		while (start < count) {
			// get descriptors
			List<SegmentDescriptor> segBatch = descriptors.subList(start, end);
			// create entries for each segment passed in.
			int fragCount = 0;
			int videoCount = 0;
			int fragUpdateCount = 0;
			int videoUpdateCount = 0;
			ContentValues[] values = new ContentValues[segBatch.size()];
			for (int i = 0; i < segBatch.size(); ++i) {
				SegmentDescriptor descriptor = segBatch.get(i);
				// Raw descriptors never inherit stored state, because they hold manifest lines
				// that are not downloaded.
				ExistingSegmentState state = descriptor.raw ? null : segment_map.get(descriptor.url);
				values[i] = buildUpdateValues(descriptor, state, context, cr);
				CnCLogger.Log.d("AssetUuid" + this.getUuid().toString() + " addSegmentDescriptors: Adding Segment Values: " + values[i].toString());
				//only count actual segments, ie the non-raw ones.
				if (!segBatch.get(i).raw) {
					fragCount++;
					if(state != null)
						fragUpdateCount++;
					if (segBatch.get(i).type == 2) {
						videoCount++;
						if(state != null)
							videoUpdateCount++;
					}
				}
			}
			// do the bulk insert
			ContentProviderClient client = null;
			try {
				client = cr.acquireContentProviderClient(this.clientProviderAuth());
				int count_inserted = client.bulkInsert(FileSegment.SegmentColumns.CONTENT_URI(this.clientProviderAuth()), values);
				if (count_inserted <= 0) break;
				start += count_inserted;
				segment_count += fragCount;
				segment_video_count += videoCount;
				segment_updated_count += fragUpdateCount;
				segment_video_updated_count += videoUpdateCount;
			} catch (Exception e) {
				CnCLogger.Log.e("failure bulk insert on fragment list", e);
				break;
			} finally {
				if (client != null)
					client.release();
			}
			end = Math.min(start + 250, count);
		}
		state.totalSegments += segment_count;
		state.videoSegments += segment_video_count;
		// segments that already existed are counted as completed
		state.completedSegments.addAndGet(segment_updated_count);
		state.completedVideoSegments.addAndGet(segment_video_updated_count);
		CnCLogger.Log.d("AssetUuid" + this.getUuid().toString() + " addUpdateSegmentDescriptors: Added total frags " + segment_count + " of which video are " + segment_video_count);
		updateAssetRecord(context);
	}
	
	/**
	 * Parses the manifest elements into descriptors, which also sets summedDuration.
	 * prepareHlsMedia then derives expectedSize from that duration, so it has to run after
	 * parseHlsElements. The root manifest line and the segments are inserted through the static
	 * contentContext.
	 */
	@Override
	public void populate(IHlsManifest manifest, int init, String codecs) {
		CnCLogger.Log.d("AssetUuid: " + this.getUuid().toString() + " populate HLS");
		bitRate = init;
		this.codecs = codecs;
		HlsManifestInfo info = (HlsManifestInfo)manifest;
		// Set the Target Duration 
		targetDuration = info.targetDuration();
		// Set the base url
		String base_url = "";
		if(info.baseUrl != null) {
			base_url = info.baseUrl.toString();
			base_url = base_url.substring(0, base_url.lastIndexOf("/"));
		}
		// Set the playback manifest
		playbackManifest = info.playbackManifest();
		List<SegmentDescriptor> descriptors = parseHlsElements(info, base_url);
		Object mediaEntry = prepareHlsMedia(info);
		CnCLogger.Log.d("AssetUuid" + this.getUuid().toString() + " HLS TargetDuration: " + targetDuration + " , SummedDuration: " + summedDuration);
		insertRootManifest(VirtuosoContentBox.contentContext, mediaEntry);
		addSegmentDescriptors(VirtuosoContentBox.contentContext, descriptors);		
	}	
	
	/**
	 * Turns each element into, in order, its raw tag lines, a key descriptor when its encryption
	 * info differs from the previous element's, and its media descriptor. Ten segments sharing one
	 * key therefore produce a single key descriptor ahead of the first. Only type 2 durations add
	 * to summedDuration, which is truncated at the end: 3 x 6.5 s gives 19. For other types it
	 * ends at 0.
	 */
	private List<SegmentDescriptor> parseHlsElements(HlsManifestInfo info, String base_url) {
		List<Element> elements = info.elements();

		List<SegmentDescriptor> descriptors = new ArrayList<SegmentDescriptor>();
		float summedDuration = 0;
		// Cycle over the raw lines saved and add them 
		EncryptionInfo last_info = null;
		for(Element elem : elements) {
			if (elem.hasRawElements()) {
				for (Element raw_elem : elem.rawElements()) {
					SegmentDescriptor current_descriptor = new SegmentDescriptor();
					current_descriptor.raw = true;
					current_descriptor.rawTag = raw_elem.getTag();
					current_descriptor.rawData = raw_elem.getData();
					current_descriptor.type = info.manifestType();
					current_descriptor.subtype = info.subtype();
					descriptors.add(current_descriptor);
					CnCLogger.Log.d("AssetUuid" + this.getUuid().toString() + " Raw Manifest Element : t["
							+ current_descriptor.rawTag + "] d[" + current_descriptor.rawData + "]");
				}
			}
			String url = "";
			String method = "";
			if(elem.isEncrypted()) {
				CnCLogger.Log.d("AssetUuid" + this.getUuid().toString() + " Manifest Element is encrypted");
				// This is a new key
				EncryptionInfo encryptionInfo = elem.getEncryptionInfo();
				if (encryptionInfo != null && !encryptionInfo.isEqual(last_info)) {
					method = encryptionInfo.getMethod();
					url = encryptionInfo.getURI().toString();
					String iv = encryptionInfo.getExtra();
					url = resolveUrl(url, base_url);
					SegmentDescriptor current_descriptor = new SegmentDescriptor();
					current_descriptor.url = url;
					current_descriptor.encMethod = method;
					current_descriptor.encData = iv;
					current_descriptor.encrypted = true;
					current_descriptor.type = info.manifestType();
					current_descriptor.subtype = info.subtype();
					descriptors.add(current_descriptor);
					// All done with this encryption
				} else {
					// A null encryptionInfo on an encrypted element reuses the previous key
					// instead of clearing it, so last_info does not change.
					encryptionInfo = last_info;
					// This is a repeat
				}
				last_info = encryptionInfo;
			}
			URI frag_url = elem.getURI();
			float duration = elem.getFloatDuration();
			String title = elem.getTitle();
			CnCLogger.Log.d("AssetUuid" + this.getUuid().toString() + " Manifest Element : u[" + frag_url + "] d["
						+ duration + "] ei:{u[" + url + "] m[" + method + "]} t["
						+ info.manifestType() + "] s[" + info.subtype() + "]");
			String s = frag_url.toString();
			// Any url not starting with http is treated as relative and joined with one slash.
			// With a base ending in /hls, both seg1.ts and /seg1.ts become .../hls/seg1.ts.
			if(!s.startsWith("http"))
			{
				s = (!s.startsWith("/") && !base_url.endsWith("/") ? base_url + "/" : base_url) + s;
			}

			SegmentDescriptor current_descriptor = new SegmentDescriptor();
			current_descriptor.url = s;
			// Seconds become whole milliseconds, so 6.5 becomes 6500.
			current_descriptor.duration = (long) (duration*1000);
			current_descriptor.type = info.manifestType();
			current_descriptor.subtype = info.subtype();
			if(current_descriptor.type == 2)
				summedDuration += duration;
			// The element's title is kept in rawData on the media row.
			if(!TextUtils.isEmpty(title))
				current_descriptor.rawData = title;
			descriptors.add(current_descriptor);
		}
		this.summedDuration = (long) summedDuration;
		return descriptors;
	}

	/**
	 * The resolution is taken only for the main playlist (empty subtype) from an HlsPlaylistEntry.
	 * expectedSize is bitRate/8 * summedDuration with whole bytes per second: 2,000,000 bps over
	 * 120 s gives 250,000 * 120 = 30,000,000 bytes.
	 */
	private Object prepareHlsMedia(HlsManifestInfo info) {
		Object mediaEntry = info.mediaEntry();
		if (TextUtils.isEmpty(info.subtype()) && mediaEntry != null) {
			if (mediaEntry instanceof HlsPlaylistEntry)
				setResolution(((HlsPlaylistEntry) mediaEntry).getResolution());
		}

		long bytesPerSec = bitRate / 8;
		this.expectedSize = bytesPerSec * summedDuration;
		return mediaEntry;
	}

	/**
	 * Stores one segment under this asset. A row with id >= 0 is updated by id, while a row with a
	 * negative id is inserted. Both updatevalues sets are merged, so headers and download state go
	 * in together. On success the counters rise by one, and type 2 also counts as video; the asset
	 * record is not written here.
	 */
	@Override
	public boolean addSegmentToFile(IEngVirtuosoFileSegment segment, Context context) {
		segment.setParentUuid(this.getUuid());
		boolean updated = false;
		ContentValues values = segment.updatevalues(false);
		values.putAll(segment.updatevalues(true));
		values.put("parentUuid", segment.getParentUuid());
		values.put("duration", segment.getDuration());
		values.put("enc_fragment", segment.isEncryptionSegment());
		values.put("enc_data", segment.encryptData());
		values.put("enc_method", segment.encryptMethod());
		values.put("isRaw", segment.isRawDataSegment());
		values.put("rawTag", segment.getRawTag());
		values.put("rawData", segment.getRawData());
		values.put("rawAttribs", segment.getRawAttribs());
		values.put("rawId", segment.getRawId());
		values.put("rawParent", segment.getRawParent());
		ContentResolver cr = context.getContentResolver();
		int count = 0;
		try {
			if(segment.getId() >= 0) {
				count = cr.update(ContentUris.withAppendedId(FileSegment.SegmentColumns.CONTENT_URI(this.clientProviderAuth()), segment.getId()), values, null, null);
				CnCLogger.Log.dev("updated records " + count);
			} else {
				Uri insert_uri = cr.insert(FileSegment.SegmentColumns.CONTENT_URI(this.clientProviderAuth()), values);
				if(insert_uri != null) {
					count = 1;
				}
			}
		}
		catch (Exception e) {
			CnCLogger.Log.e("failed updating fragment", e);
		}
		if(count > 0) {
			state.totalSegments += 1;
			// update total segment count and video fragment count
			if (segment.getType() == 2) {
				state.videoSegments += 1;
			}
			updated = true;
		}
		return updated;
	}


	/**
	 * The url is the chunk's url for the chosen bitrate, and the chunk duration is multiplied by
	 * 1000.
	 */
	private SegmentDescriptor createHssSegment(Chunk chunk, long bitrate) {
		SegmentDescriptor segment = new SegmentDescriptor();
		segment.url = chunk.url(bitrate);
		segment.duration = chunk.duration() * 1000;
		segment.type = chunk.getManifestType();

		CnCLogger.Log.d("Created HSS Fragment : " + segment.url);
		return segment;
	}

	/**
	 * Chooses one quality level per stream. Text streams take the highest bitrate. Video and audio
	 * take the highest bitrate not above initVideo or initAudio, or the lowest level when none
	 * fits: with levels of 500k, 1M and 2M and initVideo of 1.5M, 1M is chosen, while with
	 * initVideo of 300k it is 500k. bitRate and audioBitRate become the chosen values. Video
	 * chunks are queued first, then audio and text chunks are spread between them.
	 */
	@Override
	public void populate(IHssManifest manifest, int initVideo, int initAudio, String codecs) {
		bitRate = initVideo;
		audioBitRate = initAudio;
		this.codecs = codecs;
		HssManifestInfo info = (HssManifestInfo)manifest;

		// Set the Target Duration
		targetDuration = info.targetDuration();
		// Integer division truncates: 1,200,000,000 over a timescale of 10,000,000 gives 120.
		summedDuration = targetDuration / info.timescale();
		CnCLogger.Log.d("HSS TargetDuration: " + targetDuration + " , SummedDuration: " + summedDuration);

		List<StreamIndex> streamIndices = ((HssManifestInfo)manifest).streamIndices();
		List<SegmentDescriptor> descriptors = new ArrayList<SegmentDescriptor>();

		List<StreamIndex> videoIndex = new LinkedList<StreamIndex>();
		List<QualityLevel> videoLevels = new LinkedList<QualityLevel>();

		List<StreamIndex> audioIndex = new LinkedList<StreamIndex>();
		List<QualityLevel> audioLevels = new LinkedList<QualityLevel>();

		List<StreamIndex> textIndex = new LinkedList<StreamIndex>();
		List<QualityLevel> textLevels = new LinkedList<QualityLevel>();
		try {
			for (StreamIndex index : streamIndices)
			{
				//Get the text
				if (index.type().equals("text")) {
					textIndex.add(index);
					QualityLevel levelSelected = null;
					for (QualityLevel level : index.qualityLevels()) {
						if (levelSelected == null || level.bitrate() > levelSelected.bitrate())
							levelSelected = level;
					}
					textLevels.add(levelSelected);
				} else
					//Get the video
					if(index.type().equals("video")) {
						videoIndex.add(index);
						QualityLevel levelSelected = null;
						QualityLevel levelMinSelected = null;
						for (QualityLevel level : index.qualityLevels()) {
							if(levelSelected == null || level.bitrate() > levelSelected.bitrate()) {
								// A level above the cap is never selected here, even if it is
								// higher than the current choice.
								if(level.bitrate() <= initVideo)
									levelSelected = level;
							}
							if(levelMinSelected == null || (level.bitrate() < levelMinSelected.bitrate() || levelMinSelected.bitrate() <= 0)) {
								levelMinSelected = level;
							}
						}

						if(levelSelected == null && levelMinSelected != null) {
							videoLevels.add(levelMinSelected);
							// The chosen bitrate replaces initVideo for the size estimate below.
							bitRate = levelMinSelected.bitrate(); //used for the expected size
						}
						else {
							videoLevels.add(levelSelected);
							bitRate = levelSelected.bitrate(); //used for the expected size
						}
					} else
						// Get the audio
						if (index.type().equals("audio")) {
							audioIndex.add(index);
							QualityLevel levelSelected = null;
							QualityLevel audioMinSelected = null;
							for (QualityLevel level : index.qualityLevels()) {
								if(levelSelected == null || level.bitrate() > levelSelected.bitrate()) {
									if(level.bitrate() <= initAudio)
										levelSelected = level;
								}
								if(audioMinSelected == null || (level.bitrate() < audioMinSelected.bitrate() || audioMinSelected.bitrate() <= 0)) {
									audioMinSelected = level;
								}
							}
							if(levelSelected == null && audioMinSelected != null) {
								audioLevels.add(audioMinSelected);
								audioBitRate = audioMinSelected.bitrate();
							}
							else {
								audioLevels.add(levelSelected);
								audioBitRate = levelSelected.bitrate();
							}
						}
			}
			for(StreamIndex aIndex : videoIndex) {
				for(Chunk chunk : aIndex.chunks()) {
					// videoLevels is parallel to videoIndex, so indexOf finds the level chosen for
					// this stream.
					descriptors.add(createHssSegment(chunk, videoLevels.get(videoIndex.indexOf(aIndex)).bitrate()));
				}
			}
			// Interleave the audio and text chunks with the video chunks
			int audioCount = 0;
			// Each chunk is placed in front of every second element. When the position runs past
			// the end, the step widens by one and restarts near the front. With video chunks V0 to
			// V3 and audio chunks A0 to A3 the order becomes A0 V0 A1 V1 A2 V2 A3 V3, and further
			// chunks continue from that position.
			int addedCount = 0;

			for(StreamIndex aIndex : audioIndex) {
				for(Chunk chunk : aIndex.chunks()) {
					descriptors.add(audioCount, createHssSegment(chunk, audioLevels.get(audioIndex.indexOf(aIndex)).bitrate()));
					audioCount += addedCount + 2;
					if(audioCount > descriptors.size()) {
						addedCount++;
						audioCount = addedCount;
					}
				}
			}
			for(StreamIndex aIndex : textIndex) {
				for(Chunk chunk : aIndex.chunks()) {
					descriptors.add(audioCount, createHssSegment(chunk, textLevels.get(textIndex.indexOf(aIndex)).bitrate()));
					audioCount += addedCount + 2;
					if(audioCount > descriptors.size()) {
						addedCount++;
						audioCount = addedCount;
					}
				}
			}
			for (SegmentDescriptor des : descriptors) {
				CnCLogger.Log.d("" + des.type);
			}

			// Stream indices built below are added to this clone. Each keeps only its chosen
			// quality level, re-indexed to 0, plus copies of all its chunks, and the protection
			// entries are copied over. The level rules below repeat the ones above, so the
			// playback manifest names the level whose chunks were queued; a change to one block
			// must be made in the other too.
			Manifest playbackManifest = info.manifest.clone();
			List<Protection> protections = new LinkedList<Protection>();
			List<Protection> support = info.manifest.protection();
			if (!support.isEmpty()) {
				for(Protection p : support) {
					protections.add(p.clone());
				}
			}
			for(StreamIndex index : info.manifest.streamIndices()) {
				StreamIndex playbackIndex = index.clone();
				playbackIndex.setNumberOfQualityLevels(1);
				if(index.type().equals("text")) {
					QualityLevel levelSelected = null;
					for (QualityLevel level : index.qualityLevels()) {
						if (levelSelected == null || level.bitrate() > levelSelected.bitrate())
							levelSelected = level;
					}					
					QualityLevel level_clone = levelSelected.clone();
					level_clone.setIndex(0);
					playbackIndex.addQualityLevel(level_clone);

					for(Chunk chunk : index.chunks()) {
						Chunk chunk_clone = chunk.clone();
						playbackIndex.addChunk(chunk_clone);
					}					
				}
				else if(index.type().equals("video")) {
					QualityLevel levelSelected = null;
					QualityLevel levelMinSelected = null;
					for (QualityLevel level : index.qualityLevels()) {
						if(levelSelected == null || level.bitrate() > levelSelected.bitrate()) {
							if(level.bitrate() <= initVideo)
								levelSelected = level;
						}
						if(levelMinSelected == null || (level.bitrate() < levelMinSelected.bitrate() || levelMinSelected.bitrate() <= 0)) {
							levelMinSelected = level;
						}
					}

					if(levelSelected == null && levelMinSelected != null) {
						QualityLevel level_clone = levelMinSelected.clone();
						level_clone.setIndex(0);
						playbackIndex.addQualityLevel(level_clone);
						playbackIndex.setMaxWidth(levelMinSelected.maxWidth());
						playbackIndex.setMaxHeight(levelMinSelected.maxHeight());
					}
					else {
						QualityLevel level_clone = levelSelected.clone();
						level_clone.setIndex(0);
						playbackIndex.addQualityLevel(level_clone);
						playbackIndex.setMaxWidth(levelSelected.maxWidth());
						playbackIndex.setMaxHeight(levelSelected.maxHeight());
					}

					for(Chunk chunk : index.chunks()) {
						Chunk chunk_clone = chunk.clone();
						playbackIndex.addChunk(chunk_clone);
					}					
				}
				else if (index.type().equals("audio")) {
					QualityLevel levelSelected = null;
					QualityLevel audioMinSelected = null;
					for (QualityLevel level : index.qualityLevels()) {
						if(levelSelected == null || level.bitrate() > levelSelected.bitrate()) {
							if(level.bitrate() <= initAudio)
								levelSelected = level;
						}
						if(audioMinSelected == null || level.bitrate() < audioMinSelected.bitrate() || audioMinSelected.bitrate() <= 0) {
							audioMinSelected = level;
						}
					}

					if(levelSelected == null && audioMinSelected != null) {
						QualityLevel level_clone = audioMinSelected.clone();
						level_clone.setIndex(0);
						playbackIndex.addQualityLevel(level_clone);
					}
					else {
						QualityLevel level_clone = levelSelected.clone();
						level_clone.setIndex(0);
						playbackIndex.addQualityLevel(level_clone);
					}
					for(Chunk chunk : index.chunks()) {
						Chunk chunk_clone = chunk.clone();
						playbackIndex.addChunk(chunk_clone);
					}
				}
				playbackManifest.addStreamIndex(playbackIndex);
			}
			for(Protection aProtection : protections) {
				playbackManifest.addProtection(aProtection);
			}
			this.playbackManifest = playbackManifest.toString();
			CnCLogger.Log.d("Generated playback manifest: \n");
			for(String aLine : this.playbackManifest.toString().split("\n")) {
				CnCLogger.Log.d(getClass().getName(), aLine);
			}
			// For example, 1,000,000 and 128,000 bps over 120 s give (125,000 + 16,000) * 120 =
			// 16,920,000 bytes.
			long videoBytesPerSec = bitRate / 8;
			long audioBytesPerSec = audioBitRate / 8;
			this.expectedSize = (videoBytesPerSec * summedDuration) + (audioBytesPerSec * summedDuration);
			addSegmentDescriptors(VirtuosoContentBox.contentContext, descriptors);
		} catch (CloneNotSupportedException e) {
			// Nothing is inserted on this path, but bitRate, audioBitRate, codecs and the
			// durations have already been changed.
			CnCLogger.Log.e("Caught exception populating manifest.  Most likely this manifest is invalid.", e);
		}
	}
	
	/**
	 * Uses the same joining rule as the media urls in parseHlsElements. Absolute urls and null
	 * pass through unchanged.
	 */
	private String resolveUrl(String url, String baseUrl) {
		if(url != null && !url.startsWith("http")) {
			final String encoded = url;
			if(!encoded.startsWith("/")) {
				if(!baseUrl.endsWith("/")) {
					baseUrl = baseUrl + "/";
				}
			}
			return baseUrl + encoded;
		}
		return url;
	}

	/**
	 * Only types 6, 7 and 8 produce a path; any other type returns an empty string.
	 */
	private String createPlaylistPath(String base)
	{
		String result = "";
		int type = segmentedFileType();
		if(type == 6)
			result = CommonUtil.createPlaylistFile(base, localBaseDir, this.clientProviderAuth(), this.getUuid(), 6);
		else if(type == 7)
			result = CommonUtil.createPlaylistFile(base, localBaseDir, this.clientProviderAuth(), this.getUuid(), 7);
		else if(type == 8)
			result = CommonUtil.createPlaylistFile(base, localBaseDir, this.clientProviderAuth(), this.getUuid(), 8);
		return result;
	}

	@Override
	public long getBitRate() {
		return bitRate;
	}

	@Override
	public long getAudioBitRate() {return audioBitRate; }

	@Override
	public String getPlaybackManifest() {
		return playbackManifest;
	}

	@Override
	public long getTargetDuration() {
		return this.targetDuration;
	}

	@Override
	public long getDuration() {
		return this.summedDuration;
	}

	/**
	 * Passing true makes DownloadSegment.update write only assetUrl and customHeaders, not the
	 * download state.
	 */
	@Override
	public void updateSegment(Context context, ISegment iFileFragment) {
		((IEngVirtuosoFileSegment)iFileFragment).update(context,true);
	}
	/**
	 * The full asset row, written by updateAssetRecord and read back by loadFromCursor. Booleans
	 * are stored as Boolean values, and the progress fraction as raw long bits. expectedSize is
	 * the live getExpectedSize estimate, which may query the segment rows.
	 */
	@Override
	public ContentValues getContentValues() {
		ContentValues args = new ContentValues();
		args.put("assetId", this.getAssetId());
		args.put("currentSize", this.getCurrentSize());
		args.put("assetUrl", this.getAssetURL());
		args.put("description", this.getMetadata());
		args.put("firstPlayTime", this.getFirstPlayTime());
		args.put("endWindow", this.getEndWindow());
		args.put("startWindow", this.getStartWindow());
		args.put("eap", this.getEap());
		args.put("ead", this.getEad());
		args.put("customHeaders", this.customHeaderString());
		args.put("adSupport", this.adSupport());
		args.put("subscribed", this.subscribed());
		args.put("autoCreated", this.autoCreated());
		args.put("hlsdownloadEncryptionKeys", this.downloadEncryptionKeys());
		args.put("hlsVersion", this.version());
		args.put("playlistType", this.playlistType());
		args.put("hlsCodecs", this.codecs());
		args.put("errorType", this.getDownloadStatus());
		args.put("expectedSize", this.getExpectedSize());
		args.put("contentLength", this.getContentLength());
		args.put("filePath", this.getLocalBaseDir());
		args.put("uuid", this.getUuid());
		args.put("pending", this.isPending());
		args.put("contentType", this.getType());
		args.put("subContentType", this.contentType);
		args.put("completeTime", this.getCompletionTime());
		args.put("feedUuid", this.feedUuid());
		args.put("clientAuthority", this.clientProviderAuth());
		args.put("hlsFragmentCompletedCount", this.getTotalSegmentsComplete());
		args.put("hlsVideoFragmentCompletedCount", state.completedVideoSegments.get());
		args.put("hlsFragmentCount", this.getTotalSegments());
		args.put("hlsVideoFragmentCount", state.videoSegments);
		args.put("bitrate", this.getBitRate());
		args.put("audio_bitrate", this.getAudioBitRate());
		args.put("manifest_string", this.getPlaybackManifest());
		args.put("targetDuration", this.getTargetDuration());
		args.put("durationSeconds", this.getDuration());
		args.put("errorCount", this.getErrorCount());
		args.put("hlsRetryCount", this.retryCount());
		args.put("httpStatusCode", this.getLastStatusCode());
		args.put("width", width);
		args.put("height", height);
		args.put("protected", this.protectedContent);
		args.put("unsupportedProtection", this.unsupportedProtection);
		args.put("protectionUuid", this.protectionUuid);
		args.put("hasAllLicenses", this.hasAllLicenses);
		args.put("segmentErrorCount", this.state.segmentErrors.get());
		args.put("downloadPermissionCode", this.downloadPermissionCode);
		args.put("downloadPermissionResponse", Common.Base64Serialization.serialize(this.downloadPermission));
		args.put("activePercentOfDownloads", this.state.ongoingFraction.rawLongBits());
		args.put("assetDownloadLimit", this.getAssetDownloadLimit());
		return args;
	}

	@Override
	public double percentWeighting() {
		return segmentWeight(this.state);
	}

	/**
	 * Each segment's share of the whole is 1/totalSegments, so 200 segments give 0.005. The first
	 * caller stores the value through compareSetGet against 0. The cached value then stays until
	 * cachedWeight is reset to 0, so a later change in totalSegments is not reflected before that.
	 */
	private static double segmentWeight(final SegmentedFileState state) {
		if (state.totalSegments == 0)
			return 0;
		double weight = state.cachedWeight.get();
		if(weight > 0)
			return weight;
		else
			return state.cachedWeight.compareSetGet(0, 1.0/state.totalSegments);
	}

	/**
	 * One hundredth of the weight, so 200 segments give 0.00005, cached in the same way. Within
	 * this class the value is only logged, by FractionCompleteOfParent.
	 */
	private static double segmentPercent(final SegmentedFileState state) {
		if(state.cachedPercent.get() > 0) {
			return state.cachedPercent.get();
		}
		else {
			if(state.totalSegments == 0)
				return 0;
			return state.cachedPercent.setAndGet(segmentWeight(state) / 100);
		}
	}

	/**
	 * Finds the subfolder a templated url sits in, relative to the representation's base url. Path
	 * components that are equal at the same position form the common base, even after a mismatch.
	 * That base is removed and the part before the last remaining slash is returned. For example,
	 * base a/b/c and url a/b/x/y/seg.m4s give x/y. Equal inputs, or a remainder without a slash,
	 * give an empty result.
	 */
	String subfolderOf(String template, String path) {
		if (TextUtils.isEmpty(template))
			template = "";
		if (TextUtils.isEmpty(path))
			path = "";
		CnCLogger.Log.d("base: " + template);
		CnCLogger.Log.d("ref: " + path);
		String subfolder = "";
		if (!template.equals(path)) {
			CnCLogger.Log.d("base and ref differ");
			if (!TextUtils.isEmpty(template)) {
				String[] elems_base = template.split("/");
				String[] elems = path.split("/");
				StringBuilder base_builder = new StringBuilder();
				for (int i = 0; i < elems_base.length && i < elems.length; i++) {
					if (elems_base[i].equals(elems[i])) {
						CnCLogger.Log.d("COMMON ELEMENTS [" + i + "]: b= " + elems_base[i] + ", r= " + elems[i]);
						base_builder.append(elems_base[i]);
						base_builder.append("/");
					}
				}
				CnCLogger.Log.d("COMMON BASE: " + base_builder);
				template = base_builder.toString();
			}

			String without_base = path.replace(template, "");
			int final_slash = without_base.lastIndexOf("/");
			if(final_slash > -1) {
				CnCLogger.Log.d("without_base [" + without_base + "] has subfolder in path");
				subfolder = without_base.substring(0, final_slash);
				CnCLogger.Log.d("subfolders: " + subfolder);
			}
		}
		return subfolder;
	}


	/**
	 * Flattens the MPD into one descriptor list. It holds raw descriptors for the MPD, its
	 * periods, adaptation sets, representations, segment and initialization elements, followed by
	 * the download, initialization and license descriptors interleaved with video segments.
	 * Licenses are fetched synchronously during the walk. The size estimate comes from the highest
	 * video and audio bandwidth, and everything is inserted through addSegmentDescriptors.
	 */
	public void populateDash(VirtuosoMediaPresentationDescription mpd, int initVideo, int initAudio, String codecs) {
		int periodIndex = 0;
		this.expectedSize = 0;
		if (mpd != null) {
			long presentationDuration = mpd.presentationDuration;
			long totalDuration = 0L;
			List<SegmentDescriptor> descriptors = new ArrayList<SegmentDescriptor>();
			List<SegmentDescriptor> videoDownloadSegments = new ArrayList<SegmentDescriptor>();
			List<SegmentDescriptor> otherDownloadSegments = new ArrayList<SegmentDescriptor>();

			SegmentDescriptor mpdTag = new SegmentDescriptor();
			mpdTag.raw = true;
			mpdTag.encrypted = false;
			mpdTag.attributes = mpd.attributes;
			mpdTag.rawData = mpd.rawChildrenDataNoBaseUrl();
			mpdTag.encData = mpd.text;
			mpdTag.rawTag = mpd.name;
			// Ids equal the descriptor's position in the list, so rawParent values point back to
			// earlier descriptors by position and rebuild the element tree.
			mpdTag.id = descriptors.size();
			descriptors.add(mpdTag);
			long period_duration;
			long video_max_bitrate = 0;
			long audio_max_bitrate = 0;
			boolean licenseFetched = false;
			boolean licenseFailed = false;
			for (VirtuosoPeriod period : mpd.periods) {
				SegmentDescriptor periodTag = new SegmentDescriptor();
				periodTag.raw = true;
				periodTag.encrypted = false;
				periodTag.attributes = period.attributes;
				periodTag.rawData = period.rawChildrenDataNoBaseUrl();
				periodTag.encData = period.text;
				periodTag.rawTag = period.name;
				periodTag.id = descriptors.size();
				periodTag.parent = 0;
				descriptors.add(periodTag);
				period_duration = period.duration;

				totalDuration += period_duration;
				for (VirtuosoAdaptationSet adaptationSet : period.adaptationSets) {

					boolean isContentProtected = adaptationSet.hasContentProtection();
					boolean isWidevine = adaptationSet.hasWidevineProtection();
					String pssh = adaptationSet.cencPsshData();

					// Folder key for each adaptation set: the period index, then for non-video
					// sets a type folder with an optional language, then the
					// TEMPLATED_CNC_SUBFOLDER marker. Period 1 with an audio set in en gives
					// 1/audio-en before the marker, and a url subfolder such as x/y may follow the
					// marker. DownloadSegment splits the key on that marker.
					String adaptationSetTemplatedSubType = ""+periodIndex;
					if(adaptationSet.type != 2){
						adaptationSetTemplatedSubType += "/";
						adaptationSetTemplatedSubType += (adaptationSet.type == 3 ? "audio" : (adaptationSet.type == 5 ? "text" : "unknown"));
						adaptationSetTemplatedSubType += TextUtils.isEmpty(adaptationSet.language) ? "" : "-" + adaptationSet.language;
					}

					adaptationSetTemplatedSubType += "TEMPLATED_CNC_SUBFOLDER";

					SegmentDescriptor adaptationSetTag = new SegmentDescriptor();
					adaptationSetTag.raw = true;
					adaptationSetTag.encrypted = false;
					adaptationSetTag.attributes = adaptationSet.attributes;
					adaptationSetTag.rawData = adaptationSet.rawChildrenDataNoBaseUrl();
					adaptationSetTag.encData = adaptationSet.text;
					adaptationSetTag.rawTag = adaptationSet.name;
					adaptationSetTag.id = descriptors.size();
					adaptationSetTag.parent = periodTag.id;
					if(!TextUtils.isEmpty(adaptationSetTemplatedSubType))
						adaptationSetTag.subtype = adaptationSetTemplatedSubType;
					descriptors.add(adaptationSetTag);

					// Below API 18 the first branch is never taken, so any declared protection
					// lands in the unsupported branch.
					boolean supported_drm = Build.VERSION.SDK_INT >= 18;

					for(VirtuosoRepresentation representation : adaptationSet.representations) {

						// Tracks the highest bandwidth across all periods and sets, which the size
						// estimate uses at the end.
						if (adaptationSet.type == 2 && video_max_bitrate < representation.bandwidth ) {
							video_max_bitrate = representation.bandwidth;
						}
						else if(adaptationSet.type == 3 && audio_max_bitrate < representation.bandwidth) {
							audio_max_bitrate = representation.bandwidth;
						}

						SegmentDescriptor representationTag = new SegmentDescriptor();
						representationTag.raw = true;
						representationTag.encrypted = false;
						representationTag.attributes = representation.attributes;
						representationTag.rawData = representation.rawChildrenDataNoBaseUrl();
						representationTag.encData = representation.text;
						representationTag.rawTag = representation.name;
						representationTag.id = descriptors.size();
						representationTag.parent = adaptationSetTag.id;
						descriptors.add(representationTag);

						// The segment element is given its representation id and bandwidth before
						// rawChildrenData and segmentUrls are read from it below.
						representation.vsegment.withRepresentationId(representation.identifier).withBandwidth(representation.bandwidth);

						SegmentDescriptor segmentTag = new SegmentDescriptor();
						segmentTag.raw = true;
						segmentTag.encrypted = false;
						segmentTag.attributes = representation.vsegment.attributes;
						segmentTag.rawData = representation.vsegment.rawChildrenData(true);
						segmentTag.encData = representation.vsegment.text;
						segmentTag.rawTag = representation.vsegment.name;
						segmentTag.id = descriptors.size();
						segmentTag.parent = representationTag.id;
						descriptors.add(segmentTag);

						VirtuosoInitialization initialization = representation.vsegment.initialization();
						// initParent stays -1 when there is no Initialization element. Otherwise
						// it holds the init descriptor's id, which the init download descriptor
						// below uses as its parent.
						int initParent = -1;
						if(initialization != null) {
							SegmentDescriptor initTag = new SegmentDescriptor();
							initTag.raw = true;
							initTag.encrypted = false;
							initTag.attributes = initialization.attributes;
							initTag.rawData = initialization.rawChildrenData(true);
							initTag.encData = initialization.text;
							initTag.rawTag = initialization.name;
							initParent = descriptors.size();
							initTag.id = initParent;
							initTag.parent = segmentTag.id;
							descriptors.add(initTag);
						}
						String initUrl = representation.vsegment.initializationUrl();
						// On API 18 and later, when the set or the representation declares
						// WIDEVINE_UUID protection, the asset is marked protected. If the manager
						// has bit 1, the license is fetched from the init url, or else from the
						// Initialization element's url. The type 7 descriptor records the result
						// in complete, or the error code in parent.
						if(supported_drm && (isWidevine || representation.hasWidevineProtection())) {
							protectedContent = true;
							protectionUuid = UUIDS.WIDEVINE_UUID.toString();
							CnCLogger.Log.d("Content is widevine protected AS level: " + isWidevine);

							CnCLogger.Log.d("init url : " + initUrl);
							String licenseUrl = initUrl;
							if(initialization != null && TextUtils.isEmpty(initUrl)){
								licenseUrl = initialization.url();
								CnCLogger.Log.d("Should use : " + licenseUrl);
							}

							ILicenseManager manager = LicenseManager.buildWithAsset(CommonUtil.getApplicationContext(), this);
							if(!TextUtils.isEmpty(licenseUrl) && (manager.supportedLicenseFlags() & 1) > 0) {
								final SegmentDescriptor d = new SegmentDescriptor();
								d.raw = true;
								d.type = 7;
								d.url = licenseUrl;
								d.complete = false;
								d.id = -1;
								d.rawData = UUIDS.WIDEVINE_UUID.toString();
								// Only UnsupportedDrmException is caught here. Any other exception
								// from the KeyFetcher constructor or from fetch leaves
								// populateDash before anything is inserted.
								final CountDownLatch latch = new CountDownLatch(1);
								KeyFetcher fetcher = null;
								try {
									fetcher = new KeyFetcher(CommonUtil.getApplicationContext(), UUIDS.WIDEVINE_UUID, manager, new KeyFetcher.KeyResponseHandler() {
										@Override
										public void onKeyResponse(String cache_id, byte[] key_response,
																  Exception exception, int errorcode) {
											if (exception != null) {
												if (errorcode == 100) {
													unsupportedProtection = true;
												} else {
													d.parent = errorcode;
												}
												CnCLogger.Log.e("onKeyResponse: ", exception);
											} else {
												CnCLogger.Log.d("onKeyResponse: license received for cacheid: " + cache_id);
												d.complete = true;
											}
											latch.countDown();
										}

										@Override
										public void onProvisioned() {
											CnCLogger.Log.d("onProvisioned");
										}
									}, null);

									fetcher.fetch(licenseUrl, new FragmentedMp4Extractor());
								} catch (UnsupportedDrmException e) {
									CnCLogger.Log.e("onPopulate : ", e);
									unsupportedProtection = true;
									latch.countDown();
								}

								try {
									// Blocks until the callback or the catch counts the latch
									// down. The fetcher is closed in finally even if the wait is
									// interrupted.
									latch.await();
								} catch (InterruptedException e) {
									e.printStackTrace();
								} finally {
									if (fetcher != null) {
										fetcher.close();
									}
								}

								otherDownloadSegments.add(d);
								if(d.complete)
									licenseFetched = true;
								else
									licenseFailed = true;

							}
						} else if(isContentProtected || representation.hasContentProtection()) {
							// Protection of any other scheme, or any protection below API 18,
							// marks the asset protected and unsupported. It also queues a type 7
							// row that has no url and is not complete.
							CnCLogger.Log.w("Content uses unsupported protection 1 drm_supported:" + supported_drm);
							protectedContent = true;
							unsupportedProtection = true;
							SegmentDescriptor downloadSegment = new SegmentDescriptor();
							downloadSegment.raw = true;
							downloadSegment.type = 7;
							downloadSegment.complete = false;
							downloadSegment.id = -1;
							otherDownloadSegments.add(downloadSegment);
						}

						// We should have a segment for each and every url for this representation
						if(!TextUtils.isEmpty(initUrl)) {

							CnCLogger.Log.d("Got Initialization URL: " + initUrl);
							// Segment for this representation's initialization
							SegmentDescriptor descriptor = new SegmentDescriptor();
							// Initialization downloads use type 6 whatever the set's type, and
							// they go into the non-video list.
							descriptor.type = 6;
							if(representation.vsegment.isTemplate()) {
								CnCLogger.Log.d("isTemplated");
								descriptor.subtype = adaptationSetTemplatedSubType + subfolderOf(representation.vsegment.baseUrl(), initUrl);
							}
							else descriptor.subtype = adaptationSetTemplatedSubType;
							descriptor.raw = false;
							descriptor.encrypted = false;
							descriptor.url = initUrl;
							if(initParent > -1)
								descriptor.parent = initParent;
							otherDownloadSegments.add(descriptor);
						}

						// The urls are generated for this period's duration in microseconds.
						List<String> urlsForRepresentation = representation.vsegment.segmentUrls(period.durationUs());

						// Template and base forms produce download descriptors directly, each
						// parented to the segment element. Only templates add a subfolder derived
						// from the url.
						if(!representation.vsegment.isList()) {
							for(String url : urlsForRepresentation) {
								CnCLogger.Log.d("Got Segment URL: " + url);
								SegmentDescriptor mediaSegment = new SegmentDescriptor();
								mediaSegment.type = adaptationSet.type;
								if(representation.vsegment.isTemplate()) {
									CnCLogger.Log.d("isTemplated");
									mediaSegment.subtype = adaptationSetTemplatedSubType + subfolderOf(representation.vsegment.baseUrl(), url);
								}
								else
									mediaSegment.subtype = adaptationSetTemplatedSubType;
								mediaSegment.raw = false;
								mediaSegment.encrypted = false;
								mediaSegment.url = url;
								mediaSegment.parent = segmentTag.id;
								if(mediaSegment.type == 2)
									videoDownloadSegments.add(mediaSegment);
								else
									otherDownloadSegments.add(mediaSegment);
							}
						}
						else {
							// In the list form, each SegmentURL element is also kept as a raw
							// descriptor so the element tree can be rebuilt. List urls always get
							// a subfolder from subfolderOf.
							int listSize = urlsForRepresentation.size();
							List<String> debuggingListUrls = new ArrayList<String>();
							for(int i = 0; i < listSize; i++) {
								SegmentUrl segmentUrl = representation.vsegment.getSegmentUrlElement(i);
								String url = segmentUrl.url();
								SegmentDescriptor ds_segmentUrl = new SegmentDescriptor();
								ds_segmentUrl.raw = true;
								ds_segmentUrl.encrypted = false;
								ds_segmentUrl.attributes = segmentUrl.attributes;
								ds_segmentUrl.rawData = url;
								ds_segmentUrl.encData = segmentUrl.text;
								ds_segmentUrl.rawTag = segmentUrl.name;
								ds_segmentUrl.id = descriptors.size();
								ds_segmentUrl.parent = segmentTag.id;

								// A url already seen in this representation gets no second
								// download descriptor, but its raw SegmentURL descriptor is still
								// added.
								if (!debuggingListUrls.contains(url)) {
									debuggingListUrls.add(url);

									CnCLogger.Log.d("Adding Segment URL: " + url);
									SegmentDescriptor descriptor = new SegmentDescriptor();
									descriptor.type = adaptationSet.type;
									descriptor.subtype = adaptationSetTemplatedSubType + subfolderOf(representation.vsegment.baseUrl(), url);
									descriptor.raw = false;
									descriptor.encrypted = false;
									descriptor.url = url;
									descriptor.parent = segmentTag.id;
									if (descriptor.type == 2)
										videoDownloadSegments.add(descriptor);
									else
										otherDownloadSegments.add(descriptor);
								}

								descriptors.add(ds_segmentUrl);
							}
						}

						// A representation pssh that the license manager already holds a key for
						// is skipped entirely. Otherwise the asset is marked protected, and with
						// bit 1 the license is fetched from the decoded pssh. The queued type 7
						// descriptor keeps the base64 pssh as its url, which fetchLicenses later
						// treats as a cache id.
						final String mpdDef_pssh = representation.cencPsshData();
						if(!TextUtils.isEmpty(mpdDef_pssh) && supported_drm && (isWidevine || representation.hasWidevineProtection())) {
							CnCLogger.Log.d("Representation set pssh: " + mpdDef_pssh);
							Context context = CommonUtil.getApplicationContext();
							ILicenseManager manager = LicenseManager.buildWithAsset(context, this);
							if (manager.getKey(context, mpdDef_pssh) == null) {
								protectedContent = true;
								protectionUuid = UUIDS.WIDEVINE_UUID.toString();
								if((manager.supportedLicenseFlags() & 1) > 0) {
									final SegmentDescriptor d = new SegmentDescriptor();
									d.raw = true;
									d.type = 7;
									d.url = mpdDef_pssh;
									d.complete = false;
									d.id = -1;
									d.rawData = UUIDS.WIDEVINE_UUID.toString();
									final CountDownLatch latch = new CountDownLatch(1);
									KeyFetcher fetcher = null;
									try {
										fetcher = new KeyFetcher(CommonUtil.getApplicationContext(), UUIDS.WIDEVINE_UUID, manager, new KeyFetcher.KeyResponseHandler() {
											@Override
											public void onKeyResponse(String cache_id, byte[] key_response,
																	  Exception exception, int errorcode) {
												if (exception != null) {
													if (errorcode == 100) {
														unsupportedProtection = true;
													} else {
														d.parent = errorcode;
													}
													CnCLogger.Log.e("onKeyResponse rep pssh: ", exception);
												} else {
													CnCLogger.Log.d("onKeyResponse rep pssh: license received for cacheid: " + cache_id);
													d.complete = true;
												}
												latch.countDown();
											}

											@Override
											public void onProvisioned() {
												CnCLogger.Log.d("onProvisioned  rep pssh");
											}
										}, null);
										fetcher.drmInitData(new IDrmInitData() {

											@Override
											public SchemeInitData get(UUID schemeUuid) {
												final SchemeInitData data = new SchemeInitData("video/mp4",
														Base64.decode(mpdDef_pssh, Base64.NO_WRAP));
												return data;
											}
										});
									} catch (UnsupportedDrmException e) {
										CnCLogger.Log.e("onPopulate rep pssh: ", e);
										unsupportedProtection = true;
										latch.countDown();
									}

									try {
										latch.await();
									} catch (InterruptedException e) {
										e.printStackTrace();
									} finally {
										if (fetcher != null) {
											fetcher.close();
										}
									}
									otherDownloadSegments.add(d);
									if (d.complete)
										licenseFetched = true;
									else
										licenseFailed = true;
								}
							}
						}
					}
					// Same handling as the representation pssh, for the set-level pssh. It runs
					// once per set after its representations, and it requires the set itself to
					// declare WIDEVINE_UUID protection.
					if (supported_drm && isWidevine && !TextUtils.isEmpty(pssh)) {
						CnCLogger.Log.d("Adaptation set pssh: " + pssh);
						Context context = CommonUtil.getApplicationContext();
						ILicenseManager manager = LicenseManager.buildWithAsset(context, this);
						if (manager.getKey(context, pssh) == null) {
							protectedContent = true;
							protectionUuid = UUIDS.WIDEVINE_UUID.toString();
							if ((manager.supportedLicenseFlags() & 1) > 0) {
								final SegmentDescriptor d = new SegmentDescriptor();
								d.raw = true;
								d.type = 7;
								d.url = pssh;
								d.complete = false;
								d.id = -1;
								d.rawData = UUIDS.WIDEVINE_UUID.toString();
								final CountDownLatch latch = new CountDownLatch(1);
								KeyFetcher fetcher = null;
								try {
									fetcher = new KeyFetcher(CommonUtil.getApplicationContext(), UUIDS.WIDEVINE_UUID, manager, new KeyFetcher.KeyResponseHandler() {
										@Override
										public void onKeyResponse(String cache_id, byte[] key_response,
																  Exception exception, int errorcode) {
											if (exception != null) {
												if (errorcode == 100) {
													unsupportedProtection = true;
												} else {
													d.parent = errorcode;
												}
												CnCLogger.Log.e("onKeyResponse adaptation pssh: ", exception);
											} else {
												CnCLogger.Log.d("onKeyResponse adaptation pssh: license received for cacheid: " + cache_id);
												d.complete = true;
											}
											latch.countDown();
										}

										@Override
										public void onProvisioned() {
											CnCLogger.Log.d("onProvisioned adaptation pssh");
										}
									}, null);
									fetcher.drmInitData(new IDrmInitData() {

										@Override
										public SchemeInitData get(UUID schemeUuid) {
											final SchemeInitData data = new SchemeInitData("video/mp4",
													Base64.decode(pssh, Base64.NO_WRAP));
											return data;
										}
									});
								} catch (UnsupportedDrmException e) {
									CnCLogger.Log.e("onPopulate adaptation pssh: ", e);
									unsupportedProtection = true;
									latch.countDown();
								}

								try {
									latch.await();
								} catch (InterruptedException e) {
									e.printStackTrace();
								} finally {
									if (fetcher != null) {
										fetcher.close();
									}
								}
								otherDownloadSegments.add(d);
								if (d.complete)
									licenseFetched = true;
								else
									licenseFailed = true;
							}
						}
					}
				}
				// Counts periods so that each period's segments go into their own numbered folder.
				periodIndex++;
			}


			// Alternates non-video and video downloads. With fewer others, the leftover video
			// follows: 3 others and 5 video give o0 v0 o1 v1 o2 v2 v3 v4. With more others, the
			// surplus comes first: 5 others and 3 video give o0 o1 o2 v0 o3 v1 o4 v2.
			int otherSegmentCount = otherDownloadSegments.size();
			int videoSegmentCount = videoDownloadSegments.size();
			CnCLogger.Log.d("Adding " + (otherSegmentCount+videoSegmentCount) + " media segments.");
			int diff = otherSegmentCount - videoSegmentCount;
			if(diff < 0) {
				for (int i = 0; i < videoSegmentCount; i++) {
					if(i < otherSegmentCount)
						descriptors.add(otherDownloadSegments.get(i));
					descriptors.add(videoDownloadSegments.get(i));
				}
			}
			else if(diff > 0) {
				for (int i = 0; i < otherSegmentCount; i++) {
					descriptors.add(otherDownloadSegments.get(i));
					if(i >= diff)
						descriptors.add(videoDownloadSegments.get(i-diff));
				}
			}
			else {
				for (int i = 0; i < otherSegmentCount; i++) {
					descriptors.add(otherDownloadSegments.get(i));
					descriptors.add(videoDownloadSegments.get(i));
				}
			}

			long videoBps = video_max_bitrate / 8;
			long audioBps = audio_max_bitrate / 8;
			// presentationDuration is used unless it is zero or negative while the period sum is
			// larger. The result is divided by 1000, so periods summing 125,500 with a
			// presentation of 120,000 give 120.
			long durationSeconds = (totalDuration < presentationDuration || totalDuration > presentationDuration && presentationDuration > 0
					? presentationDuration : totalDuration) / 1000;
			// For example, 4,000,000 and 128,000 bps maxima over 120 give 500,000 * 120 + 16,000 *
			// 120 = 61,920,000 bytes.
			expectedSize = (videoBps * durationSeconds) + (audioBps * durationSeconds);

			CnCLogger.Log.d("MPD TargetDuration: " + presentationDuration + " , SummedDuration: " + durationSeconds);

			this.summedDuration = durationSeconds;

			addSegmentDescriptors(VirtuosoContentBox.contentContext, descriptors);
			// Cleared after the insert changed totalSegments, so the next weight is 1/new total.
			this.state.cachedWeight.setAndGet(0);
			// Broadcasts and the refresh reschedule happen only for protected content whose
			// protection is supported.
			if(protectedContent && !unsupportedProtection) {
				DrmRefreshWorker.reschedule();
				Context context = CommonUtil.getApplicationContext();
				if(licenseFetched)
					sendLicenseUpdate(context, true);
				if(licenseFailed)
					sendLicenseUpdate(context, false);
			}
		}
	}

	/**
	 * Broadcasts this file, parceled through writeToParcel, with the did_fail flag, under an
	 * action prefixed by the client provider authority. The callers send one broadcast for fetched
	 * licenses and one for failed ones.
	 */
	private void sendLicenseUpdate(final Context context, boolean didFail) {
		Bundle data = new Bundle();
		data.putParcelable("notification_file", this);
		data.putBoolean("did_fail", didFail);
		CommonUtil.Broadcasts.sendBroadcastWithContext(clientProviderAuth() + ".virtuoso.intent.action.ASSET_LICENSE_UPDATE", data, context, VirtuosoContentBox.ClientMessageReceiver.class);
	}

	/**
	 * A plain int is enough because each increment happens before a latch countDown, and the count
	 * is read only after the awaits.
	 */
	private static final class CompletionCounter {
		private int count = 0;
	}

	/**
	 * Row-backed view of one segment that reports progress to its parent. It shares the parent's
	 * SegmentedFileState and its currentSize accumulator, so size changes move the asset's byte
	 * total and ongoingFraction. Objects read from a cursor carry the row id. Objects built from
	 * descriptors have id -1 and status 1 until they are stored.
	 */
	private static class DownloadSegment implements IEngVirtuosoFileSegment {
		String parentUuid, localBaseDir, clientAuthority;
		String filePath = null, remotePath = null, customHeaders, rawData, rawTag, subtype, mimeType, rawAttribs = null;
		int type, id = -1, statusCode = 0, downloadStatus = 0, rawParent, rawId, containsAd;
		double expectedSize = -1, contentLength = -1, currentSize = 0;
		long duration = 0, completeTime = -1 ;
		boolean pending = false, encrypted = false, rawSegment, markedComplete = false;
		String encData = null, encMethod = null;
		/**
		 * How much of ongoingFraction this segment has already added. It is saved as
		 * lastPercentContribution, so after a reload applyProgress adds only new progress, not the
		 * whole amount again.
		 */
		Double percentContribution = new Double(0);
		SegmentedFileState state;
		/**
		 * Same object as the parent's currentSize, so setCurrentSize adjusts the asset total in
		 * place.
		 */
		CommonUtil.AtomicDouble sharedProgress;


		DownloadSegment(Cursor cursor, VirtuosoSegmentedFile parent) {
			parentUuid = parent.getUuid();
			localBaseDir = parent.getLocalBaseDir();
			clientAuthority = parent.clientProviderAuth();
			state = parent.state;
			sharedProgress = parent.currentSize;

			remotePath = cursor.getString(cursor.getColumnIndex("assetUrl"));
			filePath = cursor.getString(cursor.getColumnIndex("filePath"));
			id = cursor.getInt(cursor.getColumnIndex("_id"));
			expectedSize = cursor.getLong(cursor.getColumnIndex("expectedSize"));
			contentLength = cursor.getLong(cursor.getColumnIndex("contentLength"));
			currentSize = cursor.getLong(cursor.getColumnIndex("currentSize"));
			downloadStatus = (int)cursor.getLong(cursor.getColumnIndex("errorType"));
			pending = cursor.getShort(cursor.getColumnIndex("pending")) == 1;
			duration = cursor.getLong(cursor.getColumnIndex("duration"));
			encrypted = cursor.getShort(cursor.getColumnIndex("enc_fragment")) == 1;
			encData = cursor.getString(cursor.getColumnIndex("enc_data"));
			encMethod = cursor.getString(cursor.getColumnIndex("enc_method"));
			customHeaders = cursor.getString(cursor.getColumnIndex("customHeaders"));
			statusCode = cursor.getInt(cursor.getColumnIndex("httpStatusCode"));
			rawSegment = cursor.getShort(cursor.getColumnIndex("isRaw")) == 1;
			rawTag = cursor.getString(cursor.getColumnIndex("rawTag"));
			rawData = cursor.getString(cursor.getColumnIndex("rawData"));
			type = cursor.getInt(cursor.getColumnIndex("fileType"));
			subtype = cursor.getString(cursor.getColumnIndex("fileSubtype"));
			mimeType = cursor.getString(cursor.getColumnIndex("mimeType"));
			rawAttribs = cursor.getString(cursor.getColumnIndex("rawAttribs"));
			rawId = cursor.getInt(cursor.getColumnIndex("rawId"));
			rawParent = cursor.getInt(cursor.getColumnIndex("rawParent"));
			// Stored as raw long bits, matching Double.doubleToRawLongBits in updatevalues.
			percentContribution = Double.longBitsToDouble(cursor.getLong(cursor.getColumnIndex("lastPercentContribution")));
			containsAd = cursor.getInt(cursor.getColumnIndex("containsAd"));
		}

		DownloadSegment(SegmentDescriptor descriptor, VirtuosoSegmentedFile parent) {
			parentUuid = parent.getUuid();
			localBaseDir = parent.getLocalBaseDir();
			clientAuthority = parent.clientProviderAuth();
			state = parent.state;
			sharedProgress = parent.currentSize;

			remotePath = descriptor.url;
			duration = descriptor.duration;
			// Only non-raw descriptors become pending downloads; raw manifest rows are stored
			// already settled.
			pending = !descriptor.raw;
			encrypted = descriptor.encrypted;
			encData = descriptor.encData;
			encMethod = descriptor.encMethod;
			rawSegment = descriptor.raw;
			rawId = descriptor.id;
			rawTag = descriptor.rawTag;
			// raw segments can be multiple lines
			rawData = descriptor.rawData;
			rawAttribs = descriptor.attributes;
			rawParent = descriptor.parent;
			type = descriptor.type;
			subtype = descriptor.subtype;

			filePath = null;
			id = -1;
			expectedSize = -1;
			contentLength = 0;
			currentSize = 0;
			downloadStatus = 1;
			customHeaders = null;
			statusCode = 0;
			mimeType = null;
			percentContribution = 0.0;
			containsAd = 0;
		}

		@Override
		public void setMarkedComplete(boolean value) {
			markedComplete = value;
		}

		@Override
		public boolean isMarkedComplete() {
			return markedComplete;
		}

		@Override
		public void setRemotePath(String url)
		{
			remotePath = url;
		}

		@Override
		public int getId() {
			return id;
		}

		@Override
		public long getDuration() {
			return duration;
		}

		/**
		 * Returns the path only when canPlay answers 1 for the parent asset. internalFilePath
		 * returns it without that check.
		 */
		@Override
		public String getFilePath() {			
			if(new PermissionManager().canPlay(CommonUtil.getApplicationContext(), clientAuthority, parentUuid) != 1) {
				return null;
			}
			return filePath;
		}

		@Override
		public String getRemotePath() {
			return remotePath;
		}

		@Override
		public double getExpectedSize() {
			return expectedSize;
		}

		/**
		 * When a path is set, the on-disk length wins and is cached in currentSize. File.length()
		 * returns 0 for a file that does not exist yet, so a path set before the download starts
		 * reads as 0.
		 */
		@Override
		public double getCurrentSize() {
			if(!TextUtils.isEmpty(filePath)) {
				java.io.File seg = new java.io.File(filePath);
				currentSize = seg.length();
				return currentSize;
			}
			return currentSize;
		}

		@Override
		public boolean isPending() {
			return pending;
		}

		@Override
		public int getDownloadStatus() {
			return downloadStatus;
		}

		@Override
		public int getType() {
			return type;
		}

		/**
		 * Returns the part before TEMPLATED_CNC_SUBFOLDER. For 1/audio-en, then the marker, then
		 * x/y, it gives 1/audio-en; subtypePath gives 1/audio-en/x/y, and getTemplatedSubtypeSub
		 * gives x/y.
		 */
		@Override
		public String getSubtype()
		{
			String[] split = splitSubtypes();
			if(split.length > 0)
				return split[0];
			return subtype;
		}

		private String subtypePath() {
			String[] split = splitSubtypes();
			if(split.length > 1)
				return split[0] + "/" + split[1];
			else if(split.length > 0)
				return split[0];
			return null;
		}

		@Override
		public String getTemplatedSubtypeSub() {
			String[] split = splitSubtypes();
			if(split.length > 1)
				return split[1];
			return "";
		}

		/**
		 * The marker has no regex metacharacters, so String.split matches it literally. A subtype
		 * without the marker comes back as a single element.
		 */
		String[] splitSubtypes() {
			if(!TextUtils.isEmpty(subtype))
				return subtype.split("TEMPLATED_CNC_SUBFOLDER");
			return new String[0];
		}

		@Override
		public String getTemplatedSubtypeSubTag() {
			return "TEMPLATED_CNC_SUBFOLDER";
		}

		@Override
		public double percentWeighting() {
			return segmentWeight(this.state);
		}

		/**
		 * This segment's fraction of its bytes multiplied by its weight: 1.5 of 3 MB with 200
		 * segments gives 0.5 * 0.005 = 0.0025. An unknown expected size (<= 0) contributes 0.
		 */
		@Override
		public double FractionCompleteOfParent() {
			double fractionOfSegment = fractionOfSegment();
			double segmentWeight = segmentWeight(state);
			double segmentPercent = segmentPercent(state);
			CnCLogger.Log.v("Segment " + getId() + " Calculating fraction complete for Parent: segmentWeight = "+segmentWeight);
			CnCLogger.Log.v("Segment " + getId() + " Calculating fraction complete for Parent: mCurrentSize = "+currentSize);
			CnCLogger.Log.v("Segment " + getId() + " Calculating fraction complete for Parent: mExpectedSize = "+expectedSize);
			CnCLogger.Log.v("Segment " + getId() + " Calculating fraction complete for Parent: 1 % of segment = "+segmentPercent);
			CnCLogger.Log.v("Segment " + getId() + " Calculating fraction complete for Parent: fraction of segment = "+fractionOfSegment);

			double fractionOfTheParentTheSegmentRepresents = fractionOfSegment*segmentWeight;
			CnCLogger.Log.v("Segment " + getId() + " Calculating fraction complete for Parent: fraction of parent = "+fractionOfTheParentTheSegmentRepresents);
			return fractionOfTheParentTheSegmentRepresents;
		}

		private double fractionOfSegment() {
			if(expectedSize <= 0) return 0.0;
			return currentSize / expectedSize;
		}

		@Override
		public void setType(int type) {
			this.type = type;
		}
		
		@Override
		public void setSubtype(String subtype) {
			this.subtype = subtype; 
		}

		@Override
		public void setExpectedSize(double expectedSize) {
			this.expectedSize = expectedSize;
		}

		/**
		 * Moves the parent's byte total by the change rather than by the new value, so growing
		 * sizes add correctly: 100 and then 250 add 100 and then 150. A shrink that would push the
		 * total below zero clamps it at 0.
		 */
		@Override
		public void setCurrentSize(double aCurrentSize) {
			double difference = aCurrentSize - currentSize;
			if(sharedProgress.addAndGet(difference) < 0 ) {
				sharedProgress.set(0);
			}
			currentSize = aCurrentSize;
			applyProgress();
		}

		/**
		 * Adds only the difference from this segment's previous contribution to the shared
		 * fraction, then records the new contribution. For example, moving from 0.001 to 0.0025
		 * adds 0.0015.
		 */
		private void applyProgress() {
			double newFractionOfParent = FractionCompleteOfParent();
			CnCLogger.Log.v("Current Percentage contributed by segment " + this.id + " is " + percentContribution);
			CnCLogger.Log.v("Current Fraction of Parent upd by segment " + this.id + " is " + newFractionOfParent);
			double newAmountToContributeToOngoingPercent = (newFractionOfParent - percentContribution);
			CnCLogger.Log.v("new contribution %  to Parent  by segment " + this.id + " is " + newAmountToContributeToOngoingPercent);
			percentContribution += newAmountToContributeToOngoingPercent;
			CnCLogger.Log.v("CNew Calc Percentage contributed by segment " + this.id + " is " + percentContribution);
			CnCLogger.Log.v("applying new contribution to ongoing");
			final double newFraction = state.ongoingFraction.addAndGet(newAmountToContributeToOngoingPercent);
			CnCLogger.Log.v("Current Ongoing Fraction = " + newFraction);
		}

		@Override
		public void setPending(boolean pending) {
			this.pending = pending;
		}

		@Override
		public void setDownloadStatus(int status)
		{
			downloadStatus = status;
		}

		@Override
		public void setMimeType(String aMimeType)
		{
			mimeType = aMimeType;
		}

		@Override
		public String getMimeType()
		{
			return mimeType;
		}

		@Override
		public void setParentUuid(String aParentUuid)
		{
			parentUuid = aParentUuid;
		}

		/**
		 * Returns two disjoint sets: true gives only assetUrl and customHeaders, false gives the
		 * download state. addSegmentToFile merges both, while update writes only the set it asks
		 * for.
		 */
		@Override
		public ContentValues updatevalues(boolean headersOnly) {
			ContentValues args = new ContentValues();
			if(headersOnly) {
				args.put("assetUrl", remotePath);				
				args.put("customHeaders", customHeaders);
			}
			else {
				args.put("currentSize", currentSize);
				args.put("expectedSize", expectedSize);
				args.put("contentLength", contentLength);
				args.put("errorType", downloadStatus);
				args.put("httpStatusCode", statusCode);
				args.put("filePath", filePath);
				args.put("pending", pending ? 1 : 0);
				args.put("fileType", type);
				args.put("fileSubtype", subtype);
				args.put("mimeType", mimeType);
				args.put("lastPercentContribution", Double.doubleToRawLongBits(percentContribution));
				// completeTime stays out of the values until markComplete sets a real time, so the
				// -1 default never overwrites a stored time.
				if(completeTime > 1)
					args.put("completeTime", completeTime);
				args.put("containsAd", containsAd);
			}
			return args;
		}

		/**
		 * Sets status 10, clears pending and snaps currentSize to expectedSize when it is known.
		 * It also increases completedSegments and sets markedComplete, so downloaderUpdateSegment
		 * adds to the video count once. The snap bypasses setCurrentSize, so only the fraction
		 * moves here, not the parent's byte total.
		 */
		@Override
		public void markComplete() {
			completeTime = System.currentTimeMillis() / 1000;
			downloadStatus = 10;
			pending = false;
			markedComplete = true;
			if(expectedSize > -1)
				currentSize = expectedSize;
			state.completedSegments.incrementAndGet();
			applyProgress();
		}

		/**
		 * Equivalent to update with the download-state value set.
		 */
		@Override
		public boolean saveOnCompleteMessage(Context aContext)
		{
			CnCLogger.Log.v("Save on Segment complete");
			return update(aContext,false);
		}

		/**
		 * Writes by row id. It returns false when the provider reports no row updated or the
		 * update throws.
		 */
		@Override
		public boolean update(Context context, boolean updateCustomHeaders) {
			if (context == null)
				throw new IllegalArgumentException("Invalid Context");

			ContentResolver cr = context.getContentResolver();
			int count = 0;
			try {
				// update the record from which this segment was selected
				count = cr.update(ContentUris.withAppendedId(FileSegment.SegmentColumns.CONTENT_URI(clientAuthority), id), updatevalues(updateCustomHeaders), null, null);
				CnCLogger.Log.dev("updated records " + count);
			} catch (Exception e) {
				CnCLogger.Log.e("failed updating fragment", e);
			}
			if(count <= 0) {
				return false;
			}
			return true;
		}

		@Override
		public void setFilePath(String aPath) {
			filePath = aPath;
		}

		/**
		 * Encryption key rows keep the directory of the built path but are named key<id>.key, so
		 * id 12 gives .../key12.key. A null path stays null.
		 */
		@Override
		public void generateFilePath()
		{
			String path = buildFilePath(remotePath, subtypePath(), id);
			if(path != null && encrypted) {
				path = path.substring(0, path.lastIndexOf("/")) + "/key" + id + ".key";
			}
			setFilePath(path);
		}

		/**
		 * The layout is localBaseDir, then an optional subtype folder created on demand, then
		 * <id>-<last url path part>, or <id>.ts when the url path ends in a slash. Ad segments get
		 * an ad- prefix with a random part. For example, id 42, subtype 0/audio and url path
		 * /v/s1.ts give base/0/audio/42-s1.ts. A malformed url or a path outside the base returns
		 * null.
		 */
		private String buildFilePath(String url, String subtype, int segment_id) {
			if(TextUtils.isEmpty(url)) return null;
			try {
				StringBuilder builder = new StringBuilder();
				builder.append(localBaseDir);
				if(subtype != null) {
					builder.append(subtype);
					builder.append("/");
					if(!isInsideBaseDir(builder.toString())) {
						CnCLogger.Log.w("Segment subfolder resolves outside the asset directory: " + subtype);
						return null;
					}
					java.io.File dir = new java.io.File(builder.toString());
					if(!dir.exists()) {
						CnCLogger.Log.d("Creating directory: " + builder.toString());
						try {
							if(!dir.mkdirs()) {
								CnCLogger.Log.d("Did not create directory: " + builder.toString());
							}
						} catch (SecurityException e) {
							CnCLogger.Log.d("This exception has been handled gracefully.  Logging for tracking purposes.", e);
						}
					}
				}
				// Add segment number to file name;
				String name = Integer.toString(segment_id);
				if(containsAd())
					name = "ad-" + UUID.randomUUID().toString().substring(14) + "-" + name;

				String path = new URL(url).getPath();
				// Adding 1 keeps the index at 0 or above even when no slash is found, so urlEnd is
				// always computed. An empty end falls back to the .ts name.
				int index_of_slash = path.lastIndexOf("/") + 1;
				String urlEnd = null;
				if(index_of_slash >= 0)
					urlEnd = path.substring(index_of_slash);
				if(!TextUtils.isEmpty(urlEnd))
					builder.append(name + "-" + urlEnd);
				else {
					builder.append(name);
					builder.append(".ts");
				}
				if(!isInsideBaseDir(builder.toString())) {
					CnCLogger.Log.w("Segment path resolves outside the asset directory: " + builder.toString());
					return null;
				}
				return builder.toString();
			}
			catch(Exception e)
			{
				CnCLogger.Log.d("This exception was eaten with no action.  Logging for tracking purposes.", e);
			}
			return null;
		}

		/**
		 * Compares canonical paths, which resolve .. and symbolic links, so a subtype of ../x is
		 * rejected. The separator is appended to the base so a sibling directory such as
		 * base-other does not pass the prefix test. An empty base compares against the current
		 * directory.
		 */
		private boolean isInsideBaseDir(String path) throws IOException {
			String base = new java.io.File(TextUtils.isEmpty(localBaseDir) ? "." : localBaseDir).getCanonicalPath();
			String target = new java.io.File(path).getCanonicalPath();
			String prefix = base.endsWith(java.io.File.separator) ? base : base + java.io.File.separator;
			return target.equals(base) || target.startsWith(prefix);
		}

		@Override
		public boolean isEncryptionSegment() {
			return encrypted;
		}

		@Override
		public String encryptData() {
			return encData;
		}

		@Override
		public String encryptMethod() {
			return encMethod;
		}

		@Override
		public String internalFilePath() {
			return filePath;
		}

		/**
		 * Headers are stored as a JSON string under the key headers, and getCustomHeaders reads
		 * them back from the same key.
		 */
		@Override
		public void setCustomHeaders(Bundle headers) {
			customHeaders = CommonUtil.bundleToJsonString(headers, "headers");
		}

		@Override
		public Bundle getCustomHeaders() {
			return CommonUtil.jsonStringToBundle(customHeaders, "headers");
		}

		@Override
		public int getLastStatusCode() {
			return statusCode;
		}

		@Override
		public void setStatusCode(int code) {
			statusCode = code;
		}

		@Override
		public double getContentLength() {
			return contentLength;
		}

		@Override
		public void setContentLength(double contentLength) {
			this.contentLength = contentLength;
		}

		@Override
		public String getParentUuid() {
			return parentUuid;
		}
		
		@Override
		public boolean isRawDataSegment() {
			return rawSegment;
		}

		@Override
		public String getRawTag() {
			return rawTag;
		}

		@Override
		public String getRawData() {
			return rawData;
		}

		@Override
		public int getRawParent() {
			return rawParent;
		}

		@Override
		public int getRawId() {
			return rawId;
		}

		@Override
		public String getRawAttribs() {
			return rawAttribs;
		}

		/**
		 * containsAd holds one of three values: 1 answers containsAd, 2 answers updatingAd, and 0
		 * answers neither. Clearing one flag only clears its own value, so setContainsAd(false)
		 * leaves a 2 as it is.
		 */
		@Override
		public boolean containsAd() {
			return containsAd == 1;
		}

		@Override
		public void setContainsAd(boolean containsAd) {
			if (containsAd)
				this.containsAd = 1;
			else if (this.containsAd == 1)
				this.containsAd = 0;
		}

		@Override
		public boolean updatingAd() {
			return containsAd == 2;
		}

		@Override
		public void setUpdatingAd(boolean updatingAd) {
			if (updatingAd)
				this.containsAd = 2;
			else if (this.containsAd == 2)
				this.containsAd = 0;
		}

		/**
		 * Adopts another segment's file and download state, then writes it to this row by this
		 * segment's own id. The raw tree fields, custom headers, completeTime and
		 * percentContribution keep their values. A count other than 1 is only logged.
		 */
		@Override
		public void copyFileDetails(Context context, IEngVirtuosoFileSegment segment)
		{
			this.filePath = segment.internalFilePath();
			this.remotePath = segment.getRemotePath();
			this.expectedSize = segment.getExpectedSize();
			this.contentLength = segment.getContentLength();
			this.currentSize = segment.getCurrentSize();
			this.pending = segment.isPending();
			this.duration = segment.getDuration();
			this.encrypted = segment.isEncryptionSegment();
			this.encData = segment.encryptData();
			this.encMethod = segment.encryptMethod();
			this.statusCode = segment.getLastStatusCode();
			this.downloadStatus = segment.getDownloadStatus();
			this.type = segment.getType();
			// For another DownloadSegment, the full subtype including the marker part is copied,
			// because getSubtype would drop the templated subfolder.
			this.subtype = segment instanceof DownloadSegment ? ((DownloadSegment) segment).subtype : segment.getSubtype();
			this.markedComplete = segment.isMarkedComplete();
			this.mimeType = segment.getMimeType();

			// configure the values to insert
			ContentValues values = new ContentValues();
			values.put("filePath", filePath);
			values.put("assetUrl", remotePath);
			values.put("currentSize", currentSize);
			values.put("expectedSize", expectedSize);
			values.put("contentLength", contentLength);
			values.put("errorType", downloadStatus);
			values.put("httpStatusCode", statusCode);
			values.put("pending", pending ? 1 : 0);
			values.put("fileType", type);
			values.put("fileSubtype", subtype);
			values.put("mimeType", mimeType);

			values.put("duration", duration);
			values.put("enc_fragment", encrypted);
			values.put("enc_data", encData);
			values.put("enc_method", encMethod);

			ContentResolver cr = context.getContentResolver();
			int count = 0;
			try {
				count = cr.update(ContentUris.withAppendedId(FileSegment.SegmentColumns.CONTENT_URI(this.clientAuthority), this.id), values, null, null);
				if (count != 1)
					CnCLogger.Log.w("Failed to save fragment update on copy");
			}catch (Exception e) {
				CnCLogger.Log.e("failed copy fragment",e);
			}
		}
	}
	/**
	 * Transient description of one row before it is inserted. Raw descriptors hold manifest
	 * elements with rawTag, rawData, attributes, a tree id and a parent. Other descriptors are
	 * downloads identified by url. For type 7 rows, complete and parent carry the license result
	 * instead of tree links.
	 */
	private static class SegmentDescriptor {
		String url;
		long duration;
		boolean encrypted;
		String encMethod;
		String encData;
		String rawTag;
		String rawData;
		int type;
		String subtype;
		String attributes;
		int parent;
		int id;
		boolean raw = false;
		boolean complete = false;
	}
}
