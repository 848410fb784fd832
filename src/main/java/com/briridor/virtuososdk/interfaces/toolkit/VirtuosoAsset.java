/*
 * Holds the mutable state shared by downloadable assets and carries it across process boundaries.
 * readFromParcel and writeToParcel first let VirtuosoIdentifier handle its own fields, then read
 * or write this class's fields in one fixed order, so the two lists must stay in step. Most
 * members are plain accessors. The derived ones are the fraction complete, the custom headers kept
 * as a JSON string and turned into a Bundle on request, and the permission response kept as an
 * object but parcelled as a Base64 string.
 */
package com.briridor.virtuososdk.interfaces.toolkit;

import android.os.Bundle;
import android.os.Parcel;

import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.client.IAssetPermission;
import com.briridor.virtuososdk.internal.interfaces.IEngVAsset;
import com.briridor.virtuososdk.utility.CommonUtil;

/**
 * The state that every downloadable asset keeps: what it is, where it comes from, how far its
 * download has got, when it may be played and what the backplane permitted.
 */
public abstract class VirtuosoAsset extends VirtuosoIdentifier implements IEngVAsset {

	protected String assetId;
	protected String assetUrl;
	protected String metadata;
	/**
	 * -1 stands for an unknown expected size. getFractionComplete reports 0 for it, and for any
	 * value of 0 or below.
	 */
	protected double expectedSize = -1;
	/**
	 * Final and reached only through get and set, so the holder is never replaced, unlike the
	 * plain double fields around it.
	 */
	protected final CommonUtil.AtomicDouble currentSize = new CommonUtil.AtomicDouble();
	protected double contentLength = -1;
	protected int downloadStatus = 0;
	protected int statusCode = 0;
	protected long errorCount = 0;
	protected boolean pending = true;
	protected long completionTime = 0;
	protected long startWindow = 0;
	/**
	 * The default start window is 0 and the default end window is Long.MAX_VALUE, the widest range
	 * a long allows.
	 */
	protected long endWindow = Long.MAX_VALUE;
	protected long eap = -1;
	protected long ead = -1;
	protected long firstPlayTime = 0;
	/** The custom request headers as JSON. */
	protected String customHeaders;
	protected String feedUuid;
	protected boolean autoCreated;
	protected boolean subscribed;
	protected int retryCount;
	protected int contentState = 0;
	/**
	 * DOWNLOAD_PERMISSION_NOT_SET is an unqualified constant, so it comes from a supertype. It
	 * stays in place until setDownloadPermissionCode or readFromParcel replaces it.
	 */
	protected int downloadPermissionCode = DOWNLOAD_PERMISSION_NOT_SET;
	protected IAssetPermission downloadPermission;
	protected int assetDownloadLimit = -1;
	protected int adSupport = 0;

	protected VirtuosoAsset(int type, int contentType) {
		super(type, contentType);
	}

	/**
	 * Reads after the base class's fields, in the order writeToParcel writes them. A field added
	 * to one method must be added at the same position in the other, or every later value is
	 * misread.
	 */
	@Override
	protected void readFromParcel(Parcel parcel) {
		super.readFromParcel(parcel);
		assetId = readStringProperty(parcel);
		assetUrl = readStringProperty(parcel);
		metadata = readStringProperty(parcel);
		expectedSize = parcel.readDouble();
		currentSize.set(parcel.readDouble());
		contentLength = parcel.readDouble();
		downloadStatus = parcel.readInt();
		statusCode = parcel.readInt();
		errorCount = parcel.readLong();
		// Booleans are parcelled as ints, and any nonzero value means true.
		pending = parcel.readInt() != 0;
		completionTime = parcel.readLong();
		startWindow = parcel.readLong();
		endWindow = parcel.readLong();
		eap = parcel.readLong();
		ead = parcel.readLong();
		firstPlayTime = parcel.readLong();
		customHeaders = readStringProperty(parcel);
		feedUuid = readStringProperty(parcel);
		autoCreated = parcel.readInt() != 0;
		subscribed = parcel.readInt() != 0;
		retryCount = parcel.readInt();
		contentState = parcel.readInt();
		downloadPermissionCode = parcel.readInt();
		// The permission arrives as a Base64 string and is turned back into an object by
		// Common.Base64Serialization. A non-null result that is not an IAssetPermission makes the
		// cast throw ClassCastException.
		downloadPermission = (IAssetPermission) Common.Base64Serialization.deserialize(readStringProperty(parcel));
		assetDownloadLimit = parcel.readInt();
		adSupport = parcel.readInt();
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		writeStringProperty(parcel, assetId);
		writeStringProperty(parcel, assetUrl);
		writeStringProperty(parcel, metadata);
		parcel.writeDouble(expectedSize);
		parcel.writeDouble(currentSize.get());
		parcel.writeDouble(contentLength);
		parcel.writeInt(downloadStatus);
		parcel.writeInt(statusCode);
		parcel.writeLong(errorCount);
		parcel.writeInt(pending ? 1 : 0);
		parcel.writeLong(completionTime);
		parcel.writeLong(startWindow);
		parcel.writeLong(endWindow);
		parcel.writeLong(eap);
		parcel.writeLong(ead);
		parcel.writeLong(firstPlayTime);
		writeStringProperty(parcel, customHeaders);
		writeStringProperty(parcel, feedUuid);
		parcel.writeInt(autoCreated ? 1 : 0);
		parcel.writeInt(subscribed ? 1 : 0);
		parcel.writeInt(retryCount);
		parcel.writeInt(contentState);
		parcel.writeInt(downloadPermissionCode);
		// Written in the same Base64 form that getBase64AssetPermission returns, which is what
		// readFromParcel decodes.
		writeStringProperty(parcel, Common.Base64Serialization.serialize(downloadPermission));
		parcel.writeInt(assetDownloadLimit);
		parcel.writeInt(adSupport);
	}

	// --- what the asset is

	@Override public String getAssetId() { return assetId; }
	@Override public void setAssetId(String aAssetId) { assetId = aAssetId; }
	@Override public String getAssetURL() { return assetUrl; }
	@Override public void setAssetUrl(String url) { assetUrl = url; }
	@Override public String getMetadata() { return metadata; }
	@Override public void setMetadata(String value) { metadata = value; }
	@Override public String feedUuid() { return feedUuid; }
	@Override public void setFeedUuid(String aFeedUuid) { feedUuid = aFeedUuid; }
	@Override public boolean autoCreated() { return autoCreated; }
	@Override public void setAutoCreated(boolean value) { autoCreated = value; }
	@Override public boolean subscribed() { return subscribed; }
	@Override public void setSubscribed(boolean value) { subscribed = value; }
	@Override public int getContentState() { return contentState; }
	@Override public void setContentState(int state) { contentState = state; }
	@Override public int adSupport() { return adSupport; }
	@Override public void setAdSupport(int ads) { adSupport = ads; }
	/**
	 * Enabling stores 2 and disabling stores 0, overwriting any value setAdSupport stored earlier.
	 */
	@Override public void setClientSideAdSupport(boolean enabled) { adSupport = enabled ? 2 : 0; }

	@Override
	public double percentWeighting() {
		// Each asset of this class weighs 1.0 unless a subclass overrides this.
		return 1.0;
	}

	@Override
	public Bundle getCustomHeaders() {
		// Headers are stored as a JSON string under the key "headers". Null stays null in both
		// directions instead of becoming an empty Bundle or string.
		return customHeaders == null ? null : CommonUtil.jsonStringToBundle(customHeaders, "headers");
	}

	@Override
	public void setCustomHeaders(Bundle headers) {
		customHeaders = headers == null ? null : CommonUtil.bundleToJsonString(headers, "headers");
	}

	@Override
	public String customHeaderString() {
		// Returns the stored JSON text itself, without turning it into a Bundle.
		return customHeaders;
	}

	// --- download progress

	@Override public double getExpectedSize() { return expectedSize; }
	@Override public void setExpectedSize(double size) { expectedSize = size; }
	@Override public double getCurrentSize() { return currentSize.get(); }
	@Override public void setCurrentSize(double size) { currentSize.set(size); }
	@Override public double getContentLength() { return contentLength; }
	@Override public void setContentLength(double size) { contentLength = size; }
	@Override public int getDownloadStatus() { return downloadStatus; }
	@Override public void setDownloadStatus(int status) { downloadStatus = status; }
	@Override public int getLastStatusCode() { return statusCode; }
	@Override public void setStatusCode(int code) { statusCode = code; }
	@Override public long getErrorCount() { return errorCount; }
	@Override public void setErrorCount(long count) { errorCount = count; }
	@Override public boolean isPending() { return pending; }
	@Override public void setPending(boolean value) { pending = value; }
	@Override public int retryCount() { return retryCount; }
	@Override public void setRetryCount(int count) { retryCount = count; }
	@Override public long getCompletionTime() { return completionTime; }
	@Override public void setCompletionTime(long time) { completionTime = time; }

	@Override
	public double getFractionComplete() {
		double expected = getExpectedSize();
		// Divides the current size by the expected size, capped at 1.0. An expected size of 0 or
		// below, including the default -1, returns 0 rather than dividing. Example: 30 of 120
		// gives 0.25, and 150 of 120 gives 1.0.
		return expected > 0 ? Math.min(1.0, getCurrentSize() / expected) : 0;
	}

	// --- when it may be played

	@Override public long getStartWindow() { return startWindow; }
	@Override public void setStartWindow(long value) { startWindow = value; }
	@Override public long getEndWindow() { return endWindow; }
	@Override public void setEndWindow(long value) { endWindow = value; }
	@Override public long getEap() { return eap; }
	@Override public void setEap(long value) { eap = value; }
	@Override public long getEad() { return ead; }
	@Override public void setEad(long value) { ead = value; }
	@Override public long getFirstPlayTime() { return firstPlayTime; }
	@Override public void setFirstPlayTime(long time) { firstPlayTime = time; }

	// --- what the backplane permitted

	@Override public int getAssetDownloadLimit() { return assetDownloadLimit; }
	@Override public void setAssetDownloadLimit(int value) { assetDownloadLimit = value; }
	@Override public int getDownloadPermissionCode() { return downloadPermissionCode; }
	@Override public void setDownloadPermissionCode(int permission) { downloadPermissionCode = permission; }
	@Override public IAssetPermission getLastPermissionResponse() { return downloadPermission; }
	@Override public void setPermissionResponse(IAssetPermission permission) { downloadPermission = permission; }

	@Override
	public String getPermissionResponseString() {
		// Returns the response's toString, or null when no response has been set.
		return downloadPermission == null ? null : downloadPermission.toString();
	}

	@Override
	public String getBase64AssetPermission() {
		// Uses the same serialization that writeToParcel uses for this field.
		return Common.Base64Serialization.serialize(downloadPermission);
	}
}
