package com.briridor.virtuososdk.client.drm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaDrm;
import android.util.Base64;

import com.briridor.exoplayer.com.google.android.exoplayer.util.Util;
import com.briridor.virtuososdk.client.IAsset;
import com.briridor.virtuososdk.database.impl.provider.License;
import com.briridor.virtuososdk.utility.CommonUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps offline licenses in the engine's license table, keyed by the init data they were fetched
 * for and by the asset. Key and provisioning requests go to the URLs the DRM gives; a subclass
 * named in the manifest may send them elsewhere.
 */
public class LicenseManager implements ILicenseManager {

	protected String mAssetId;

	/**
	 * @return the license manager the manifest names, or this base one
	 */
	public static LicenseManager getInstance(Context context) {
		ILicenseManager manager = CommonUtil.getLicenseManager(context);
		return manager instanceof LicenseManager ? (LicenseManager) manager : new LicenseManager();
	}

	/**
	 * @return the license manager for the asset
	 */
	public static LicenseManager buildWithAsset(Context context, IAsset asset) {
		return getInstance(context).withAssetId(asset.getAssetId());
	}

	public LicenseManager withAssetId(String assetId) {
		mAssetId = assetId;
		return this;
	}

	@Override
	public byte[] executeProvisionRequest(UUID uuid, MediaDrm.ProvisionRequest request) throws IOException {
		String url = request.getDefaultUrl() + "&signedRequest=" + new String(request.getData());
		return Util.executePost(url, null, null);
	}

	@Override
	public byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws IOException {
		String url = getLicenseAcquistionUrl();
		if (url == null) {
			url = request.getDefaultUrl();
		}
		return Util.executePost(url, request.getData(), getKeyRequestProperties());
	}

	/**
	 * @return the license server URL, or null to use the one the DRM gives
	 */
	@Override
	public String getLicenseAcquistionUrl() {
		return null;
	}

	@Override
	public Map<String, String> getKeyRequestProperties() {
		Map<String, String> properties = new HashMap<>();
		properties.put("Content-Type", "application/octet-stream");
		return properties;
	}

	@Override
	public byte[] getKey(Context context, String initData) {
		Cursor c = context.getContentResolver().query(License.LicenseColumns.CONTENT_URI(CommonUtil.getAuthority(context)),
				new String[]{License.LicenseColumns.CACHE_ID}, License.LicenseColumns.KEY + "=?", new String[]{initData}, null);
		try {
			if (c != null && c.moveToFirst() && c.getString(0) != null) {
				return Base64.decode(c.getString(0), Base64.NO_WRAP);
			}
		} finally {
			if (c != null) c.close();
		}
		return null;
	}

	@Override
	public void saveKey(Context context, String initData, byte[] keySetId) {
		ContentValues values = new ContentValues();
		values.put(License.LicenseColumns.UUID, mAssetId);
		values.put(License.LicenseColumns.KEY, initData);
		values.put(License.LicenseColumns.CACHE_ID, keySetId == null ? null : Base64.encodeToString(keySetId, Base64.NO_WRAP));
		context.getContentResolver().insert(License.LicenseColumns.CONTENT_URI(CommonUtil.getAuthority(context)), values);
	}

	/**
	 * Removes the licenses kept for the current asset.
	 */
	public void removeKeys(Context context) {
		context.getContentResolver().delete(License.LicenseColumns.CONTENT_URI(CommonUtil.getAuthority(context)),
				License.LicenseColumns.UUID + "=?", new String[]{mAssetId});
	}

	/**
	 * Removes every kept license.
	 */
	public void removeAllKeys(Context context) {
		context.getContentResolver().delete(License.LicenseColumns.CONTENT_URI(CommonUtil.getAuthority(context)), null, null);
	}

	@Override
	public int supportedLicenseFlags() {
		return MediaDrm.isCryptoSchemeSupported(UUIDS.WIDEVINE_UUID) ? WIDEVINE : 0;
	}
}
