/*
 * Static entry points that build the SDK's stored items: parcel creators for events and
 * identifiers, segmented and file assets, bare identifiers and events. The identifier creator
 * peeks at the leading type int of a parcel and hands the rewound parcel to the class for that
 * type, so each class reads its own type again. createEvent rejects an event with no type before
 * anything is built.
 */
package com.briridor.virtuososdk.interfaces.toolkit;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.briridor.virtuososdk.client.IIdentifier;
import com.briridor.virtuososdk.client.ISegmentedAsset;
import com.briridor.virtuososdk.exceptions.UnsupportedException;
import com.briridor.virtuososdk.internal.interfaces.IEngVEvent;
import com.briridor.virtuososdk.internal.interfaces.IVirtuosoEvent;
import com.briridor.virtuososdk.utility.CommonUtil;

/**
 * Makes the SDK's stored items: files, segmented assets, events and identifiers.
 */
public class InterfaceFactory {

	/**
	 * Protected, so callers use the static members rather than an instance, while subclasses can
	 * still reach the protected createEvent methods.
	 */
	protected InterfaceFactory() {
	}

	public static final Parcelable.Creator<IVirtuosoEvent> EVENT_CREATOR = VirtuosoEvent.CREATOR;

	/**
	 * Rebuilds a parcelled item as the kind its type names.
	 */
	public static final Parcelable.Creator<IIdentifier> IDENTIFIER_CREATOR = new Parcelable.Creator<IIdentifier>() {
		@Override
		public IIdentifier createFromParcel(Parcel source) {
			// Saves the read position, reads the leading type, then rewinds so that the chosen
			// constructor reads the parcel from its start, type included. Without the rewind every
			// field would be read one int late.
			int start = source.dataPosition();
			int type = source.readInt();
			source.setDataPosition(start);
			// Example: a parcel whose first int is 4 becomes a VirtuosoSegmentedFile, 1 a
			// VirtuosoFile and 5 a VirtuosoFeed. Any other value, such as 0 or 2, becomes a plain
			// VirtuosoIdentifier.
			switch (type) {
				case 1:
					return new VirtuosoFile(source);
				case 4:
					return new VirtuosoSegmentedFile(source);
				case 5:
					return new VirtuosoFeed(source);
				default:
					return new VirtuosoIdentifier(source);
			}
		}

		@Override
		public IIdentifier[] newArray(int size) {
			return new IIdentifier[size];
		}
	};

	public static ISegmentedAsset createHlsFile(String aAssetId, String aMetaData, boolean downloadEncryptionKeys, String type, String version) {
		return VirtuosoSegmentedFile.createHlsFile(aAssetId, aMetaData, downloadEncryptionKeys, type, version);
	}

	/** @return a Smooth Streaming asset (subtype 7) */
	public static ISegmentedAsset createHssFile(String aAssetId, String aMetaData) {
		return VirtuosoSegmentedFile.createAudioFile(aAssetId, aMetaData);
	}

	/** @return a DASH asset (subtype 8) */
	public static ISegmentedAsset createMpdFile(String aAssetId, String aMetaData) {
		return VirtuosoSegmentedFile.createTextFile(aAssetId, aMetaData);
	}

	public static IIdentifier createIdentifier() {
		// Type and content type are both 0, so IDENTIFIER_CREATOR rebuilds such a parcelled
		// identifier through its default branch.
		return new VirtuosoIdentifier(0, 0);
	}

	public static Object virtuosoFile(String aAssetUrl, String aAssetId, double aExpectedSize, String aMimeType, String aMetaData) {
		return new VirtuosoFile(aAssetUrl, aAssetId, aExpectedSize, aMimeType, aMetaData);
	}

	public static Object virtuosoFile(Cursor cursor) {
		return new VirtuosoFile(cursor);
	}

	public static Object virtuosoSegmented(Cursor cursor) {
		return new VirtuosoSegmentedFile(cursor);
	}

	public static IEngVEvent virtuosoEvent(String aName, String aAssetId) {
		// The shorter overloads pass null for the asset uuid and, here, for the bearer too.
		return virtuosoEvent(aName, aAssetId, null, null);
	}

	public static IEngVEvent virtuosoEvent(String aName, String aAssetId, String aBearer) {
		return virtuosoEvent(aName, aAssetId, null, aBearer);
	}

	public static IEngVEvent virtuosoEvent(String aName, String aAssetId, String aAssetUuid, String aBearer) {
		// Uses the application context held by CommonUtil. VirtuosoContentBox stores one there
		// when none is held yet.
		return new VirtuosoEvent(aName, aAssetId, aAssetUuid, aBearer, CommonUtil.getApplicationContext());
	}

	protected static IVirtuosoEvent createEvent(String eventid, long timestamp, String eventType, String assetId, String data, String bearer, boolean custom, String provider, String userId, String assetUuid, String appState, String eventUuid) throws UnsupportedException {
		// TextUtils.isEmpty treats both null and "" as missing, so either one throws
		// UnsupportedException before any event is built.
		if (TextUtils.isEmpty(eventType)) {
			throw new UnsupportedException("An event needs a type");
		}
		return new VirtuosoEvent(eventid, timestamp, eventType, assetId, data, bearer, custom, provider, userId, assetUuid, appState, eventUuid);
	}

	/**
	 * Same check as the String overload. The only difference is that the data is a long.
	 */
	protected static IVirtuosoEvent createEvent(String eventid, long timestamp, String eventType, String assetId, long data, String bearer, boolean custom, String provider, String userId, String assetUuid, String appState, String eventUuid) throws UnsupportedException {
		if (TextUtils.isEmpty(eventType)) {
			throw new UnsupportedException("An event needs a type");
		}
		return new VirtuosoEvent(eventid, timestamp, eventType, assetId, data, bearer, custom, provider, userId, assetUuid, appState, eventUuid);
	}
}
