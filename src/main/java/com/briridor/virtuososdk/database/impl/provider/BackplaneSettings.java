/*
 * Keeps one settings object, cached behind a soft reference, that reads and writes the single
 * backplane row through the ProviderPersistable base. Getters read the loaded values and fall back
 * to fixed defaults when the row is not loaded or a column is null. Setters only stage changes in
 * pendingValues, and nothing is written until save(), persist() or reset() runs; setAuthenticated
 * and setInvalidLicense call save() themselves. The authentication status combines the stored code
 * with the offline allowance, measured in VirtuosoClock seconds, to tell whether the session still
 * holds.
 */
package com.briridor.virtuososdk.database.impl.provider;

import android.content.Context;
import android.net.Uri;

import com.briridor.virtuososdk.client.IBackplane;
import com.briridor.virtuososdk.internal.interfaces.IInternalBackplaneSettings;
import com.briridor.virtuososdk.internal.interfaces.IPersistable;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.VirtuosoClock;

import java.lang.ref.SoftReference;

/**
 * What the backplane has told this device: its registration and session, the download and
 * expiry limits, and the keys of the licence. Stored in the backplane table.
 */
public final class BackplaneSettings extends ProviderPersistable implements IInternalBackplaneSettings, IBackplane
{
	/**
	 * Soft, so the garbage collector may drop the cached object under memory pressure, after which
	 * getInstance builds a new one.
	 */
	private static SoftReference<BackplaneSettings> instanceRef = null;

	/**
	 * Column names of the backplane table.
	 */
	public static final class Columns
	{
		public static final String
		_ID = "_id",
		MAX_DEVICES_DOWNLOAD = "backplaneMdd",
		MAX_OFFLINE = "backplaneMoff",
		EXPIRY_AFTER_PLAY = "backplaneEap",
		EXPIRY_AFTER_DOWNLOAD = "backplaneEad",
		USED_DEVICES_DOWNLOAD = "backplaneUsedMdd",
		DOWNLOAD_ENABLED = "download_enabled",
		DEVICE_ID = "backplaneDevice",
		EXTERNAL_DEVICE_ID = "backplaneExternalDevice",
		USER_ID = "backplaneUser",
		NICKNAME = "backplaneNickname",
		AUTHENTICATION_STATUS = "registration_status",
		LAST_AUTHENTICATION = "last_authentication",
		PUBLIC_KEY = "publicKey",
		PRIVATE_KEY = "privateKey",
		URL = "backplaneUrl",
		DISABLED = "disabled",
		MAX_PERMITTED_DOWNLOADS = "backplaneMpd",
		MAX_DOWNLOADS_PER_ACCOUNT = "backplaneMda",
		MAX_DOWNLOADS_PER_ASSET = "backplaneMad",
		MAX_COPIES_PER_ASSET = "backplaneMca",
		STARTUP_TIME = "startup_time",
		REQUIRE_PERMISSION_WHEN_QUEUED = "requirePermisionOnQueued",
		PUSH_TOKEN = "propertyRegId",
		APPLICATION_VERSION = "propertyAppVersion",
		LICENSE_KEY = "licenseKey",
		LICENSE_SIGNATURE = "licenseSig";

		/**
		 * getProjection returns this array, so a column added above but not here is left out of
		 * the projection.
		 */
		static final String[] ALL = {_ID, MAX_DEVICES_DOWNLOAD, MAX_OFFLINE, EXPIRY_AFTER_PLAY, EXPIRY_AFTER_DOWNLOAD,
				USED_DEVICES_DOWNLOAD, DOWNLOAD_ENABLED, DEVICE_ID, EXTERNAL_DEVICE_ID, USER_ID, NICKNAME,
				AUTHENTICATION_STATUS, LAST_AUTHENTICATION, PUBLIC_KEY, PRIVATE_KEY, URL, DISABLED,
				MAX_PERMITTED_DOWNLOADS, MAX_DOWNLOADS_PER_ACCOUNT, MAX_DOWNLOADS_PER_ASSET, MAX_COPIES_PER_ASSET,
				STARTUP_TIME, REQUIRE_PERMISSION_WHEN_QUEUED, PUSH_TOKEN, APPLICATION_VERSION, LICENSE_KEY, LICENSE_SIGNATURE};

		private Columns() {}
	}

	public static Uri CONTENT_URI(String aAuthority)
	{
		return Uri.parse("content://" + aAuthority + "/backplane");
	}

	/**
	 * While the cached object is alive, the context and authority of later calls are ignored.
	 * Being synchronized stops two first calls from building two objects.
	 */
	public static synchronized BackplaneSettings getInstance(Context aContext, String aAuthority)
	{
		BackplaneSettings result = instanceRef != null ? instanceRef.get() : null;
		if (result == null)
		{
			result = new BackplaneSettings(aContext, aAuthority);
			instanceRef = new SoftReference<>(result);
		}
		return result;
	}

	private BackplaneSettings(Context aContext, String aAuthority)
	{
		super(aContext, aAuthority);
	}

	@Override
	Uri getContentUri(String aAuthority)
	{
		return CONTENT_URI(aAuthority);
	}

	@Override
	String[] getProjection()
	{
		return Columns.ALL;
	}

	@Override
	synchronized void fetch()
	{
		load();
	}

	@Override
	synchronized void setDefaults()
	{
		// -1 means no limit for the offline and expiry values; sessionExpired treats a negative
		// MAX_OFFLINE as never expiring.
		pendingValues.put(Columns.MAX_DEVICES_DOWNLOAD, -1);
		pendingValues.put(Columns.MAX_OFFLINE, -1);
		pendingValues.put(Columns.EXPIRY_AFTER_PLAY, -1);
		pendingValues.put(Columns.EXPIRY_AFTER_DOWNLOAD, -1);
		pendingValues.put(Columns.USED_DEVICES_DOWNLOAD, 0);
		pendingValues.put(Columns.DOWNLOAD_ENABLED, 0);
		pendingValues.put(Columns.AUTHENTICATION_STATUS, 0);
		pendingValues.put(Columns.LAST_AUTHENTICATION, 0);
		// These match the fallbacks the getters below use, so a default row and a missing column
		// read the same.
		pendingValues.put(Columns.MAX_PERMITTED_DOWNLOADS, 100);
		pendingValues.put(Columns.MAX_DOWNLOADS_PER_ACCOUNT, Long.MAX_VALUE);
		pendingValues.put(Columns.MAX_DOWNLOADS_PER_ASSET, Long.MAX_VALUE);
		pendingValues.put(Columns.MAX_COPIES_PER_ASSET, Long.MAX_VALUE);
		pendingValues.put(Columns.REQUIRE_PERMISSION_WHEN_QUEUED, 0);
	}

	@Override
	public void persist()
	{
		save();
	}

	public BackplaneSettings save()
	{
		persistValues(context);
		return this;
	}

	public BackplaneSettings refresh()
	{
		load();
		return this;
	}

	@Override
	public synchronized IPersistable reset()
	{
		setDefaults();
		// The identity columns and the backplane url are nulled. The keys, push token, licence and
		// limit columns other than the defaults are kept.
		for (String column : new String[]{Columns.DEVICE_ID, Columns.EXTERNAL_DEVICE_ID, Columns.USER_ID, Columns.NICKNAME, Columns.URL})
		{
			pendingValues.putNull(column);
		}
		// Unlike the setters, reset writes at once.
		persist();
		return this;
	}

	private long getLong(String column, long fallback)
	{
		// Falls back when the row could not be loaded or the column is null. For example, an unset
		// DISABLED reads as 0.
		if (ensureLoaded() && values.get(column) != null)
		{
			return values.getAsLong(column);
		}
		return fallback;
	}

	private String getString(String column)
	{
		return ensureLoaded() ? values.getAsString(column) : null;
	}

	private BackplaneSettings put(String column, Object value)
	{
		ensureLoaded();
		// Long and Integer values stay numeric so getLong can read them back. Anything else, such
		// as a Boolean, is stored as its text.
		if (value == null) pendingValues.putNull(column);
		else if (value instanceof Long) pendingValues.put(column, (Long) value);
		else if (value instanceof Integer) pendingValues.put(column, (Integer) value);
		else pendingValues.put(column, value.toString());
		return this;
	}

	// --- authentication and session

	/**
	 * @return the stored status: -2 unregistered here, -1 wiped remotely, or one of
	 * {@link com.briridor.virtuososdk.Common.AuthenticationStatus}
	 */
	public int getBackplaneAuthenticationStatus()
	{
		return (int) getLong(Columns.AUTHENTICATION_STATUS, 0);
	}

	/**
	 * @return the stored status, with an authenticated device whose offline allowance has run out
	 * reported as expired (2)
	 */
	public int getAuthenticationStatus()
	{
		int status = getBackplaneAuthenticationStatus();
		// Only status 1 can become 2. Example: MAX_OFFLINE 86400, last authentication at 1000 and
		// now 90000 gives 90000 > 87400, so the status is reported as 2 while the stored value
		// stays 1.
		if (status == 1 && sessionExpired())
		{
			status = 2;
		}
		return status;
	}

	private boolean sessionExpired()
	{
		long maxOffline = getLong(Columns.MAX_OFFLINE, -1);
		// A negative allowance, the -1 default included, means the session never expires offline.
		if (maxOffline < 0)
		{
			return false;
		}
		long now = VirtuosoClock.getInstance(context, authority).reloadIfNeeded().timeInSeconds();
		// The comparison is strict, so at exactly last authentication plus the allowance the
		// session is still valid.
		return now > getLong(Columns.LAST_AUTHENTICATION, 0) + maxOffline;
	}

	public BackplaneSettings setAuthenticationStatus(int status)
	{
		// Staged only; the caller must save().
		return put(Columns.AUTHENTICATION_STATUS, status);
	}

	/**
	 * Records a successful authentication with the backplane now.
	 */
	public void setAuthenticated()
	{
		put(Columns.AUTHENTICATION_STATUS, 1);
		put(Columns.LAST_AUTHENTICATION, VirtuosoClock.getInstance(context, authority).reloadIfNeeded().timeInSeconds());
		// Saves at once, so the status and the time of authentication are written together.
		save();
	}

	public void setInvalidLicense()
	{
		// Status 3 is not 1, so hasValidSession is false from then on.
		setAuthenticationStatus(3).save();
	}

	/**
	 * @return true while the device is authenticated and within its offline allowance
	 */
	public boolean hasValidSession()
	{
		return getAuthenticationStatus() == 1;
	}

	/**
	 * @return true while downloads may run under the backplane session
	 */
	public boolean hasValidDownloadSession()
	{
		// Currently the same test as hasValidSession.
		return hasValidSession();
	}

	/**
	 * @return true if the backplane is turned off for this application
	 */
	public boolean getBackplaneFeatureDisabled()
	{
		// Either the stored flag or the manifest setting is enough to disable it.
		return getLong(Columns.DISABLED, 0) != 0 || CommonUtil.getBackplaneIsDisabledInManifest(context);
	}

	// --- limits

	public boolean getDownloadEnabled()
	{
		// Any non-zero stored value counts as enabled; the default row has 0.
		return getLong(Columns.DOWNLOAD_ENABLED, 0) != 0;
	}

	public long getMaxPermittedDownloads()
	{
		return getLong(Columns.MAX_PERMITTED_DOWNLOADS, 100);
	}

	public long getMaxDownloadsPerAccount()
	{
		return getLong(Columns.MAX_DOWNLOADS_PER_ACCOUNT, Long.MAX_VALUE);
	}

	public long getMaxDownloadsPerAsset()
	{
		return getLong(Columns.MAX_DOWNLOADS_PER_ASSET, Long.MAX_VALUE);
	}

	public long getMaxCopiesPerAsset()
	{
		return getLong(Columns.MAX_COPIES_PER_ASSET, Long.MAX_VALUE);
	}

	/** @return seconds a download may be kept after it completes, or -1 */
	public long getExpiryAfterDownload()
	{
		return getLong(Columns.EXPIRY_AFTER_DOWNLOAD, -1);
	}

	/** @return seconds a download may be kept after it is first played, or -1 */
	public long getExpiryAfterPlay()
	{
		return getLong(Columns.EXPIRY_AFTER_PLAY, -1);
	}

	public boolean getRequirePermissionWhenQueued()
	{
		return getLong(Columns.REQUIRE_PERMISSION_WHEN_QUEUED, 0) != 0;
	}

	// --- identity

	public String getDeviceId()
	{
		return getString(Columns.DEVICE_ID);
	}

	public String getUserId()
	{
		return getString(Columns.USER_ID);
	}

	public String getBackplaneUrl()
	{
		return getString(Columns.URL);
	}

	/** @return the push messaging token the backplane was given, or null */
	public String getDevicePushToken()
	{
		return getString(Columns.PUSH_TOKEN);
	}

	public BackplaneSettings setDevicePushToken(String token)
	{
		return put(Columns.PUSH_TOKEN, token);
	}

	/** Records the application version the push token was registered for. */
	public BackplaneSettings setApplicationVersion(int version)
	{
		return put(Columns.APPLICATION_VERSION, version);
	}

	public long getStartupTime()
	{
		return getLong(Columns.STARTUP_TIME, 0);
	}

	/**
	 * Stores what a client gives when it starts up with a backplane.
	 */
	public BackplaneSettings setStartup(String url, String user, String deviceId, String publicKey, String privateKey)
	{
		// Staged only; nothing is written until save(). The startup time is stored in
		// VirtuosoClock seconds.
		return put(Columns.URL, url).put(Columns.USER_ID, user).put(Columns.EXTERNAL_DEVICE_ID, deviceId)
				.put(Columns.PUBLIC_KEY, publicKey).put(Columns.PRIVATE_KEY, privateKey)
				.put(Columns.STARTUP_TIME, VirtuosoClock.getInstance(context, authority).reloadIfNeeded().timeInSeconds());
	}

	/**
	 * Stores what the backplane answers to a device request: the device id and the limits.
	 */
	public BackplaneSettings setFromBackplane(android.content.ContentValues answer)
	{
		ensureLoaded();
		// The answer's keys are merged as they are, so they must be column names of this table,
		// and they replace values already staged for the same columns.
		pendingValues.putAll(answer);
		return this;
	}

	// --- IInternalBackplaneSettings

	@Override
	public Context context()
	{
		return context;
	}

	@Override
	public String authority()
	{
		return authority;
	}

	@Override
	public String getLicenseKey()
	{
		return getString(Columns.LICENSE_KEY);
	}

	@Override
	public String getLicenseSignature()
	{
		return getString(Columns.LICENSE_SIGNATURE);
	}

	@Override
	public String getPublicKey()
	{
		return getString(Columns.PUBLIC_KEY);
	}

	@Override
	public String getPrivateKey()
	{
		return getString(Columns.PRIVATE_KEY);
	}
}
