package com.briridor.virtuososdk.client;

import android.os.Parcelable;

/**
 * A device of the user as the backplane knows it.
 */
public interface IBackplaneDevice extends Parcelable {

	String id();

	String externalId();

	String deviceModel();

	String deviceVersion();

	String clientVersion();

	String deviceProtocol();

	/**
	 * @return true for the device this code runs on
	 */
	boolean isCurrentDevice();
}
