/*
 * Represents a single downloaded file, storing its local path and MIME types on top of the shared
 * asset state. An instance can be built from caller values, from a database cursor row, or from a
 * parcel. readFromParcel and writeToParcel add three strings after the parent's parcel fields,
 * always in the same order. getContentValues produces the columns the cursor constructor reads,
 * plus the type and subtype. regenerateFilePath replaces the stored path with one computed by
 * VirtuosoContentBox.
 */
package com.briridor.virtuososdk.interfaces.toolkit;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;

import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.internal.interfaces.IEngVFile;

/**
 * An asset downloaded as one file (type 1).
 */
public class VirtuosoFile extends VirtuosoAsset implements IEngVFile {

	protected String filePath;
	protected String mimeType;
	/**
	 * Given by the caller and returned by getExpectedMimeType; it travels through parcels but is
	 * not put into the content values.
	 */
	protected String expectedMimeType;

	public VirtuosoFile(String assetUrl, String assetId, double expectedSize, String expectedMimeType, String metadata) {
		// Type 1 marks a file, and its subtype is also 1.
		super(1, 1);
		this.assetUrl = assetUrl;
		this.assetId = assetId;
		this.expectedSize = expectedSize;
		this.expectedMimeType = expectedMimeType;
		this.metadata = metadata;
	}

	public VirtuosoFile(String assetUrl, String assetId) {
		// With only a URL and an id, the expected size is -1.0 and the expected MIME type and
		// metadata are null.
		this(assetUrl, assetId, -1.0, null, null);
	}

	/**
	 * The cursor must already be on a row that has every column named here; its id and uuid
	 * replace the random uuid the parent constructor made.
	 */
	VirtuosoFile(Cursor c) {
		super(1, 1);
		id = c.getInt(c.getColumnIndex("_id"));
		uuid = c.getString(c.getColumnIndex("uuid"));
		assetId = c.getString(c.getColumnIndex("assetId"));
		assetUrl = c.getString(c.getColumnIndex("assetUrl"));
		// Metadata is kept in the "description" column, as getContentValues writes it.
		metadata = c.getString(c.getColumnIndex("description"));
		filePath = c.getString(c.getColumnIndex("filePath"));
		mimeType = c.getString(c.getColumnIndex("mimeType"));
		expectedSize = c.getDouble(c.getColumnIndex("expectedSize"));
		currentSize.set(c.getDouble(c.getColumnIndex("currentSize")));
		contentLength = c.getDouble(c.getColumnIndex("contentLength"));
		// The download status is kept in the "errorType" column.
		downloadStatus = c.getInt(c.getColumnIndex("errorType"));
		statusCode = c.getInt(c.getColumnIndex("httpStatusCode"));
		errorCount = c.getLong(c.getColumnIndex("errorCount"));
		// Booleans are stored as integers, and only the value 1 reads as true.
		pending = c.getInt(c.getColumnIndex("pending")) == 1;
		completionTime = c.getLong(c.getColumnIndex("completeTime"));
		clientAuthority = c.getString(c.getColumnIndex("clientAuthority"));
		startWindow = c.getLong(c.getColumnIndex("startWindow"));
		endWindow = c.getLong(c.getColumnIndex("endWindow"));
		eap = c.getLong(c.getColumnIndex("eap"));
		ead = c.getLong(c.getColumnIndex("ead"));
		firstPlayTime = c.getLong(c.getColumnIndex("firstPlayTime"));
		customHeaders = c.getString(c.getColumnIndex("customHeaders"));
		feedUuid = c.getString(c.getColumnIndex("feedUuid"));
		autoCreated = c.getInt(c.getColumnIndex("autoCreated")) == 1;
		subscribed = c.getInt(c.getColumnIndex("subscribed")) == 1;
		retryCount = c.getInt(c.getColumnIndex("hlsRetryCount"));
		contentState = c.getInt(c.getColumnIndex("contentState"));
		downloadPermissionCode = c.getInt(c.getColumnIndex("downloadPermissionCode"));
		// The permission response is stored as a Base64-serialized string; getContentValues writes
		// it back with the matching serialize call.
		downloadPermission = Common.Base64Serialization.deserialize(c.getString(c.getColumnIndex("downloadPermissionResponse")));
		assetDownloadLimit = c.getInt(c.getColumnIndex("assetDownloadLimit"));
		adSupport = c.getInt(c.getColumnIndex("adSupport"));
	}

	public VirtuosoFile(Parcel parcel) {
		super(1, 1);
		// The parent's read sets type and subtype from the parcel, replacing the values passed to
		// super.
		readFromParcel(parcel);
	}

	@Override
	protected void readFromParcel(Parcel parcel) {
		// The parent's fields must come first so each read lines up with writeToParcel.
		super.readFromParcel(parcel);
		filePath = readStringProperty(parcel);
		mimeType = readStringProperty(parcel);
		expectedMimeType = readStringProperty(parcel);
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		// A null is written as the text "null" and read back as null, so a real value of "null" in
		// any case also comes back as null.
		writeStringProperty(parcel, filePath);
		writeStringProperty(parcel, mimeType);
		writeStringProperty(parcel, expectedMimeType);
	}

	@Override
	public String getFilePath() {
		return filePath;
	}

	@Override
	public String internalFilePath() {
		return filePath;
	}

	@Override
	public void setFilePath(String path) {
		filePath = path;
	}

	@Override
	public void setMimeType(String type) {
		mimeType = type;
	}

	@Override
	public String getExpectedMimeType() {
		return expectedMimeType;
	}

	@Override
	public void regenerateFilePath(ContentResolver resolver, String authority, Context context) {
		// Overwrites the path with the base path VirtuosoContentBox.assetBasePath computes for
		// this asset and authority.
		filePath = VirtuosoContentBox.assetBasePath(this, resolver, authority, context);
	}

	@Override
	public ContentValues getContentValues() {
		// The row id is never put, and currentSize is read from its holder with get().
		ContentValues args = new ContentValues();
		args.put("uuid", uuid);
		args.put("assetId", assetId);
		args.put("assetUrl", assetUrl);
		args.put("description", metadata);
		args.put("filePath", filePath);
		args.put("mimeType", mimeType);
		args.put("expectedSize", expectedSize);
		args.put("currentSize", currentSize.get());
		args.put("contentLength", contentLength);
		args.put("errorType", downloadStatus);
		args.put("httpStatusCode", statusCode);
		args.put("errorCount", errorCount);
		args.put("pending", pending);
		args.put("completeTime", completionTime);
		// The type and subtype are stored as contentType and subContentType.
		args.put("contentType", type);
		args.put("subContentType", contentType);
		args.put("clientAuthority", clientAuthority);
		args.put("startWindow", startWindow);
		args.put("endWindow", endWindow);
		args.put("eap", eap);
		args.put("ead", ead);
		args.put("firstPlayTime", firstPlayTime);
		args.put("customHeaders", customHeaders);
		args.put("feedUuid", feedUuid);
		args.put("autoCreated", autoCreated);
		args.put("subscribed", subscribed);
		args.put("hlsRetryCount", retryCount);
		args.put("downloadPermissionCode", downloadPermissionCode);
		args.put("downloadPermissionResponse", Common.Base64Serialization.serialize(downloadPermission));
		args.put("assetDownloadLimit", assetDownloadLimit);
		args.put("adSupport", adSupport);
		return args;
	}
}
