package com.briridor.virtuososdk.client;

import android.os.Parcelable;

import com.briridor.virtuososdk.interfaces.toolkit.InterfaceFactory;

/**
 * Anything the engine stores and hands to clients: a file, a segmented asset, a feed.
 */
public interface IIdentifier extends Parcelable {

	/**
	 * Builds the stored kind (file, segmented asset, feed) that a parcel holds.
	 */
	Parcelable.Creator<IIdentifier> CREATOR = InterfaceFactory.IDENTIFIER_CREATOR;

	/**
	 * @return the row id in the engine's database
	 */
	int getId();

	String getUuid();

	/**
	 * @return 1 for a file, 4 for a segmented asset, 5 for a feed, 9 for an ad
	 */
	int getType();
}
