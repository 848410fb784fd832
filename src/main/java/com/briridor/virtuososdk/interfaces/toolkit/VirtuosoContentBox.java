/*
 * Gives a client its handle on the download engine. The constructor takes the application context,
 * requires an authority from the manifest, builds the asset, settings, backplane and registry
 * accessors for that authority, and starts the services. Status checks read storage, battery,
 * network, disk and download limits from those accessors, and getBlockedReasonFlags combines them
 * into bits. Subscription and backplane startup requests go out as broadcasts, while pause, resume
 * and status go through the bound ServiceBinding. Observers live in one static list shared by
 * every content box, and ClientMessageReceiver dispatches each engine broadcast to them by the end
 * of its action.
 */
package com.briridor.virtuososdk.interfaces.toolkit;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

import com.briridor.virtuoso.net.security.VSInternalExtension;
import com.briridor.virtuoso.net.security.client.IKeyStore;
import com.briridor.virtuososdk.client.IAssetManager;
import com.briridor.virtuososdk.client.IBackplane;
import com.briridor.virtuososdk.client.IIdentifier;
import com.briridor.virtuososdk.client.IPushRegistrationObserver;
import com.briridor.virtuososdk.client.ISettings;
import com.briridor.virtuososdk.client.IService;
import com.briridor.virtuososdk.client.Observers;
import com.briridor.virtuososdk.client.ServiceException;
import com.briridor.virtuososdk.database.impl.provider.BackplaneSettings;
import com.briridor.virtuososdk.database.impl.provider.RegistryInstance;
import com.briridor.virtuososdk.database.impl.provider.Settings;
import com.briridor.virtuososdk.interfaces.IVirtuosoService;
import com.briridor.virtuososdk.monitor.BatteryMonitor;
import com.briridor.virtuososdk.internal.interfaces.IEngVAsset;
import com.briridor.virtuososdk.service.VirtuosoClientHTTPService;
import com.briridor.virtuososdk.service.VirtuosoService;
import com.briridor.virtuososdk.utility.ClientStorageInfo;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.VirtuosoClock;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.File;
import java.net.URL;
import java.security.KeyStoreException;
import java.util.ArrayList;
import java.util.List;

/**
 * What a client holds of the engine: its assets, settings, backplane and download service, and
 * the observers that the engine's broadcasts reach through {@link ClientMessageReceiver}.
 * Creating one starts the download service (through the application's service starter) and the
 * local playback proxy.
 */
public class VirtuosoContentBox {

	/** The context of the latest content box, for the assets it hands out. */
	public static Context contentContext;

	/**
	 * Static, because ClientMessageReceiver is a static class with no reference to a content box.
	 * Every access synchronizes on the list itself.
	 */
	private static final List<Observers.IObserver> observers = new ArrayList<>();

	private final Context context;
	private final String authority;
	private final Assets assets;
	private final Settings settings;
	private final BackplaneSettings backplaneSettings;
	private final RegistryInstance registry;
	/**
	 * One binding per content box. Nothing is bound until bind is called on it.
	 */
	private final ServiceBinding service = new ServiceBinding();

	public VirtuosoContentBox(Context aContext) {
		// Keeps the application context, so the box does not hold on to the caller's context, such
		// as an activity.
		context = aContext.getApplicationContext();
		contentContext = context;
		// Stores this context in CommonUtil only when none is held, so the first one stored stays.
		// InterfaceFactory.virtuosoEvent reads it from there.
		if (CommonUtil.getApplicationContext() == null) {
			CommonUtil.setApplicationContext(context);
		}
		authority = CommonUtil.getAuthority(context);
		// A null or empty authority throws IllegalStateException before any accessor is built or
		// any service is started.
		if (TextUtils.isEmpty(authority)) {
			throw new IllegalStateException("The manifest names no com.briridor.virtuososdk.client.pckg");
		}
		assets = new Assets(context, authority);
		settings = Settings.getInstance(context, authority);
		backplaneSettings = BackplaneSettings.getInstance(context, authority);
		registry = new RegistryInstance(context.getContentResolver(), authority);
		// Runs last, once every accessor exists.
		startServices();
	}

	/**
	 * Asks the application's service starter to start the download service, and starts the local
	 * playback proxy.
	 */
	private void startServices() {
		Class<? extends BroadcastReceiver> starter = CommonUtil.appsServiceStarterClass(context);
		// Without a service starter the download service is not requested, and only an error is
		// logged. The playback proxy below is started either way.
		if (starter != null) {
			CommonUtil.Broadcasts.sendBroadcast(CommonUtil.Broadcasts.INTENT_START_SERVICE, starter);
		} else {
			CnCLogger.Log.e("No service starter in the manifest: downloads will not run");
		}
		context.startService(new Intent(context, VirtuosoClientHTTPService.class));
	}

	public void onPause() {
		// the services keep running while the client is in the background
	}

	public void onResume() {
		// Repeats both start requests each time the client resumes.
		startServices();
	}

	// --- the parts of the engine

	public IService getService() {
		return service;
	}

	public IAssetManager getAssetManager() {
		return assets;
	}

	public ISettings getSettings() {
		return settings;
	}

	public IBackplane getBackplane() {
		return backplaneSettings;
	}

	public IKeyStore keyStore() throws KeyStoreException {
		// Builds a new key store object on every call, rooted at the directory the registry holds
		// under EXTRA_ROOT_KEYSTORE_DIR.
		return new VSInternalExtension(registry.get(CommonUtil.EXTRA_ROOT_KEYSTORE_DIR), authority);
	}

	/**
	 * Starts the device's registration with a backplane under the client's keys.
	 */
	public void startupWithBackplane(URL backplane, String user, String deviceId, String publicKey, String privateKey,
									 IPushRegistrationObserver observer) {
		// The startup values are saved before the request is broadcast.
		backplaneSettings.setStartup(backplane.toString(), user, deviceId, publicKey, privateKey).save();
		// to the application's service starter, which starts the download service with the request
		// whether or not the service runs yet
		CommonUtil.Broadcasts.sendBroadcast(CommonUtil.Broadcasts.ACTION_BACKPLANE_STARTUP_REQUEST,
				CommonUtil.appsServiceStarterClass(context));
		if (observer != null) {
			// The observer is called at once with 0 and 0, whatever later becomes of the request.
			observer.onServiceAvailabilityResponse(0, 0);
		}
	}

	/**
	 * Stops the download service.
	 */
	public void shutdown() {
		// Saves authentication status 4 before unbinding and stopping the service.
		backplaneSettings.setAuthenticationStatus(4).save();
		// Unbinds first, because Android does not destroy a service that still has a
		// BIND_AUTO_CREATE binding, even after stopService.
		service.unbind();
		context.stopService(new Intent(context, VirtuosoService.class));
	}

	// --- observers

	public void addObserver(Observers.IObserver observer) {
		synchronized (observers) {
			// Null and duplicate observers are ignored, so each observer is called at most once
			// per broadcast.
			if (observer != null && !observers.contains(observer)) {
				observers.add(observer);
			}
		}
	}

	public void removeObserver(Observers.IObserver observer) {
		synchronized (observers) {
			// Removing an observer that is not in the list does nothing.
			observers.remove(observer);
		}
	}

	// --- storage, power and network

	public double storageUsed() {
		return assets.usedBytesStorage();
	}

	public double allowableStorageRemaining() {
		// Builds and updates a fresh ClientStorageInfo on each call, so the figure is taken at the
		// moment of the call.
		ClientStorageInfo info = new ClientStorageInfo(authority, context, registry, settings);
		info.update();
		return info.getAvailable();
	}

	/**
	 * @return true while the battery is charging or above the settings' threshold
	 */
	public boolean powerStatusOK() {
		BatteryMonitor battery = BatteryMonitor.getInstance();
		int level = battery.getLevel();
		// Also passes when the level is negative. Example: with a threshold of 20 and no charging,
		// level 15 fails, while levels 20 and -1 pass.
		return battery.isCharging() || level < 0 || level >= settings.getBatteryThresholdAsInt();
	}

	public boolean networkStatusOK() {
		// The cellular quota check runs first, and its result is passed into the network check.
		return CommonUtil.NetworkHelpers.networkStatusOK(context, cellularDataQuotaOK());
	}

	public boolean diskStatusOK() {
		return CommonUtil.diskStatusIsOkay(new ClientStorageInfo(authority, context, registry, settings));
	}

	public boolean diskPermissionOK() {
		return CommonUtil.Directory.createRoot(context, settings.getDestinationPath(), settings.destinationPathIsAbsolute());
	}

	public boolean downloadLimitOK() {
		long allowed = backplaneSettings.getMaxPermittedDownloads();
		// A negative maximum returns true before any cursor is opened.
		if (allowed < 0) return true;
		android.database.Cursor c = assets.getDownloaded().getCursor(new String[]{"_id"}, null, null);
		try {
			// A null cursor counts as under the limit. Example: a maximum of 3 with 3 downloaded
			// rows gives false, and with 2 rows gives true. The finally block closes the cursor on
			// both paths.
			return c == null || c.getCount() < allowed;
		} finally {
			if (c != null) c.close();
		}
	}

	public boolean cellularDataQuotaOK() {
		return CommonUtil.cellularDataQuotaOK(settings, registry);
	}

	public double utilizedCellularDataQuota() {
		return CommonUtil.usedCellQuota(registry);
	}

	/**
	 * @return {@link com.briridor.virtuososdk.Common.EngineBlockedReason} flags of what keeps
	 * downloads from running now
	 */
	public int getBlockedReasonFlags() {
		// Each failing check sets its own bit: power 0x01, network including cellular quota 0x02,
		// disk space 0x04, disk permission 0x10, download limit 0x20. Example: no network and no
		// disk space give 0x06.
		int flags = 0;
		if (!powerStatusOK()) flags |= 0x01;
		if (!networkStatusOK()) flags |= 0x02;
		if (!diskStatusOK()) flags |= 0x04;
		if (!diskPermissionOK()) flags |= 0x10;
		if (!downloadLimitOK()) flags |= 0x20;
		return flags;
	}

	// --- throttling

	public void throttleDownload(int constant) throws ServiceException {
		settings.setDownloadThrottle(constant);
		// Saved right after it is set, so the new throttle is stored at once.
		settings.save();
	}

	public int getThrottleDownload() throws ServiceException {
		return settings.getDownloadThrottle();
	}

	/**
	 * Static form for callers without a content box. It reads through Settings.getInstance for the
	 * given context and authority.
	 */
	public static int getThrottleDownload(Context aContext, String aAuthority) {
		return Settings.getInstance(aContext, aAuthority).getDownloadThrottle();
	}

	// --- time

	public boolean currentVirtuosoTimeIsTrusted() {
		return VirtuosoClock.getInstance(context, authority).trusted();
	}

	public long getCurrentVirtuosoTime() {
		return VirtuosoClock.getInstance(context, authority).time();
	}

	// --- feeds

	private void subscriptionRequest(String action, Bundle extras) {
		// Each subscription request carries the client's authority in its extras, and the action
		// is prefixed with it. The broadcast is sent to VirtuosoService.ServiceMessageReceiver.
		extras.putString("com.briridor.virtuososdk.client.pckg", authority);
		CommonUtil.Broadcasts.sendBroadcast(authority + action, extras, VirtuosoService.ServiceMessageReceiver.class);
	}

	public void subscribe(String feedUuid, int maxItems, boolean canDelete, int maxBitRate, boolean downloadInSequence, String feedType) {
		// Packs the requested options into a VirtuosoFeed sent under "virtuoso_feed". Nothing is
		// saved locally here.
		VirtuosoFeed feed = new VirtuosoFeed(feedUuid);
		feed.setMaxItems(maxItems);
		feed.setAutoDelete(canDelete);
		feed.setMaxBitRate(maxBitRate);
		feed.setDownloadInSequence(downloadInSequence);
		feed.setFeedType(feedType);
		Bundle extras = new Bundle();
		extras.putParcelable("virtuoso_feed", feed);
		subscriptionRequest(".virtuoso.intent.action.SUBSCRIPTIONS_SUBSCRIBE_REQUEST", extras);
	}

	public void unsubscribe(String feedUuid) {
		Bundle extras = new Bundle();
		extras.putString("feedUuid", feedUuid);
		subscriptionRequest(".virtuoso.intent.action.SUBSCRIPTIONS_UNSUBSCRIBE_REQUEST", extras);
	}

	public void subscriptions() {
		subscriptionRequest(".virtuoso.intent.action._SUBSCRIPTIONS_REQUEST", new Bundle());
	}

	private VirtuosoFeed feed(String feedUuid) {
		// Falls back to a new VirtuosoFeed for the uuid when the store has none. The getters then
		// return that feed's defaults, and the setters save it.
		VirtuosoFeed feed = assets.getFeeds().get(feedUuid);
		return feed != null ? feed : new VirtuosoFeed(feedUuid);
	}

	public void setFeedMaxItems(String feedUuid, int value) {
		VirtuosoFeed feed = feed(feedUuid);
		// Reads the feed, changes one option and saves the whole feed. The other feed setters
		// below follow the same three steps.
		feed.setMaxItems(value);
		assets.getFeeds().save(feed);
	}

	public int getFeedMaxItems(String feedUuid) {
		return feed(feedUuid).getMaxItems();
	}

	public void setFeedCanDelete(String feedUuid, boolean canDelete) {
		VirtuosoFeed feed = feed(feedUuid);
		feed.setAutoDelete(canDelete);
		assets.getFeeds().save(feed);
	}

	public boolean getFeedCanDelete(String feedUuid) {
		return feed(feedUuid).getAutoDelete();
	}

	public void setFeedDownloadInSequence(String feedUuid, boolean downloadInSequence) {
		VirtuosoFeed feed = feed(feedUuid);
		feed.setDownloadInSequence(downloadInSequence);
		assets.getFeeds().save(feed);
	}

	public boolean getFeedDownloadInSequence(String feedUuid) {
		return feed(feedUuid).getDownloadInSequence();
	}

	public void setFeedMaxBitRate(String feedUuid, int value) {
		VirtuosoFeed feed = feed(feedUuid);
		feed.setMaxBitRate(value);
		assets.getFeeds().save(feed);
	}

	public int getFeedMaxBitRate(String feedUuid) {
		return feed(feedUuid).getMaxBitRate();
	}

	/**
	 * Adds an asset to a feed of this device.
	 */
	public void registerItem(String aAuthority, String feedUuid, int assetId) {
		assets.getManagedFeedFiles().manageAsset(feedUuid, assetId);
	}

	// --- paths

	/**
	 * @return the local folder (segmented assets) or file (file assets) that an asset is
	 * downloaded to
	 */
	public static String assetBasePath(IEngVAsset asset, ContentResolver resolver, String aAuthority, Context aContext) {
		Settings s = Settings.getInstance(aContext, aAuthority);
		// Looks up the media root from the destination path settings. If that comes back null or
		// empty, it creates the root and looks again.
		String root = CommonUtil.Directory.getMediaRoot(aContext, s.getDestinationPath(), s.destinationPathIsAbsolute());
		if (TextUtils.isEmpty(root)) {
			CommonUtil.Directory.createMediaRoot(aContext, s.getDestinationPath(), s.destinationPathIsAbsolute());
			root = CommonUtil.Directory.getMediaRoot(aContext, s.getDestinationPath(), s.destinationPathIsAbsolute());
		}
		// Appends the asset's uuid to the root, and segmented assets (type 4) get a trailing slash
		// as folders. Example: root /media and uuid abc give /media/abc/ for type 4 and /media/abc
		// otherwise.
		return new File(root, asset.getUuid()).getAbsolutePath() + (asset.getType() == 4 ? "/" : "");
	}

	/**
	 * @return the local folder of a segmented asset under the current settings
	 */
	public static String resolveFilePath(VirtuosoSegmentedFile file, ContentResolver resolver, String aAuthority, Context aContext) {
		return assetBasePath(file, resolver, aAuthority, aContext);
	}

	/**
	 * @return the base URL of the local playback proxy, or null while it is not running
	 */
	public static String httpServiceBase() {
		return CommonUtil.getProxy();
	}

	// --- the download service

	/**
	 * The client's binding to the download service.
	 */
	private final class ServiceBinding implements IService, ServiceConnection {
		/**
		 * Null until onServiceConnected, and null again after a disconnect or unbind. Every
		 * service call goes through remote(), which turns that null into a ServiceException.
		 */
		private IVirtuosoService remote;
		private IConnectionObserver connectionObserver;
		private boolean bound;

		@Override
		public synchronized void setConnectionObserver(IConnectionObserver observer) {
			connectionObserver = observer;
		}

		@Override
		public synchronized void bind() {
			if (!bound) {
				// bound keeps what bindService returned, so a failed bind leaves it false and a
				// later call tries again. A successful bind is not repeated.
				bound = context.bindService(new Intent(context, VirtuosoService.class), this, Context.BIND_AUTO_CREATE);
			}
		}

		@Override
		public synchronized void unbind() {
			if (bound) {
				context.unbindService(this);
				bound = false;
				// Clearing remote here makes later calls fail at once. Android does not call
				// onServiceDisconnected for an explicit unbind.
				remote = null;
			}
		}

		private synchronized IVirtuosoService remote() throws ServiceException {
			if (remote == null) {
				throw new ServiceException("Not connected to the download service");
			}
			return remote;
		}

		@Override
		public int getStatus() throws ServiceException {
			try {
				// A RemoteException from the binder is wrapped in ServiceException, as in the next
				// two methods.
				return remote().state();
			} catch (RemoteException e) {
				throw new ServiceException("Download service failed", e);
			}
		}

		@Override
		public void pauseDownloads() throws ServiceException {
			try {
				remote().pauseDownloads();
			} catch (RemoteException e) {
				throw new ServiceException("Download service failed", e);
			}
		}

		@Override
		public void resumeDownloads() throws ServiceException {
			try {
				remote().resumeDownloads();
			} catch (RemoteException e) {
				throw new ServiceException("Download service failed", e);
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			IConnectionObserver observer;
			// The observer is read under the lock but called outside it, so the lock is not held
			// while observer code runs.
			synchronized (this) {
				remote = IVirtuosoService.Stub.asInterface(binder);
				observer = connectionObserver;
			}
			if (observer != null) {
				observer.connected();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			IConnectionObserver observer;
			synchronized (this) {
				remote = null;
				observer = connectionObserver;
			}
			if (observer != null) {
				observer.disconnected();
			}
		}
	}

	/**
	 * Receives the engine's broadcasts and tells the observers of the content boxes.
	 */
	public static final class ClientMessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts without an action are ignored.
			if (action == null) {
				return;
			}
			// Set before the extras are read, so the SDK's Parcelable classes in them can be
			// unparcelled with this class's loader.
			intent.setExtrasClassLoader(VirtuosoContentBox.class.getClassLoader());
			Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
			// A logging broadcast only changes the log level and reaches no observer.
			if (action.equals(CommonUtil.Broadcasts.CONFIGURE_VIRTUOSO_SERVICE_LOGGING_INTERNAL)) {
				CnCLogger.Log.setLevel(extras.getInt("loglevel"));
				return;
			}
			List<Observers.IObserver> targets;
			synchronized (observers) {
				// Dispatches from a copy taken under the lock, so observers can be added or
				// removed while callbacks run.
				targets = new ArrayList<>(observers);
			}
			// Extracted once for all observers. A missing extra, or one that is not an
			// IIdentifier, becomes null.
			IIdentifier file = identifier(extras.getParcelable("notification_file"));
			for (Observers.IObserver observer : targets) {
				// An observer that implements several of these interfaces gets each kind of
				// callback.
				if (observer instanceof Observers.IEngineObserver) {
					engineEvent((Observers.IEngineObserver) observer, action, extras, file);
				}
				if (observer instanceof Observers.IQueueObserver) {
					queueEvent((Observers.IQueueObserver) observer, action, extras, file);
				}
				// Backplane observers are told only when the extras carry a callback type, with 1
				// if did_fail is set and 0 otherwise.
				if (observer instanceof Observers.IBackplaneObserver && extras.containsKey("backplane_callback_type")) {
					((Observers.IBackplaneObserver) observer).requestComplete(extras.getBoolean("did_fail") ? 1 : 0,
							extras.getInt("backplane_callback_type"));
				}
			}
		}

		private static IIdentifier identifier(Parcelable parcelable) {
			return parcelable instanceof IIdentifier ? (IIdentifier) parcelable : null;
		}

		private static void engineEvent(Observers.IEngineObserver observer, String action, Bundle extras, IIdentifier file) {
			// Actions are matched by their endings, so any authority prefix matches. The first
			// matching branch wins, and an unknown action calls nothing.
			if (action.endsWith(".virtuoso.intent.action.ENGINE_STATUS_UPDATE")) {
				observer.engineStatusChanged(extras.getInt("engineStatus"));
			} else if (action.endsWith(".virtuoso.intent.action.SETTING_CHANGED")) {
				observer.settingChanged(extras.getInt("flags"));
			} else if (action.endsWith(CommonUtil.Broadcasts.INTENT_SETTING_ERROR)) {
				observer.settingsError(extras.getInt("flags"));
			} else if (action.endsWith(".virtuoso.intent.action.BACKPLANE_UPDATED")) {
				observer.backplaneSettingChanged(extras.getInt("flags"));
			} else if (action.endsWith(".virtuoso.intent.action.ASSET_DELETED")) {
				observer.assetDeleted(extras.getString("uuid"), extras.getString("assetId"));
			} else if (action.endsWith(".virtuoso.intent.action.ASSET_EXPIRED")) {
				observer.assetExpired(file);
			} else if (action.endsWith(".virtuoso.intent.action.ASSET_LICENSE_UPDATE")) {
				observer.assetLicenseRetrieved(file, !extras.getBoolean("did_fail"));
			} else if (action.endsWith(".virtuoso.intent.action.SEVICE_STARTUP_FAILED")) {
				observer.engineDidNotStart(extras.getString("failure_reason"));
			}
		}

		private static void queueEvent(Observers.IQueueObserver observer, String action, Bundle extras, IIdentifier file) {
			if (action.endsWith(".NOTIFICATION_DOWNLOAD_START")) {
				observer.engineStartedDownloadingAsset(file);
			} else if (action.endsWith(".NOTIFICATION_DOWNLOAD_UPDATE")) {
				observer.enginePerformedProgressUpdateDuringDownload(file);
			} else if (action.endsWith(".NOTIFICATION_DOWNLOAD_COMPLETE")) {
				observer.engineCompletedDownloadingAsset(file);
			} else if (action.endsWith(".NOTIFICATION_DOWNLOAD_STOPPED") && file != null) {
				observer.engineEncounteredErrorDownloadingAsset(file);
			} else if (action.endsWith(".NOTIFICATION_MANIFEST_PARSE_FAILED")) {
				observer.engineEncounteredErrorParsingAsset(extras.getString("assetId"));
			} else if (action.endsWith(".virtuoso.intent.action.INTENT_SEGMENT_COMPLETE_CALLBACK")) {
				// The segment callback takes its item from "virtuoso_file", not from
				// "notification_file".
				observer.engineCompletedDownloadingSegment(identifier(extras.getParcelable("virtuoso_file")));
			}
		}
	}
}
