package com.briridor.virtuososdk.client.drm;

import android.content.Context;
import android.media.MediaDrm;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

/**
 * Fetches and keeps the offline licenses of downloaded assets. The class that the manifest names
 * under com.briridor.virtuososdk.license.manager.impl implements it.
 */
public interface ILicenseManager {

	/** Flag of {@link #supportedLicenseFlags()}: Widevine licenses can be fetched. */
	int WIDEVINE = 1;

	byte[] executeProvisionRequest(UUID uuid, MediaDrm.ProvisionRequest request) throws IOException;

	byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws IOException;

	String getLicenseAcquistionUrl();

	Map<String, String> getKeyRequestProperties();

	/**
	 * @return the key set id stored for the init data, or null
	 */
	byte[] getKey(Context context, String initData);

	void saveKey(Context context, String initData, byte[] keySetId);

	int supportedLicenseFlags();
}
