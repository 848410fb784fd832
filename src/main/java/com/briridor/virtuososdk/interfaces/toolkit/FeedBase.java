/*
 * Adds a feed uuid to the parcelled identifier state and returns it as the uuid. It is read and
 * written after the base class's fields, so both sides must keep the same order.
 */
package com.briridor.virtuososdk.interfaces.toolkit;

import android.os.Parcel;

/**
 * A feed the user may subscribe to, known by its feed uuid.
 */
public abstract class FeedBase extends VirtuosoIdentifier {

	protected String feedUuid;

	protected FeedBase(int type, int contentType) {
		super(type, contentType);
	}

	/**
	 * Sets both type and content type to 5.
	 */
	protected FeedBase() {
		super(5, 5);
	}

	@Override
	public String getUuid() {
		return feedUuid;
	}

	@Override
	protected void readFromParcel(Parcel parcel) {
		super.readFromParcel(parcel);
		feedUuid = readStringProperty(parcel);
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		writeStringProperty(parcel, feedUuid);
	}
}
