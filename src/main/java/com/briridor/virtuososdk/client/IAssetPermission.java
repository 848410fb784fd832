package com.briridor.virtuososdk.client;

import java.io.Serializable;
import java.util.List;

/**
 * This class represents Virtuoso's permission management structure. Objects within the Virtuoso framework
 * provide a permission interface when a response from the server is required for the object.
 */

public interface IAssetPermission extends Serializable {

	/**
	 * Value for unknown or not set
	 */
	@SuppressWarnings("unused")
	static final int VALUE_NOT_SET_OR_UNKNOWN = Integer.MIN_VALUE;

	/**
	 * Used to communicate if the operation will be permitted
	 * @return true if the operation can occur
	 */
	boolean isPermitted();

	/**
	 * Used to communicate if cannot continue
	 * @return true if the operation cannot continue
	 */
	boolean isDenied();

	/**
	 * Compare the result with the PermissionCode values. VALUE_NOT_SET_OR_UNKNOWN is
	 * Integer.MIN_VALUE, which no PermissionCode uses, so friendlyName labels it
	 * UNKNOWN_PERMISSION_ERROR.
	 */
	int getPermission();

	/**
	 * Returns the textual explanation for the permission code
	 * @return - friendly text
	 */
	@SuppressWarnings("unused")
	String friendlyName();

	/**
	 * The last response code returned with this object. Useful mainly for error logging and debugging problems.
	 * @return response code
	 */
	@SuppressWarnings("unused")
	int getResponseCode();

	/**
	 * Returns the number of device downloads in total across account
	 *
	 * @return - total
	 */
	@SuppressWarnings("unused")
	int getTotalDownloadsOnAccount();

	/**
	 * Returns the asset status
	 * @return the asset status
	 */
	int getAssetStatus();

	/**
	 * Returns the number of device downloads of this asset in total across account
	 * @return - total
	 */
	@SuppressWarnings("unused")
	int getTotalDownloadsOfAssetAcrossAccount();

	/**
	 * @return maximum number of downloads permitted per account
	 */
	@SuppressWarnings("unused")
	int getResponseMaxDownloadsPerAccount();

	/**
	 * The maximum number of this asset permitted
	 * @return the maximum number of downloads of the asset
	 */
	int getResponseMaxAssetDownloads();

	/**
	 * An interface containing information about downloads on a particular device. The client should not implement this interface for usual purposes. It is to represent the server response only
	 */
	interface IDownloadsPerDevice {

		/**
		 * @return the device for which the downloads listed are performed
		 */
		@SuppressWarnings("unused")
		String getDeviceId();

		/**
		 * @return the total number of downloads for this device within the bounds of the operation
		 */
		@SuppressWarnings("unused")
		int getTotalDeviceDownloads();
	}

	/**
	 * An interface for retrieving details about downloads of an asset on a device. The client should not implement this interface for usual purposes. It is to represent the server response only
	 */
	interface IAssetDownloadsPerDevice extends IDownloadsPerDevice {

		/**
		 * @return the current downloads of the queried asset on this device
		 */
		@SuppressWarnings("unused")
		int getCurrentDownloads();

		/**
		 * @return the pending downloads of the queried asset on this device
		 */
		@SuppressWarnings("unused")
		int getPendingDownloads();
	}

	/**
	 * @return details about downloads on this asset
	 */
	@SuppressWarnings("unused")
	List<IAssetDownloadsPerDevice> getAssetDownloadsPerDevice();

	/**
	 * @return details about downloads on this account
	 */
	@SuppressWarnings("unused")
	List<IDownloadsPerDevice> getAccountDownloadsPerDevice();


	/**
	 * The permission response codes:
	 * -1 means permission was not required
	 * -2 means the permission request failed
	 * 0 means permission is okay
	 * 13 means the download was denied for the account
	 * 14 means the download was denied for the asset
	 * 16 means the download was denied by an external policy
	 * 17 means the maximum permitted number of copies of the asset has been reached
	 * 2147483647 (int max) means permission is still awaited
	 */
	final class PermissionCode {
		/**
		 * Each constant is a case label in friendlyName, so the values must stay distinct
		 * compile-time constants; a duplicate would not compile.
		 */
		public static final int PERMISSION_NOT_REQUIRED = -1;
		public static final int PERMISSION_DENIED_ACCOUNT = 13;  // REJECTED_ACCOUNT
		public static final int PERMISSION_DENIED_ASSET = 14;  // REJECTED_ASSET
		public static final int PERMISSION_DENIED_EXTERNAL_POLICY = 16;
		public static final int PERMISSION_DENIED_COPIES = 17;
		public static final int PERMISION_OKAY = 0;
		public static final int PERMISSION_AWAITING_PERMISSI0N = Integer.MAX_VALUE;  // the name ends in a zero, not an O
		public static final int PERMISSON_REQUEST_FAILED = -2;

		/**
		 * @param errorCode - to make a friendly description for
		 * @return obvious description
		 */
		public static String friendlyName(int errorCode) {
			// Any code without a matching case keeps this default label, including
			// Integer.MIN_VALUE and unlisted server codes.
			String desc = "UNKNOWN_PERMISSION_ERROR";
			switch (errorCode) {
				case PERMISSION_DENIED_ACCOUNT:
					desc = "PERMISSION_DENIED_ACCOUNT";
					break;
				case PERMISSION_DENIED_ASSET:
					desc = "PERMISSION_DENIED_ASSET";
					break;
				// Labels do not always match constant names: 17 yields
				// PERMISSION_DENIED_ASSET_COPIES and 16 yields a label with spaces, so text
				// comparisons must use the labels as returned.
				case PERMISSION_DENIED_COPIES:
					desc = "PERMISSION_DENIED_ASSET_COPIES";
					break;
				case PERMISSION_DENIED_EXTERNAL_POLICY:
					desc = "PERMISSION DENIED EXTERNAL";
					break;
				case PERMISSION_NOT_REQUIRED:
					desc = "PERMISSION_NOT_REQUIRED";
					break;
				case PERMISSION_AWAITING_PERMISSI0N:
					desc = "PERMISSION_AWAITING_PERMISSI0N";
					break;
				case PERMISION_OKAY:
					desc = "PERMISION_OKAY";
					break;
				case PERMISSON_REQUEST_FAILED:
					desc = "PERMISSON_REQUEST_FAILED";
					break;
			}
			// Never returns null; every input yields some label.
			return desc;
		}

		/**
		 * The class holds only constants and a static helper; the private constructor keeps it
		 * from being instantiated.
		 */
		private PermissionCode() {
		}
	}
}
