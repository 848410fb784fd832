/*
 * Runs the background download service. On creation it reads the client authority from manifest
 * metadata and builds the settings, asset store, monitors and a DownloaderImpl. It then registers
 * broadcast handlers and content observers that turn intents and content-URI changes into
 * downloader calls and backplane requests, each run on a short-lived thread. Download callbacks
 * return through DownloadObserver, which saves asset state, broadcasts to the client and refreshes
 * the foreground notification. The static foregroundActive flag and foregroundRefCount counter are
 * shared foreground state, so every reference taken must be dropped through stopForegroundIfIdle.
 * Failed BackplaneSync runs set syncRetryFlags, and EnvironmentObserver retries them when the
 * network returns.
 */
package com.briridor.virtuososdk.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.briridor.VirtuosoSDK;
import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.ads.AdImpressionSender;
import com.briridor.virtuososdk.ads.AdRefreshWorker;
import com.briridor.virtuososdk.ads.vast.AdVideoFetcher;
import com.briridor.virtuososdk.backplane.DeregisterDeviceRequest;
import com.briridor.virtuososdk.backplane.DeviceRequest;
import com.briridor.virtuososdk.backplane.DownloadEndPermissionRequest;
import com.briridor.virtuososdk.backplane.LogEvents;
import com.briridor.virtuososdk.backplane.RegisterRequest;
import com.briridor.virtuososdk.backplane.Request;
import com.briridor.virtuososdk.backplane.SubscribeRequest;
import com.briridor.virtuososdk.backplane.SubscriptionsRequest;
import com.briridor.virtuososdk.backplane.SyncRequest;
import com.briridor.virtuososdk.backplane.UnsubscribeRequest;
import com.briridor.virtuososdk.backplane.ValidateRequest;
import com.briridor.virtuososdk.client.IAsset;
import com.briridor.virtuososdk.client.IBackplaneDevice;
import com.briridor.virtuososdk.client.IForegroundNotificationProvider;
import com.briridor.virtuososdk.client.IIdentifier;
import com.briridor.virtuososdk.client.ISegmentedAsset;
import com.briridor.virtuososdk.database.impl.provider.AdVideoCache;
import com.briridor.virtuososdk.database.impl.provider.BackplaneSettings;
import com.briridor.virtuososdk.database.impl.provider.EventInstance;
import com.briridor.virtuososdk.database.impl.provider.OutstandingDownloadEnds;
import com.briridor.virtuososdk.database.impl.provider.RegistryInstance;
import com.briridor.virtuososdk.database.impl.provider.Settings;
import com.briridor.virtuososdk.download.DownloaderImpl;
import com.briridor.virtuososdk.download.DownloaderInterfaces;
import com.briridor.virtuososdk.download.VirtuosoEngineStatus;
import com.briridor.virtuososdk.drm.DrmRefreshWorker;
import com.briridor.virtuososdk.interfaces.IVirtuosoService;
import com.briridor.virtuososdk.interfaces.toolkit.Assets;
import com.briridor.virtuososdk.interfaces.toolkit.InterfaceFactory;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoContentBox;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoFeed;
import com.briridor.virtuososdk.internal.interfaces.IEngVAsset;
import com.briridor.virtuososdk.internal.interfaces.IEngVEvent;
import com.briridor.virtuososdk.internal.interfaces.IEngVFile;
import com.briridor.virtuososdk.internal.interfaces.IEngVIdentifier;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;
import com.briridor.virtuososdk.manager.ExpiryWorker;
import com.briridor.virtuososdk.manager.FileManager;
import com.briridor.virtuososdk.manager.IntegrityManager;
import com.briridor.virtuososdk.monitor.BatteryMonitor;
import com.briridor.virtuososdk.monitor.ConnectivityMonitor;
import com.briridor.virtuososdk.monitor.CpuMonitor;
import com.briridor.virtuososdk.monitor.LocalWifiMonitor;
import com.briridor.virtuososdk.queue.QueueManager;
import com.briridor.virtuososdk.subscriptions.SubscriptionsManager;
import com.briridor.virtuososdk.utility.ClientStorageInfo;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.Pinger;
import com.briridor.virtuososdk.utility.VirtuosoClock;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * Also serves as the DownloadProvider that the downloader asks for the next item, storage and
 * cellular limits and progress settings, so the engine's view of the queue and quotas always comes
 * from this service's Assets, Settings and registry.
 */
public class VirtuosoService extends Service implements DownloaderInterfaces.DownloadProvider
{
	/**
	 * The interval used decide when to trigger a backplane sync. 
	 **/
	public static final long BACKPLANE_SYNC_REPEAT_INTERVAL = 7200000L;// i.e. 2 hours 
	
	/**
	 * Flag to set a sync retry on connectivity established internal flag 
	 */
	public static final int BACKPLANE_SYNC_FAILURE = 0x01;
	
	/** 
	 * Flag to set a sync retry as a result of previously having a wake lock.  Requires
	 * reacquisition of a wake lock. 
	 */	
	public static final int BACKPLANE_SYNC_WITH_LOCK = 0x02;
	
	/**
	 * Counts BackplaneSync runs across every instance. It is reset to zero once it reaches 12, so
	 * a device with no subscriptions and no other sync reason still syncs on every 12th run.
	 */
	private static long syncCounter = 0L;
	/**
	 * Holds the one clock shared by every caller of mClock. It is filled lazily on first use and
	 * never cleared.
	 */
	private static AtomicReference<VirtuosoClock> clockRef = new AtomicReference<VirtuosoClock>(null);
	
	/**
	 * Marks whether the single download-driven reference on foregroundRefCount is held.
	 * compareAndSet on this flag keeps that one reference from being taken or dropped twice.
	 */
	private static final AtomicBoolean foregroundActive = new AtomicBoolean(false);
	/**
	 * Counts reasons to stay in the foreground: the download-driven one guarded by
	 * foregroundActive, plus one per ApiReceiverHandler message being handled. The 0-to-1 step
	 * starts the foreground, and stopForegroundIfIdle stops it at zero. Example: at count 1 a
	 * settings intent raises it to 2, and when handling ends it drops back to 1, so the foreground
	 * stays.
	 */
	private static final AtomicInteger foregroundRefCount = new AtomicInteger(0);
	
	/**
	 * Re-verifies the license after a non trusted time license error.
	 */
	class LicenseVerificationRunnable implements Runnable{
		Context context;
		String authority;
		
		LicenseVerificationRunnable(Context context,String authority ){
			this.context = context;
			this.authority = authority;
		}
		@Override
		public void run() {
			CnCLogger.Log.d("Verifying license due to previous license error :LICENSE_FAIL_NON_TRUSTED_TIME");
			// Acts only while the backplane authentication status is 3. Any other status ends the
			// retry chain without scheduling again.
			if (backplaneSettings.getBackplaneAuthenticationStatus() == 3)
			{
				// Code 10 schedules a fresh check 20 s later, so the check repeats until the code
				// changes. Code 0 restores the authenticated status. Any other code ends the chain
				// with no further action.
				Common.LicenseError error = new CommonUtil.LicenseVerifier(backplaneSettings, registry).verify().getLicenseState();
				if (error.getError() == 10)
				{	
					CnCLogger.Log.d("VSame error [LICENSE_FAIL_NON_TRUSTED_TIME] will reverify in 20");
					scheduler.schedule(new LicenseVerificationRunnable(getApplicationContext(), VirtuosoService.this.authority), 20L, TimeUnit.SECONDS);
				}else if (error.getError() == 0)
				{
					backplaneSettings.setAuthenticated();
					// Skips the nudge when no downloader exists or it is in state 2, the state
					// that segmentsComplete treats as paused.
					if(downloader != null && downloader.state() != 2)
					{
						// nudge downloads back on now that the license is valid again
						downloader.NewItem();
					}
				}
			}
		}
	}
	
	/**
	 * Responds to system time changes in order to trigger a recalculation and resetting of the VirtuosoClock.
	 */
	public static final class SystemBroadcastReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent aIntent)
		{
			final String action = aIntent.getAction();
			if (action == null)
			{
				CnCLogger.Log.e("VirtuosoService-SystemApiReceiver onReceive(): null action");
				return;
			}
			CnCLogger.Log.d("VirtuosoService-SystemApiReceiver got action [" + action + "]");
			// A manual clock change and a time zone change both make the shared clock recalculate.
			// Going through mClock means the clock is created even if the service has not yet
			// built it in this process.
			if (action.equals("android.intent.action.TIME_SET") || action.equals("android.intent.action.TIMEZONE_CHANGED"))
			{
				VirtuosoService.mClock(context).timeChanged();
			}
		}		
	}
	
	/**
	 * Handler class adapts the BackplaneApiReceiver to the Receiver framework. It is configured to respond to 
	 * messages from the backplane classes related to the backplane
	 */
	private static final class BackplaneApiReceiverHandler extends BroadcastReceiverMessageHandler.BaseBroadcastHandler 
	{
		private final Context iContext;
		private final String iAuthority;
		private final Assets iAssetManager;
		private final ContentResolver iContentResolver;
		private final VirtuosoService iService;
		/**
		 * Registered under ServiceMessageReceiver, so intents addressed to that receiver reach
		 * handleMessage through the shared static messageReceiverHandler.
		 */
		public BackplaneApiReceiverHandler(String aAuthority, Assets aAssetManager, ContentResolver aContentResolver, VirtuosoService service)
		{
			super(CommonUtil.getApplicationContext(), VirtuosoService.ServiceMessageReceiver.class);
			iContext = CommonUtil.getApplicationContext();
			iAuthority = aAuthority;
			iAssetManager = aAssetManager;
			iContentResolver = aContentResolver;
			iService = service;
		}
		
		@Override
		public void handleMessage(Context context, Intent aIntent)
		{
			final String action = aIntent.getAction();
			if (action == null) {
				CnCLogger.Log.e("VirtuosoService-BackplaneApiReceiver onReceive(): null action");
				return;
			}
			CnCLogger.Log.d("VirtuosoService-BackplaneApiReceiver got action [" + action + "]");
			
			final Bundle extras = aIntent.getExtras();
			if (extras != null)
			{
				// Every action needs the client package extra. Intents without extras are dropped
				// silently, and those without the package are only logged.
				final String auth = extras.getString("com.briridor.virtuososdk.client.pckg");
				if (auth != null)
				{
					// When already registered, registerClient sends this action and only a fresh
					// sync is needed. The sync request and its commit run on their own thread,
					// away from broadcast delivery.
					if (action.equals(iAuthority + ".virtuoso.intent.action.BACKPLANE_REGISTRATION_ALREADY"))
					{
						Runnable runner = new Runnable() {
							@Override
							public void run() {
								SyncRequest request = new SyncRequest(iContext, auth);
								JSONObject response = request.executeToJson(iContext, new Bundle());
								request.commit(iContext, auth, response);
							}						
						};
						
						new Thread(runner).start();	
					}
					else if (action.equals(iAuthority + ".virtuoso.intent.action.BACKPLANE_REGISTRATION_COMPLETE"))
					{
						// If the registration was successful update authenticated status
						if (!extras.getBoolean("did_fail"))
						{
							// Authenticated status is set only on success, but the client is told
							// in both cases, because the full extras, did_fail included, are
							// forwarded.
							BackplaneSettings.getInstance(iContext, auth).setAuthenticated();
						}
						CommonUtil.Broadcasts.sendBroadcast(iAuthority + ".virtuoso.intent.action.DEVICE_REGISTRATION", extras, VirtuosoContentBox.ClientMessageReceiver.class);
						Runnable runner = new Runnable() {
							@Override
							public void run() {
								SyncRequest request = new SyncRequest(iContext, auth);
								JSONObject response = request.executeToJson(iContext, new Bundle());
								request.commit(iContext, auth, response);
							}						
						};
						new Thread(runner).start();	
						// seed the subscriptions since value if we don't have one yet
						if (SubscriptionsManager.getSince(iContext, iAuthority) <= 0L)
						{
							Runnable manager = new Runnable() {
								@Override
								public void run() {
									SubscriptionsManager.seedSince(iContext, iAuthority);
								}
							};
							new Thread(manager).start();
						}
					}
					else if (action.equals(iAuthority + ".virtuoso.intent.action.BACKPLANE_UNREGISTRATION_COMPLETE"))
					{
						handleUnregistrationComplete(extras);							
					}
					else if (action.equals(iAuthority + ".virtuoso.intent.action.BACKPLANE_SYNC_COMPLETE"))
					{
						// If the sync failed do not update it.
						if (extras.getBoolean("did_fail"))
						{
							// Failure reason 5 passes license_failure_reason to
							// handleLicenseError, which retries a sync after 40 s for code 4 or a
							// license check after 20 s for code 10. Any failed sync returns before
							// the authenticated flag, events or deletions are touched.
							if (extras.getInt("failure_reason_code") == 5)
							{
								CnCLogger.Log.d("Backplane Sync failed due to license failure.");
								iService.handleLicenseError(extras.getInt("license_failure_reason"));
							}
							return;
						}
						BackplaneSettings.getInstance(context, auth).setAuthenticated();
						
						// The sync is recorded as an event, then pending events are uploaded
						// through LogEvents on a separate thread.
						EventInstance events = new EventInstance(iContext, auth);
						events.addEvent(InterfaceFactory.virtuosoEvent("sync_with_server", null));
						
						Runnable manager = new Runnable() {
							@Override
							public void run() {
								LogEvents request = new LogEvents(iContext, auth);
								request.executeToJson(iContext, new Bundle());
							}
						};
						
						new Thread(manager).start();
						
						// Server-requested deletions: one asset id may match several local
						// identifiers, and each match goes through remotedelete.
						if(extras.containsKey("delete_asset_arr"))
						{
							String[] deletes = extras.getStringArray("delete_asset_arr");
							for (String string : deletes)
							{
								for (IIdentifier asset : iAssetManager.getByAssetId(string))
									iAssetManager.remotedelete((IAsset)asset);
							}
						}
					}
					else if (!action.equals("virtuoso.intent.action.BACKPLANE_REQUEST_FAILURE"))
					{
						// A remote wipe uploads pending events first, then sends a RegisterRequest
						// with its last flag set. Every other action reaching this point is only
						// logged as unhandled.
						if(action.equals(iAuthority + ".virtuoso.intent.action.BACKPLANE_REMOTE_WIPE"))
						{
							Runnable runner = new Runnable() {
								@Override
								public void run() {
									String auth = extras.getString("com.briridor.virtuososdk.client.pckg");
									LogEvents logger = new LogEvents(iContext,auth);
									logger.executeToJson(iContext, new Bundle());
									
									RegisterRequest request = new RegisterRequest(iContext, auth, false,true);
									request.executeToJson(iContext, new Bundle());
								}
							};
							new Thread(runner).start();	
						}
						else {
							CnCLogger.Log.e("unhandled backplane action");
						}
					}
				}
				else
				{
					CnCLogger.Log.e("no client in extras");
				}
			}
		}	
				
		/**
		 * Handle an unregistration complete bundled request by performing the necessary client side cleanup.
		 * @param extras The extras bundle associated with the request.
		 */
		private void handleUnregistrationComplete(final Bundle extras) {
			// Cleanup runs on a worker thread in a fixed order: delete all assets, reset backplane
			// settings, store status -1 for a remote wipe or -2 for a local request, reset client
			// settings, zero the cellular counter, and only then notify the client. registerClient
			// later reads these values: -2 suppresses its reset event, and -1 records one with
			// data remote_wipe.
			Runnable runner = new Runnable() {
					@Override
					public void run() {
						String auth = extras.getString("com.briridor.virtuososdk.client.pckg");
						boolean fromRemote = extras.getBoolean("virtuoso.intent.action.BACKPLANE_REMOTE_WIPE.remote");
						// A failed local unregistration is still reported to the client, while a
						// failed remote wipe ends here with no broadcast at all.
						if(extras.getBoolean("did_fail", false))
						{
							// remote wipes failures are handled locally
							if(!fromRemote)
								CommonUtil.Broadcasts.sendBroadcast(iAuthority + ".virtuoso.intent.action.DEVICE_UNREGISTRATION", extras, VirtuosoContentBox.ClientMessageReceiver.class);
							return;
						}
						iAssetManager.deleteAll();

						BackplaneSettings bps = (BackplaneSettings) BackplaneSettings.getInstance(iContext, auth).reset();
						bps.setAuthenticationStatus(fromRemote ? -1 : -2).save();
						Settings.getInstance(iContext, auth).reset();
						RegistryInstance reg = new RegistryInstance(iContentResolver, auth);
						reg.set("cell_quota_used", "0");
						if(fromRemote)
							CommonUtil.Broadcasts.sendBroadcast(iAuthority + ".virtuoso.intent.action.REMOTE_KILL", VirtuosoContentBox.ClientMessageReceiver.class);
						else
							CommonUtil.Broadcasts.sendBroadcast(iAuthority + ".virtuoso.intent.action.DEVICE_UNREGISTRATION", extras, VirtuosoContentBox.ClientMessageReceiver.class);
					}
				}; 
			new Thread(runner).start();	

		}
		
	}
	
	private final class ApiReceiverHandler extends BroadcastReceiverMessageHandler.BaseBroadcastHandler
	{
		public ApiReceiverHandler()
		{
			super(CommonUtil.getApplicationContext(), ServiceMessageReceiver.class);
		}
		
		@Override
		public void handleMessage(Context context, Intent aIntent)
		{
			final String action = aIntent.getAction();

			if (action == null)
			{
				CnCLogger.Log.e("onReceive(): null action");
				return;
			}
			CnCLogger.Log.d("got action [" + action + "]");

			boolean refPosted = false;
			
			// While a startup notification exists, each message holds a foreground reference while
			// it is handled. Only the first reference calls startForeground, preferring the
			// provider-built notification over the startup one.
			if (startupNotification != null) {
				refPosted = true;
				if (foregroundRefCount.getAndIncrement() == 0) {
					startForeground(Common.FOREGROUND_SERVICE_NOTIFICATION_ID, foregroundNotification != null ? foregroundNotification : startupNotification);
					CnCLogger.Log.d("+ApiReceiverHandler: start foreground");
				}
			}
			
			// The finally block returns the reference even when a handler throws, so the counter
			// cannot drift upwards over many messages.
			try {
				if (action.equals(authority + ".virtuoso.intent.action.SETTING_CHANGED"))
				{
					Bundle extras = aIntent.getExtras();
					handleSettingsChange(extras);
				} 
				else if (action.equals(authority + ".virtuoso.intent.action.BACKPLANE_UPDATED")) 
				{
					Bundle extras = aIntent.getExtras();
					handleBackplaneUpdate(extras);
				} 
				else if (action.equals(authority + ".virtuoso.intent.action.ASSET_EXPIRED") 
							|| action.equals(authority + ".virtuoso.intent.action.ASSET_DELETED")) 
				{
					Bundle extras = aIntent.getExtras();
					handleDeletionComplete(extras);
				}
				else if (action.equals(authority + ".virtuoso.intent.action.BACKPLANE_SYNC_DEVICE"))
				{
					Bundle extras = aIntent.getExtras();
					// A missing extras bundle means an unforced sync.
					boolean force = extras != null ? extras.getBoolean("force_backplane_sync") : false;
					startBackplaneSync(false, force);					
				}
				else if (action.equals(authority + ".virtuoso.intent.action.BACKPLANE_DEREGISTER_REQUEST"))
				{
					deregisterClient();
				}
				else if (action.equals(authority + ".virtuoso.intent.action.BACKPLANE_STARTUP_REQUEST"))
				{
					registerClient();
				}
				else if (action.equals(authority + ".virtuoso.intent.action.NAME_CHANGE_REQUEST"))
				{
					Bundle extras = aIntent.getExtras();
					renameDevice(extras);					
				}
				else if (action.equals(authority + ".virtuoso.intent.action.DISABLE_DOWNLOAD_REQUEST") || action.equals(authority + ".virtuoso.intent.action.ENABLE_DOWNLOAD_REQUEST"))
				{
					Bundle extras = aIntent.getExtras();
					// The enable and disable actions share one path, and the enabled flag is true
					// only for the enable action.
					setDeviceEnabled(action.equals(authority + ".virtuoso.intent.action.ENABLE_DOWNLOAD_REQUEST"), extras);
				}
				else if (action.equals(authority + ".virtuoso.intent.action.ACTION_DEREGISTER_DEVICE_REQUEST"))
				{
					Bundle extras = aIntent.getExtras();
					deregisterDevice(extras);
				}
				else if (action.equals(authority + ".virtuoso.intent.action.ACTION_HTTP_SERVER_DOWNLOADED_FILE"))
				{
					// An external download finished; register with the download engine
					ISegmentedAsset grp = (ISegmentedAsset) aIntent.getParcelableExtra("virtuoso_file_group");
					int indx = aIntent.getIntExtra("virtuoso_file_segment_size", 0);
					// Both a file group and a positive segment size are required; otherwise the
					// external download is ignored.
					if (grp != null && indx > 0)
					{
						downloader.registerExternalSegmentDownload(grp, indx);
					}
				}
				else {
					CnCLogger.Log.w("onReceive(): unknown action: " + action);
				}
			}
			finally {
				// Releases only if this message took a reference, keeping increments and
				// decrements paired.
				if (refPosted) {
					if (stopForegroundIfIdle())
					{
						CnCLogger.Log.d("-ApiReceiverHandler: stop foreground");
					}
				}
			}
		}
	}

	private final class ServiceNotificationReceiverHandler extends BroadcastReceiverMessageHandler.BaseBroadcastHandler
	{
		public ServiceNotificationReceiverHandler()
		{
			super(CommonUtil.getApplicationContext(), ServiceMessageReceiver.class);
		}
		
		@Override
		public void handleMessage(Context context, Intent aIntent)
		{
			String action = aIntent.getAction();

			if (action == null)
			{
				CnCLogger.Log.e(" VirtuosoService-ClientMessageReceiver onReceive(): null action");
				return;
			}
			CnCLogger.Log.d("VirtuosoService-ClientMessageReceiver got action [" + action + "]");
			if (action.equals("virtuoso.intent.action.SERVICE_NOTIFICATION_UPDATE"))
			{
				// The notification from the intent goes to the provider for reuse even when no
				// startup notification exists yet. It replaces startupNotification only when one
				// is already set, so this action alone never turns on foreground promotion.
				Notification bareNotification = CnCForegroundServiceHandler.notificationFromIntent(aIntent);
				if (bareNotification != null) {
					if (foregroundNotificationProvider != null) {
						foregroundNotificationProvider.setExistingNotificationForReuse(bareNotification);
					}
					if (startupNotification != null) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							if (bareNotification.getChannelId() != null) {
								if (startupNotification != null) {
									// A changed channel id is only logged; the new notification is
									// adopted either way.
									if (!bareNotification.getChannelId().equalsIgnoreCase(startupNotification.getChannelId()))
									{
										CnCLogger.Log.i("ChannelId changed on notification from intent!");
									}
								}
							}
						}
						startupNotification = bareNotification;
						
						CnCLogger.Log.v("Copying new notification");
						// Reposts immediately only while some foreground reference is held.
						// Otherwise the stored notification is used the next time startForeground
						// runs.
						if (foregroundRefCount.get() > 0) {
							postForegroundNotification();
						}
					}
				}
			}
			else
			{
				// no other actions are allowed here
				CnCLogger.Log.w("onReceive(): unknown action: " + action);
			}
		}
	}
	
	private final class ServiceSubscriptionsReceiverHandler extends BroadcastReceiverMessageHandler.BaseBroadcastHandler {
		
		public ServiceSubscriptionsReceiverHandler()
		{
			super(CommonUtil.getApplicationContext(), ServiceMessageReceiver.class);
		}
		
		@Override
		public void handleMessage(Context context, Intent aIntent)
		{
			final String action = aIntent.getAction();

			if (action == null)
			{
				CnCLogger.Log.e("VirtuosoService-SubsApiReceiver onReceive(): null action");
				return;
			}
			CnCLogger.Log.d("VirtuosoService-SubsApiReceiver got action [" + action + "]");

			final Bundle extras = aIntent.getExtras();
			if (extras != null)
			{
				// Requires the client package extra, although the request branches below use the
				// service's own authority, not this value.
				final String auth = extras.getString("com.briridor.virtuososdk.client.pckg");
				if (auth != null)
				{
					if (action.equals(authority + ".virtuoso.intent.action.SUBSCRIPTIONS_SUBSCRIBE"))
					{
						recordSubscriptionEvent(auth, CommonUtil.DownloadCallbackType.SUBSCRIBE, extras);
					}
					else if (action.equals(authority + ".virtuoso.intent.action.SUBSCRIPTIONS_UNSUBSCRIBE"))
					{
						recordSubscriptionEvent(auth, CommonUtil.DownloadCallbackType.UNSUBSCRIBE, extras);
					}
					else if (action.equals(authority + ".virtuoso.intent.action._SUBSCRIPTIONS"))
					{
						// nothing to do for this action
					}
					else if (action.equals(authority + ".virtuoso.intent.action.PROCESS_DEFERRED_SUBSCRIPTIONS")) 
					{
						// kick off a queue scan and resume
						QueueManager qm = new QueueManager(getApplicationContext(), authority);
						// Rescans the queue so deferred items are queued, then resumes unless the
						// downloader is in state 2.
						qm.scan();
						if(downloader.state() != 2)
						{
							downloader.Resume();
						}
					}
					else if (action.equals(authority + ".virtuoso.intent.action.SUBSCRIPTIONS_SUBSCRIBE_REQUEST")) {
						final VirtuosoFeed feed = (VirtuosoFeed) extras.getParcelable("virtuoso_feed");
						if(feed == null)
						{
							return; // nothing to do
						}
						Runnable runner = new Runnable() {
							@Override
							public void run() {
								SubscribeRequest request = new SubscribeRequest(getApplicationContext(), authority, feed.getUuid());
								
								Bundle reqData = new Bundle();

								reqData.putBoolean("auto_delete", feed.getAutoDelete());
								reqData.putBoolean("sequential_download", feed.getDownloadInSequence());
								reqData.putInt("max_assets", feed.getMaxItems());
								long bitRate = feed.getMaxBitRate();
								
								// A negative max bitrate means none was set and is sent as
								// Integer.MAX_VALUE. Example: -1 becomes 2147483647, while 800000
								// is sent unchanged.
								reqData.putLong("max_bitrate", bitRate < 0L/*none set*/ ? Integer.MAX_VALUE : bitRate);
								
								JSONObject response = request.executeToJson(getApplicationContext(), reqData);
								
								// The feed is stored locally only after the server accepts the
								// subscription, and a failure to save it is swallowed.
								if(Request.isSuccess(response))
								{
									try
									{
										assets.getFeeds().save(feed);
									}
									catch(Exception e)
									{}
								}
							}						
						};
						
						new Thread(runner).start();
					}
					else if (action.equals(authority + ".virtuoso.intent.action.SUBSCRIPTIONS_UNSUBSCRIBE_REQUEST"))
					{
						final String uuid = extras.getString("feedUuid");
						// A missing or empty feed uuid ends handling without any request.
						if(TextUtils.isEmpty(uuid))
						{
							return; // nothing to do
						}
						Runnable runner = new Runnable() {
							@Override
							public void run() {
								Context context = CommonUtil.getApplicationContext();
								UnsubscribeRequest request = new UnsubscribeRequest(context, authority, uuid);
								
								Bundle reqData = new Bundle();
								
								JSONObject response = request.executeToJson(getApplicationContext(), reqData);
								
								if(Request.isSuccess(response))
								{
									CnCLogger.Log.i("unsubscribe success");
									
									// On success every asset of the local feed is deleted before
									// the feed entry is removed. If the feed is not stored
									// locally, only the subscriptions manager entry goes.
									VirtuosoFeed lf = assets.getFeeds().get(uuid);
									if (lf != null) {
										for (IIdentifier ass : assets.getFeeds().getAssets(lf)) {
											assets.delete(ass.getId());
										}
									}
									SubscriptionsManager.deleteFeed(context, authority, uuid);
								}
								else
								{
									CnCLogger.Log.i("unsubscribe failure");
								}
							}						
						};
						
						new Thread(runner).start();
					}
					else if (action.equals(authority + ".virtuoso.intent.action._SUBSCRIPTIONS_REQUEST"))
					{
						Runnable runner = new Runnable() {
							@Override
							public void run() {
								SubscriptionsRequest request = new SubscriptionsRequest(CommonUtil.getApplicationContext(), authority);
								
								Bundle reqData = new Bundle();
								
								request.executeToJson(getApplicationContext(), reqData);
							}						
						};
						
						new Thread(runner).start();	
					}
				}
			}
		}
	}
	
	private AdVideoFetcher adVideoFetcher;
	private AdImpressionSender adImpressionSender;
	/**
	 * Holds the registration or deregistration worker once started. registerClient and
	 * deregisterClient refuse to start another while it is non-null.
	 */
	private volatile Thread registrationThread; 
	/**
	 * Static, so the notification from the latest start intent is shared by code that has no
	 * instance. Null disables foreground promotion in the receivers and in getItemBundle.
	 */
	private static Notification startupNotification = null;
	private final VirtuosoServiceStub serviceStub = new VirtuosoServiceStub(); 
	private ConnectivityMonitor connectivityMonitor;
	private BatteryMonitor batteryMonitor;
	private LocalWifiMonitor localWifiMonitor = null;
	private CpuMonitor cpuMonitor = null;
	private DownloaderInterfaces.IDownloader downloader;
	private String provider = null;
	private Pinger pinger;
	private EnvironmentObserver environmentObserver;
	private DownloadObserver downloadObserver;
	private FileManager fileManager = null;
	String authority;
	Assets assets;
	/**
	 * Built by the notification provider from download events and preferred over
	 * startupNotification whenever non-null. It is cleared when no download item is available.
	 */
	private Notification foregroundNotification = null;
	private IForegroundNotificationProvider foregroundNotificationProvider = null;
	/**
	 * Single-thread scheduler for delayed license retries and forced syncs. releaseResources shuts
	 * it down.
	 */
	private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	///////////////////////////////////////////////////////////////////
	// configuration settings
	///////////////////////////////////////////////////////////////////
	private boolean started = false;		// true once a start intent has been handled
	private QuotaResetter quotaResetter;
	private Settings settings;
	private BackplaneSettings backplaneSettings = null;
	private ClientStorageInfo storageInfo;
	private RegistryInstance registry;
	/**
	 * Static handler for storage retry messages with what 1. Each message carries the service as
	 * obj, so the handler itself needs no instance.
	 */
	private static Handler internalHandler = null;
	/**
	 * Bit set of BACKPLANE_SYNC_FAILURE and BACKPLANE_SYNC_WITH_LOCK. BackplaneSync writes it on
	 * failure and clears it on success, and EnvironmentObserver retries while it is non-zero.
	 */
	private int syncRetryFlags = 0;
	private Handler handler = null;
	
	ContentResolver contentResolver;
	private ApiReceiverHandler apiReceiverHandler;
	private ServiceNotificationReceiverHandler notificationReceiverHandler;
	private ServiceSubscriptionsReceiverHandler subscriptionsReceiverHandler;
	private BackplaneApiReceiverHandler backplaneReceiverHandler;
	/**
	 * Static dispatcher shared with ServiceMessageReceiver, which has no service reference.
	 * registerReceivers clears and refills it.
	 */
	private static final BroadcastReceiverMessageHandler messageReceiverHandler = new BroadcastReceiverMessageHandler();
	
	///////////////////////////////////////////////////////////////////
	// content observers for asset changes
	///////////////////////////////////////////////////////////////////
	private ContentSwitchObserver contentSwitchObserver;
	private ContentRemoteRemovalObserver contentRemoteRemovalObserver;
	private ContentRemovalObserver contentRemovalObserver;
	private ContentFlushObserver contentFlushObserver;
	private ContentFlushCompleteObserver contentFlushCompleteObserver;
	private AdMediaChangeObserver adMediaChangeObserver;
	private PermissionCheckObserver permissionCheckObserver;
	
	@Override
	public int getMaxSegmentErrors() {
		return settings.getMaxPermittedSegmentErrors();
	}
	
	// validates the client and then registers it with the server
	protected void registerClient() {
		if(registrationThread != null)
		{
			CnCLogger.Log.w("registration requst outstanding");
			return;
		}
		// A positive status means the client is already registered. Instead of validating again,
		// the method sends the already-registered broadcast straight to ServiceMessageReceiver,
		// which starts a sync.
		int authentication = backplaneSettings.getBackplaneAuthenticationStatus();
		if(authentication > 0)
		{
			CnCLogger.Log.d("client already registered");			
			Intent alreadyBroadcast = new Intent(authority + ".virtuoso.intent.action.BACKPLANE_REGISTRATION_ALREADY")
					.putExtra("com.briridor.virtuososdk.client.pckg", authority)
					.setComponent(new ComponentName(getApplicationContext(), ServiceMessageReceiver.class));
			getApplicationContext().sendBroadcast(alreadyBroadcast);	
			return;
		}
		// Status 0 records a reset event with data install. Any other non-positive status except
		// -2 records remote_wipe. -2, written after a local unregistration, records nothing.
		if(authentication != -2)
		{
			EventInstance events = new EventInstance(getApplicationContext(), authority);
			IEngVEvent resetevt = InterfaceFactory.virtuosoEvent("reset", null);
			resetevt.setData(authentication == 0 ? "install" : "remote_wipe");
			events.addEvent(resetevt);
		}
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				registrationThread = null;
				ValidateRequest req = new ValidateRequest(CommonUtil.getApplicationContext(), authority);
				JSONObject res = req.executeToJson(VirtuosoService.this.getApplicationContext(),new Bundle());
				// Registration is attempted only after validation succeeds. A validation that the
				// backplane refuses for the licence (5) is recorded as an invalid licence; other
				// failures are only logged. Neither is retried here.
				if(Request.isSuccess(res))
				{
					CnCLogger.Log.i("validation complete");
					RegisterRequest request = new RegisterRequest(CommonUtil.getApplicationContext(), authority, true, false);
					JSONObject response = request.executeToJson(VirtuosoService.this.getApplicationContext(), new Bundle());
					
					if(Request.isSuccess(response))
					{
						CnCLogger.Log.i("registration complete");						
					}
					else
					{
						CnCLogger.Log.w("registration failure: " + Request.getResponseString(response));
					}	
				}
				else
				{
					CnCLogger.Log.w("validation failure: " + Request.getResponseString(res));
					if (req.failureReasonCode(res) == Common.BackplaneResult.INVALID_LICENSE)
					{
						backplaneSettings.setInvalidLicense();
					}
				}
			}		
		};		
		registrationThread = new Thread(runner);
		registrationThread.start();	
	}
	
	protected void deregisterClient() {
		if(registrationThread != null)
		{
			CnCLogger.Log.w("registration requst outstanding");
			return;
		}
		if(backplaneSettings.getAuthenticationStatus() <= 0)
		{
			// nothing to deregister, dont go any further
			CnCLogger.Log.d("deregistering client not registered no point in going further");	
			return;
		}
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				registrationThread = null; 
				// Pending events are uploaded first, before the device's registration is dropped.
				LogEvents logger = new LogEvents(CommonUtil.getApplicationContext(), authority);
				logger.executeToJson(VirtuosoService.this.getApplicationContext(), new Bundle());
				
				RegisterRequest request = new RegisterRequest(CommonUtil.getApplicationContext(), authority, false,false);
				JSONObject response = request.executeToJson(VirtuosoService.this.getApplicationContext(),new Bundle());
				
				if(Request.isSuccess(response))
				{
					CnCLogger.Log.i("unregistration complete");						
				}
				else
				{
					CnCLogger.Log.w("unregistration failure: " + Request.getResponseString(response));					
				}			
			}			
		}; 
		
		registrationThread = new Thread(runner);
		registrationThread.start();	
	}
	
	protected void renameDevice(Bundle extras)
	{
		// The nickname key is required, but an empty nickname falls back to the device id as the
		// name.
		if(extras == null || !extras.containsKey("nickname"))
			return;
		
		final String name = extras.getString("nickname");	
		final Parcelable fdevicedata = extras.getParcelable("backplane_device");
		
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				DeviceRequest request = new DeviceRequest(CommonUtil.getApplicationContext(), authority, 0);
				
				Bundle reqData = new Bundle();
				// With a device parcel, the full device description is sent for that device.
				// Without one, only this device's stored id and the name are sent.
				if(fdevicedata != null)
				{
					IBackplaneDevice data = (IBackplaneDevice) fdevicedata;
					reqData.putString("device_id", data.id());
					reqData.putString("device_model", data.deviceModel());
					reqData.putString("device_version", data.deviceVersion());
					reqData.putString("client_version", data.clientVersion());
					reqData.putString("protocol_version", data.deviceProtocol());
					reqData.putString("external_device_id", data.externalId());
					reqData.putString("nick_name"
							, TextUtils.isEmpty(name) ? data.id() : name);
				}
				else
				{
					reqData.putString("device_id", backplaneSettings.getDeviceId());
					reqData.putString("nick_name"
							, TextUtils.isEmpty(name) ? backplaneSettings.getDeviceId() : name);					
				}
				
				request.executeToJson(getApplicationContext(), reqData);
			}						
		};
		
		new Thread(runner).start();	
	}

	protected void setDeviceEnabled(final boolean enabled, final Bundle extras)
	{
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				String fdeviceid;
				// The target is the device from extras, or this device when that is absent or its
				// id is empty. Its id goes into exactly one of the two lists, and the other is
				// sent empty.
				if (extras != null && extras.containsKey("backplane_device"))
				{
					IBackplaneDevice data = (IBackplaneDevice) extras.getParcelable("backplane_device");
					fdeviceid = data.id();
				}
				else
				{
					fdeviceid = null;
				}
				if(TextUtils.isEmpty(fdeviceid))
				{
					fdeviceid = backplaneSettings.getDeviceId();
				}
				DeviceRequest request = new DeviceRequest(CommonUtil.getApplicationContext(), authority, 1);
				
				ArrayList<String> enabledDevices = new ArrayList<String>();
				ArrayList<String> disabledDevices = new ArrayList<String>();
				
				if(enabled)
				{
					enabledDevices.add(fdeviceid);
				}
				else
				{
					disabledDevices.add(fdeviceid);
				}
				Bundle reqData = new Bundle();
				reqData.putStringArrayList("devices_enabled", enabledDevices);
				reqData.putStringArrayList("devices_disabled", disabledDevices);
				request.executeToJson(getApplicationContext(), reqData);
			}						
		};
		
		new Thread(runner).start();			
	}
	
	protected void deregisterDevice(Bundle extras)
	{
		// A missing device parcel leads to a null device id in the request.
		final Parcelable fdevicedata = extras == null ? null : extras.getParcelable("backplane_device");
		
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				String fdeviceid = fdevicedata != null ? ((IBackplaneDevice) fdevicedata).id() : null;
				DeregisterDeviceRequest request = new DeregisterDeviceRequest(CommonUtil.getApplicationContext(), authority, fdeviceid);
				request.executeToJson(getApplicationContext(), new Bundle());
			}						
		};
		
		new Thread(runner).start();	
		
	}
	
	private void handleSettingsChange(Bundle extras)
	{
		final String auth = extras.getString("com.briridor.virtuososdk.client.pckg");
		int flags = extras.getInt("flags");
		
		// Any listed bit interrupts the downloader, and bit 0x10 takes the battery path instead of
		// SettingChange. Example: flags 0x12 calls only BatterySettingChanged, while flags 0x2
		// calls SettingChange(0x2).
		if ((flags & 2) > 0 || (flags & 1) > 0 || (flags & 8) > 0 || (flags & 0x40) > 0 || (flags & 0x10) > 0
				|| (flags & 0x8000) > 0 || (flags & 0x1000) > 0 || (flags & 0x100) > 0 || (flags & 0x200) > 0) 
		{
			CnCLogger.Log.d("doInterruptOnSettingChange");
			if ((flags & 0x10) > 0)
			{
				downloader.BatterySettingChanged();
			}
			else
			{
				downloader.SettingChange(flags);
			}
		}
		
		// Bits 0x400, 0x2000 and 0x800 push the current global headers and both HTTP timeouts to
		// the downloader.
		if ((flags & 0x400) > 0 || (flags & 0x2000) > 0 || (flags & 0x800) > 0)
		{
			downloader.setClientConfiguration(settings.getGlobalRequestHeaders(), settings.getHTTPConnectionTimeout(), settings.getHTTPSocketTimeout());
		}
		// Bit 4 restarts the seven-day cellular quota timer from now.
		if ((flags & 4) > 0) 
		{
			clientResetCellQuotaStart(auth);			
		}
		if ((flags & 0x200000) > 0)
		{
			// tear down the downloader and create a new one so that the paths are reset
			downloader.cleanup(new DownloaderInterfaces.IDownloaderCleanupObserver() {
				
				@Override
				public void cleanupComplete() {
					// The rebuild order matters. Old observers leave the monitors before the new
					// downloader exists, and a new EnvironmentObserver wraps the new downloader.
					// Content observers and the ad fetcher are re-created because each keeps the
					// downloader it was built with, and registerReceivers restores the message
					// handlers that unregisterReceivers cleared.
					final Context context = getApplicationContext();
					// unregister existing downloader from monitoring
					connectivityMonitor.removeObserver(environmentObserver);
					batteryMonitor.removeObserver(environmentObserver);
					localWifiMonitor.removeObserver(environmentObserver);
					adVideoFetcher.cleanup();
					// now re-create the downloader and runtime observers
					downloader = new DownloaderImpl(context, authority, downloadObserver, VirtuosoService.this, batteryMonitor, cpuMonitor, assets);
					environmentObserver = new EnvironmentObserver(context, downloader, registry);
					connectivityMonitor.addObserver(environmentObserver);
					batteryMonitor.addObserver(environmentObserver);
					localWifiMonitor.addObserver(environmentObserver);
					downloader.InitiliazationComplete();
					// now unregister runtime observers and acquire new content observers
					unregisterReceivers();
					contentSwitchObserver = new ContentSwitchObserver(context, downloader, authority, VirtuosoService.this);
					contentRemoteRemovalObserver = new ContentRemoteRemovalObserver(context, downloader, authority);
					contentRemovalObserver = new ContentRemovalObserver(context, downloader, authority);
					contentFlushObserver = new ContentFlushObserver(context, downloader, authority);		
					contentFlushCompleteObserver = new ContentFlushCompleteObserver(context, downloader, authority, VirtuosoService.this);
					permissionCheckObserver = new PermissionCheckObserver(context, downloader, authority, VirtuosoService.this);
					adVideoFetcher = new AdVideoFetcher(downloader);
					adMediaChangeObserver = new AdMediaChangeObserver(context, adVideoFetcher, authority);
					registerReceivers();
				}
			});
		}
	}
	
	protected void handleDeletionComplete(Bundle extras) {
		// Low storage schedules a retry in 1 s, which then polls every 5 s until space returns.
		// deletionComplete is reported in both cases.
		if (extras != null && extras.containsKey("_id"))
		{
			int asstId = extras.getInt("_id");
			if (!hasStorageSpace(authority))
			{
				// no storage space, so retry once space may have been freed
				rescheduleDelayed(1000L);
			}
			downloader.deletionComplete(asstId);
		}
	}

	private void handleBackplaneUpdate(Bundle extras) {
		int flags = extras.getInt("flags");
		// Flags outside this set are ignored. Bits 8, 4, 2 and 1 pass this check but lead only to
		// the log line below.
		if (((flags & 0x20) > 0) 
				|| ((flags & 8) > 0) 
				|| ((flags & 4) > 0) 
				|| ((flags & 2) > 0) 
				|| ((flags & 1) > 0)
				|| ((flags & 0x10) > 0)
				|| ((flags & 0x40) > 0)
				|| ((flags & 0x100) > 0)
				|| ((flags & 0x80) > 0)
				|| ((flags & 0x200) > 0)
				|| ((flags & 0x800000) > 0) ) 
		{
			
			// Permission resets apply only with bit 0x80, 0x40, 0x200 or 0x100. If all three of
			// 0x1000000, 0x2000000 and 0x4000000 are set, one full reset runs; otherwise each bit
			// present resets its own set. Example: 0x40|0x1000000|0x4000000 resets account and
			// copy permissions.
			if (((flags & 0x80) > 0)
					|| ((flags & 0x40) > 0)
					|| ((flags & 0x200) > 0)
					|| ((flags & 0x100) > 0)){
				if (((flags & 0x1000000) > 0)
						&& ((flags & 0x2000000) > 0)
						&& ((flags & 0x4000000) > 0)){
					resetAllPermissions();
				}else{
					if((flags & 0x1000000) > 0){
						resetAccountPermissions();
					}
					if((flags & 0x2000000) > 0){
						resetAssetPermissions();
					}
					if((flags & 0x4000000) > 0){
						resetCopyPermissions();
					}
				}
			}
			CnCLogger.Log.d("doInterruptOnSettingChange");
			// Only these bits notify the downloader, which receives the whole flag word.
			if (((flags & 0x20) > 0)
					|| ((flags & 0x10) > 0) 
					|| ((flags & 0x40) > 0)
					|| ((flags & 0x80) > 0)
					|| ((flags & 0x200) > 0)
					|| ((flags & 0x800000) > 0)) {
				downloader.SettingChange(flags);
			}
		}
	}

	/**
	 * Records subscription creation/destruction events in the event table.
	 * @param aEventData The result data <code>Bundle</code> of the subscription request
	 */
	private void recordSubscriptionEvent(final String authority, int aEventAction, Parcelable aEventData) {
		// Saves a subscribe or unsubscribe event for the feed uuid only when the computed failure
		// reason is 0 and the uuid is non-empty. Other event actions fall through untouched.
		if (aEventData == null)
			return;

		switch (aEventAction) {
		case CommonUtil.DownloadCallbackType.SUBSCRIBE:
		case CommonUtil.DownloadCallbackType.UNSUBSCRIBE:
			final Bundle bndl = (Bundle) aEventData;
			final boolean didFailData = bndl.getBoolean("did_fail");
			final int errorReason = didFailData ? bndl.getInt("failure_reason_code") : 0;
			if (errorReason == 0 && bndl.containsKey("uuid"))
			{
				String feedUuid = bndl.getString("uuid");
				if (!TextUtils.isEmpty(feedUuid))
				{
					IEngVEvent evt = InterfaceFactory.virtuosoEvent((aEventAction == CommonUtil.DownloadCallbackType.SUBSCRIBE?"subscribe" : "unsubscribe"), feedUuid, null);
					evt.save(getApplicationContext(), authority);					
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// if we havent been started then send the update broadcast as it won't have been sent yet
		if (!started)
		{
			CommonUtil.Broadcasts.sendBroadcast("virtuoso.intent.action.DOWNLOAD_UPDATE", CommonUtil.appsServiceStarterClass(getApplicationContext()));
		}
		// Every bind rebroadcasts engine status and reschedules the next expiry check before
		// handing out the stub.
		downloader.broadcastStatus();
		ExpiryWorker.scheduleNextExpiry();
		return serviceStub;
	}
	
	static public VirtuosoClock mClock(Context context)
	{
		// Falls back to the application context when none is passed. compareAndSet keeps the first
		// clock stored, so a racing caller's instance is discarded and both callers get the same
		// one.
		if (clockRef.get() == null)
		{
			Context c = (context == null ) ? CommonUtil.getApplicationContext() : context;
			clockRef.compareAndSet(null, VirtuosoClock.getInstance(c, CommonUtil.getAuthority(c)));
		}
		return clockRef.get();
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		handler = new Handler();
		VirtuosoSDK.initVersionInfo(getApplicationContext());
		// The application context is stored before any helper that reads
		// CommonUtil.getApplicationContext, including the three receiver handlers built next.
		CommonUtil.setApplicationContext(getApplicationContext());
		CnCLogger.Log.initialise(getApplicationContext());
		
		apiReceiverHandler = new ApiReceiverHandler();
		notificationReceiverHandler = new ServiceNotificationReceiverHandler();
		subscriptionsReceiverHandler = new ServiceSubscriptionsReceiverHandler();
		serviceStub.setService(this);
		
		try
		{
			// The authority comes from application metadata. A lookup failure or an empty value
			// throws, because every settings store, URI and action string below is keyed by it.
			authority = getApplicationContext().getPackageManager()
					.getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA).metaData
					.getString("com.briridor.virtuososdk.client.pckg");
		}
		catch (Exception e)
		{
			throw new RuntimeException("cannot retrieve authority",e);
		}
		if (TextUtils.isEmpty(authority))
		{
			throw new RuntimeException("cannot retrieve client. was the metadata for com.briridor.virtuososdk.client.pckg specified in the manifest under application?");
		}
				
		backplaneSettings = BackplaneSettings.getInstance(getApplicationContext(), authority);
		
		fileManager = new FileManager(getApplicationContext(), authority);
		
		assets = new Assets(getApplicationContext(), authority);
		
		settings = Settings.getInstance(getApplicationContext(), authority);
		
		contentResolver = getApplicationContext().getContentResolver();
		
		registry = new RegistryInstance(contentResolver, authority);
		
		storageInfo = new ClientStorageInfo(authority, getApplicationContext(), registry, settings);

		connectivityMonitor = ConnectivityMonitor.getInstance();
		batteryMonitor = BatteryMonitor.getInstance();
		cpuMonitor = CpuMonitor.instance();
		cpuMonitor.startMonitoring();
		
		pinger = new Pinger();
		
		// check if a network is available
		checkActiveNetwork();
	
		mClock(getApplicationContext());
		
		Context context = getApplicationContext();
		
		downloadObserver = new DownloadObserver();
		// The downloader must exist before EnvironmentObserver, the ad fetcher and every content
		// observer, since each keeps the instance passed at construction.
		downloader = new DownloaderImpl(context, authority, downloadObserver, this, batteryMonitor, cpuMonitor, assets);		
		environmentObserver = new EnvironmentObserver(context, downloader, registry);
		downloader.InitiliazationComplete();
				
		connectivityMonitor.addObserver(environmentObserver);
		batteryMonitor.addObserver(environmentObserver);
		localWifiMonitor = LocalWifiMonitor.instance();
		localWifiMonitor.addObserver(environmentObserver);		
		
		adVideoFetcher = new AdVideoFetcher(downloader);
		adImpressionSender = new AdImpressionSender(context);
		
		backplaneReceiverHandler = new BackplaneApiReceiverHandler(authority, assets, contentResolver, this);
		contentSwitchObserver = new ContentSwitchObserver(context, downloader, authority, VirtuosoService.this);
		contentRemoteRemovalObserver = new ContentRemoteRemovalObserver(context, downloader, authority);
		contentRemovalObserver = new ContentRemovalObserver(context, downloader, authority);
		contentFlushObserver = new ContentFlushObserver(context, downloader, authority);		
		contentFlushCompleteObserver = new ContentFlushCompleteObserver(context, downloader, authority, VirtuosoService.this);
		permissionCheckObserver = new PermissionCheckObserver(context, downloader, authority, VirtuosoService.this);
		adMediaChangeObserver = new AdMediaChangeObserver(context, adVideoFetcher, authority);
		// Depends on handler, created at the top of onCreate, because the quota timer is posted to
		// it.
		scheduleCellQuotaReset();
		// Created before any storage retry or unregisterReceivers call, since both post to or
		// clear this handler.
		internalHandler = new InternalHandler();
		
		CnCLogger.Log.v("In VirtuosoService onCreate");
		
		registerReceivers();
		// create the root directory in case we need it
		CommonUtil.Directory.createRoot(CommonUtil.getApplicationContext(), settings.getDestinationPath(), settings.destinationPathIsAbsolute());
		
		// schedule the sync timer
		scheduleSyncAlarm();
		
		IntegrityManager intm = new IntegrityManager(getApplicationContext(), authority);
		intm.start();
		
		// WorkManager is initialised with a default configuration ahead of the ad and DRM worker
		// rescheduling that follows.
		WorkManager.initialize(context, new Configuration.Builder().build());
		AdRefreshWorker.reschedule();	
		adVideoFetcher.update();
		
		DrmRefreshWorker.reschedule();
		
		// Runs on a background thread and may end the process when the manifest exposes the start
		// action.
		verifyServiceNotExported();
		
		//if we don't have a since parameter, seed the table
		 if (SubscriptionsManager.getSince(getApplicationContext(), authority) <= 0L)
		 {
			 Thread th = new Thread(new Runnable() 
				{
					@Override
					public void run()
					{
						SubscriptionsManager.seedSince(getApplicationContext(), authority);
					}
				});
			th.start();
		 }
	}
	
	private static class InternalHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Only what 1 carrying a service object is acted on; other codes are logged. The
			// handler is created on the thread running onCreate, so retries run on that thread's
			// looper.
			if (msg.what != 1) {
				CnCLogger.Log.e("c[] Wrong message " + msg.what);
			} else if (msg.obj != null && msg.obj instanceof VirtuosoService) {
				((VirtuosoService)msg.obj).handleRetryMessage(msg);
			}
		}		
	}
	
	private void rescheduleDelayed(long aDelay) {
		// Drops any pending retry first, so this path leaves at most one what-1 message queued.
		internalAbortPendingRescheduleAction();
		sendDelayedMessage(aDelay);
	}
	
	private void scheduleDefaultDelay() {
		sendDelayedMessage(5000L);
	}
	
	private void sendDelayedMessage(long aDelay) {
		Message message = new Message();
		message.what = 1;
		message.obj = this;

		// Send the message
		internalHandler.sendMessageDelayed(message, aDelay);
	}
	
	private void handleRetryMessage(Message msgObj) {
		// Polls storage every 5 s until available space is positive, then lets the downloader
		// retry once and queues nothing more.
		if (storageInfo == null) {
			scheduleDefaultDelay();
			return;
		}
		
		storageInfo.update();
		if (storageInfo.getAvailable() > 0d) {
			downloader.RetryOnStorageChange();
		} else {
			scheduleDefaultDelay();
		}
	}
	
	private void internalAbortPendingRescheduleAction() {
		internalHandler.removeMessages(1);
	}

	private void checkActiveNetwork()
	{
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				// Looks up the active network off the calling thread. No manager or no active
				// network leaves the stored provider unchanged.
				ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
				if (cm == null)
					return;
				NetworkInfo info = cm.getActiveNetworkInfo();
				if (info == null)
					return;
				updateNetworkProvider(info);
			}
		};
		Thread th = new Thread(runnable);
		th.start();
	}

	private void updateNetworkProvider(final NetworkInfo aActiveNetworkInfo)
	{
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				// The provider is cleared first, so a disconnected or unavailable network stores
				// null. Mobile networks take the operator name, and others take the pinger's
				// answer.
				provider = null;
				if (aActiveNetworkInfo != null)
				{
					if (aActiveNetworkInfo.isConnectedOrConnecting() && aActiveNetworkInfo.isAvailable())
					{
						if (aActiveNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
						{
							TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
							provider = tm.getNetworkOperatorName();
						} else
						{
							provider = pinger.providerfromPing();
						}
						CnCLogger.Log.d("Updated provider to: " + provider);
					}
				}
				registry.set("provider", provider);
			}
		};

		AsyncTask.execute(runnable);
	}
	
	@Override
	public double getAllowedStorageQuota(DownloaderInterfaces.IDownloader aDownloader) {
		// Refreshes the storage figures on every call, so the downloader sees current free space.
		storageInfo.update();
		return storageInfo.getAvailable();
	}
	
	private boolean hasStorageSpace(String authority) {
		String diskstate = Environment.getExternalStorageState();
		CnCLogger.Log.d("diskStatus is " + diskstate);
		storageInfo.update();
		// Requires mounted external storage and more than 0.008 after CommonUtil.toMbytes converts
		// the available value.
		return (diskstate.equals(Environment.MEDIA_MOUNTED) && (CommonUtil
				.toMbytes(storageInfo.getAvailable()) > 0.008));
	}
	
	@Override
	public double getAllowedCellQuota(DownloaderInterfaces.IDownloader aDownloader) {
		CnCLogger.Log.v("getAllowedCellQuota.");
		storageInfo.update();
		// A negative cellular quota setting means no cellular cap, so free storage is returned
		// instead of the remaining quota.
		return (settings.getCellularDataQuota() < 0L) ? storageInfo.getAvailable()
				: CommonUtil.availableCellQuota(registry,settings);
	}

	@Override
	public Bundle getItemBundle(DownloaderInterfaces.IDownloader aDownloader) {
		boolean silentVeto;
		Bundle cur;
		// Returns null, a flags-only bundle or a full item bundle. Example: queue size 3 with 2
		// max-errored items and 1 denied by account permission gives 3 <= 3, so
		// JUST_MAX_ERRED_ITEMS and the MDA flag are set. An empty queue returns null.
		IIdentifier item = assets.getDownloadQueue().getNextDownload();
		if (item == null) {
			silentVeto = true;
			int qsize = assets.getDownloadQueue().size();
			int nerrored = assets.getDownloadQueue().maxErroredCount();
			int deniedMDAs = assets.getDownloadQueue().deniedAccountCount();
			int deniedMADassets = assets.getDownloadQueue().deniedAssetCount();
			int deniedMACassets = assets.getDownloadQueue().deniedAssetCopiesCount();
			if ((qsize <= (nerrored+deniedMDAs+deniedMADassets+deniedMACassets)) && qsize != 0) {
				// no good items available just errored/denied permission ones, signal
				// that there are no more downloads for this reason
				CnCLogger.Log.w("no downloads or all errored, qsize: " + qsize + " errored: " + nerrored);
				cur = new Bundle();
				cur.putBoolean("JUST_MAX_ERRED_ITEMS", true);
				if(deniedMDAs>0){
					cur.putBoolean("JUST_MAX_ERRED_ITEMS_WITH_MDA", true);
				}
				if(deniedMADassets>0){
					cur.putBoolean("JUST_MAX_ERRED_ITEMS_WITH_MAD", true);
				}
				if(deniedMACassets>0){
					cur.putBoolean("JUST_MAX_ERRED_ITEMS_WITH_MAC", true);
				}
			}
			else {
				cur = null;
			}
		}
		else
		{
			// regenerate the path so that any recent changes in the sub directory setting are picked up
			if (item.getType() == Common.AssetIdentifierType.FILE_IDENTIFIER)
			{
				IEngVFile file = (IEngVFile) item;
				CnCLogger.Log.v("updating file path.");
				file.regenerateFilePath(contentResolver, authority, getApplicationContext());
				assets.getDownloadQueue().updateFromDownloader(file, true);
			}
			else if (item.getType() == Common.AssetIdentifierType.SEGMENTED_ASSET_IDENTIFIER)
			{
				IEngVSegmentedFile file = (IEngVSegmentedFile) item;
				CnCLogger.Log.v("updating file path hls.");
				file.regenerateFilePath(contentResolver, authority, getApplicationContext());
				assets.getDownloadQueue().updateFromDownloader(file, true);
			}
			storageInfo.update();
			cur = new Bundle();
			// The item bundle carries the progress rates, the item and the two size limits, all
			// taken from the storage refresh just above.
			cur.putAll(getProgressUpdateConfiguration(aDownloader));
			cur.putInt("segment_download_progress_rate", settings.getProgressUpdatesPerSegment());
			cur.putParcelable("download_file_data", item);
			double availableCell = (settings.getCellularDataQuota() < 0L) ? storageInfo.getAvailable()
					: CommonUtil.availableCellQuota(registry, settings);
			cur.putDouble("max_download_size_cellular", availableCell);
			cur.putDouble("max_download_size", storageInfo.getAvailable());
			silentVeto = false;
		}
		CnCLogger.Log.d("-getItemBundle: done " + silentVeto);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && startupNotification != null) {
			CnCLogger.Log.d("-getItemBundle: in foreground check");
			// With no item, the custom notification is dropped and the download-driven reference,
			// if held, is released. compareAndSet(-1, 0) lifts a count that went one below zero
			// back to zero.
			if (silentVeto) {
					
				clearForegroundNotification();
	
				if (foregroundActive.compareAndSet(true, false)) {
					if (foregroundRefCount.decrementAndGet() <= 0) {
						foregroundRefCount.compareAndSet(-1, 0);
						
						stopForeground(true);
						
						CnCLogger.Log.d("-getItemBundle: stop foreground");
					}
				}
			} else
			{
				// An item brings the service into the foreground only for authentication status 1
				// with downloads enabled, and only when the engine is not paused or the
				// notification is kept on pause.
				if (backplaneSettings.getAuthenticationStatus() == 1
						&& backplaneSettings.getDownloadEnabled()) {
					if ((downloader.status().status() != Common.EngineStatus.PAUSED)
							|| !settings.getRemoveNotificationOnPause()) {
						if (foregroundActive.compareAndSet(false, true)) {
							if (foregroundRefCount.getAndIncrement() == 0) {
								startForeground(Common.FOREGROUND_SERVICE_NOTIFICATION_ID, foregroundNotification != null? foregroundNotification : startupNotification);
								CnCLogger.Log.d("-getItemBundle: start foreground");
							}
						}
					}
				}
			}
		}
		
		return cur;
	}	

	@Override
	public Bundle getProgressUpdateConfiguration(DownloaderInterfaces.IDownloader aDownloader) {
		Bundle cfg = new Bundle();
		cfg.putLong("virtuososdk.progressupdate.onMillisecond", settings.getProgressUpdateByTime());
		cfg.putInt("virtuososdk.progressupdate.onPercent", settings.getProgressUpdateByPercent());
		return cfg;
	}

	@Override
	public void SetExpired() {
		ExpiryWorker.runExpiryNow();
	}
	
	private void resetAccountPermissions() {
		assets.getDownloadQueue().resetMDAPermissionsOnAssets();
	}
	
	private void resetAssetPermissions() {
		assets.getDownloadQueue().resetMADPermissionsOnAssets();
		
	}
	
	private void resetAllPermissions(){
		assets.getDownloadQueue().resetAllPermissionsOnAssets();
	}
	
	private void resetCopyPermissions(){
		assets.getDownloadQueue().resetMACPermissionsOnAssets();
	}

	// reset the quota window: close down the data window and open a new one
    private void resetQuotaWindow(QuotaResetter resetter, boolean notifyDownloader) {
        // Cancels the pending reset and restarts the quota window in both the cached Settings
        // (which is saved) and a fresh instance. It zeroes the used counter, optionally sends flag
        // 4 to the downloader, then arms the next reset 604800000 ms, seven days, ahead.
        handler.removeCallbacks(resetter);
        settings.resetCellularDataQuotaStart().save();
        Settings s = Settings.getInstance(getApplicationContext(), authority);
        s.resetCellularDataQuotaStart();
        RegistryInstance reg = new RegistryInstance(contentResolver, authority);
        reg.set("cell_quota_used", "0");
        if (notifyDownloader)
        	downloader.SettingChange(4);
        handler.postDelayed(resetter, 604800000L);
    }
	
	public void clientResetCellQuotaStart(String aClientAuth) {
		// Only re-arms the seven-day timer from now and notifies the downloader; the usage counter
		// and the stored window start stay as they are.
		handler.removeCallbacks(quotaResetter);
		handler.postDelayed(quotaResetter, 604800000L);
		downloader.SettingChange(4);
	}
	
	private class QuotaResetter implements Runnable {
		@Override
		public void run() {
			// Passes itself so resetQuotaWindow can remove and repost this same runnable.
			resetQuotaWindow(this, true);
		}
	}
    
    // schedule the weekly cell quota reset to run sometime in the future 
    private void scheduleCellQuotaReset() {
    	if (quotaResetter == null) 
    		quotaResetter = new QuotaResetter();
    	// Times here are in seconds, and the delay is converted to ms. Example: start = now −
    	// 100000 gives (start + 604800 − now) × 1000 = 504800000 ms. A start 604800 s or more in
    	// the past resets at once.
    	long now = new Date().getTime()/1000L;
		long start = settings.getCellularDataQuotaStart();
    	if ((now - 604800L) >= start) {
    		// if more than the window size ago then reset now
			resetQuotaWindow(quotaResetter, true);
    	} else {
    		// otherwise reschedule the reset to be the appropriate delta into the future
    		handler.removeCallbacks(quotaResetter);
    		handler.postDelayed(quotaResetter, (start + 604800L - now) * 1000L);
    	}
    }
	
	private void verifyServiceNotExported()
	{
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				// When CommonUtil reports the service as not exported, any service in this package
				// that resolves the start action ends the process with System.exit(0). Services
				// from other packages are skipped.
				if (!CommonUtil.isExported(getApplicationContext()))
				{
					Intent intent = new Intent();
					intent.setAction(Common.START_VIRTUOSO_SERVICE);
					for (ResolveInfo info : getApplicationContext().getPackageManager().queryIntentServices(intent, 0))
					{
						String packageName = info.serviceInfo.packageName;
						if (packageName == null || !packageName.equals(getApplicationContext().getPackageName()))
						{
							continue;
						}
						CnCLogger.Log.i("Illegal: private virtuoso must not declare intent filter action + : " + Common.START_VIRTUOSO_SERVICE);
						System.exit(0);
					}
				}
			}
		};
		new Thread(runnable).start();
	}
	
	@Override
	public void onDestroy()
	{
		CnCLogger.Log.v("onDestroy(): Entering the onDestroy method");
		// Receivers and observers go first, so no callback reaches the downloader while
		// releaseResources tears it down.
		unregisterReceivers();
		releaseResources();
		
		super.onDestroy();
	}
	
	private void releaseResources()
	{
		// Monitors are released and the downloader cleaned up before the fields are nulled. Quota
		// and storage timers and the scheduler are cancelled, and the stub is detached so later
		// binder calls get default values.
		localWifiMonitor.release();
		connectivityMonitor.release();
		batteryMonitor.release();
		cpuMonitor.dispose();
		
		adVideoFetcher.cleanup();
		downloader.cleanup(null);
		
		localWifiMonitor = null;
		connectivityMonitor = null;			
		batteryMonitor = null;	
		cpuMonitor = null;
		downloader = null;
		environmentObserver = null;
		handler.removeCallbacks(quotaResetter);
		internalAbortPendingRescheduleAction();
		scheduler.shutdownNow();
		
		internalHandler = null;
		quotaResetter = null;
		
		downloadObserver = null;
		contentSwitchObserver = null;
		contentRemoteRemovalObserver = null;
		contentRemovalObserver = null;
		contentFlushObserver = null;
		contentFlushCompleteObserver = null;
		permissionCheckObserver = null;
		adMediaChangeObserver = null;	
		backplaneReceiverHandler = null;
		
		serviceStub.setService(null);
	}
	
	@Override
	public void onLowMemory()
	{		
		CnCLogger.Log.w("Service: OnLowMemory()");	
		super.onLowMemory();
	}
	
	@Override
	public boolean onUnbind(Intent intent)
	{
		return false;
	}
	
	@Override
	public void onRebind(Intent intent)
	{
		CnCLogger.Log.v("onRebind");
		super.onRebind(intent);
		downloader.broadcastStatus();
		ExpiryWorker.scheduleNextExpiry();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		handleStartIntent(intent);
		// START_STICKY asks the system to recreate the service after it is killed. Such a restart
		// may pass a null intent, which handleStartIntent only logs.
		return START_STICKY;
	}
	
	
	@Override
	public void onStart(Intent intent, int startId)
	{
		handleStartIntent(intent);
	}

	private void handleStartIntent(Intent intent)
	{
		CnCLogger.Log.v("onStart(): Entering the onStart method");

		// Each start replaces the startup notification, possibly with null, and null turns off
		// later foreground promotion by the receivers and getItemBundle.
		startupNotification = CnCForegroundServiceHandler.notificationFromIntent(intent);

		started = true;

		// promote to a foreground service when a startup notification was provided
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && startupNotification != null)
		{
			CnCLogger.Log.v("+ onStart(): starting the Foreground service with notifications");

			// The download-driven reference is counted only once across repeated starts, yet
			// startForeground runs on every start that has a notification.
			if (foregroundActive.compareAndSet(false, true)) {
				foregroundRefCount.incrementAndGet();
			}
			startForeground(Common.FOREGROUND_SERVICE_NOTIFICATION_ID, foregroundNotification != null ? foregroundNotification : startupNotification);
			CnCLogger.Log.d("- onStart(): started the Foreground service with notifications");
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CnCLogger.Log.e("- onStart(): Called to start service, but mStartupForegroundNotice is null.  Can't call startForeground!");
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CnCLogger.Log.w("- onStart(): Could not start foreground service, mStartupForegroundNotice is null.");
		}

		// The notification provider is built only from the first start intent that supplies one,
		// and it is seeded with the startup notification for reuse.
		if (foregroundNotificationProvider == null) {
			foregroundNotificationProvider = CnCForegroundServiceHandler.foregroundNotificationProviderFromIntent(this, intent);
			if (foregroundNotificationProvider != null) {
				foregroundNotificationProvider.prepareNotificationProvider(this);
				if (startupNotification != null) {
					foregroundNotificationProvider.setExistingNotificationForReuse(startupNotification);
				}
			}
		}

		this.downloader.broadcastStatus();

		try {
			// The expiry run, the settings refresh and the integrity check each start on their own
			// thread and are not awaited.
			Runnable expireRunner = new Runnable() {
				@Override
				public void run() {
					ExpiryWorker.runExpiryNow();
				}
			};
			Thread expethread = new Thread(expireRunner);
			expethread.start();

			Runnable settingsRunner = new Runnable() {
				@Override
				public void run() {
					settings.refresh();
					backplaneSettings.refresh();
				}
			};

			Thread thread = new Thread(settingsRunner);

			// Start the thread
			thread.start();

			IntegrityManager intm = new IntegrityManager(getApplicationContext(), authority);
			intm.start();
			
		} catch (IllegalThreadStateException e)
		{
			CnCLogger.Log.w("State exception caught while trying to dispatch startup actions", e);
		}
		adImpressionSender.batchCheckForUpdates();	

		if (intent == null) {
			CnCLogger.Log.e("c): Intent is null: not starting service");

		} else {
			String action = intent.getAction();

			if (action == null) {
				CnCLogger.Log.w("onStart(): No Action: not starting service");

			} else {
				CnCLogger.Log.d("onStart(): action is " + action);
				// These action tests are separate ifs, not a chain, and every intent with an
				// action ends with the service-started broadcast.
				if (action.equals("virtuoso.intent.action.CONFIGURE_VIRTUOSO_SERVICE_LOGGING"))
				{
					CnCLogger.Log.always("setting log level");
					CommonUtil.Broadcasts.sendBroadcast(
							"virtuoso.internal.intent.action.CONFIGURE_VIRTUOSO_SERVICE_LOGGING",intent.getExtras(),
							VirtuosoContentBox.ClientMessageReceiver.class, ServiceMessageReceiver.class);

				}
				if (action.equals("virtuoso.intent.action.BACKPLANE_STARTUP_REQUEST")) {
					registerClient();
				}
				if (action.equals("virtuoso.intent.action.BACKPLANE_SYNC_DEVICE")) {
					// A push with download_available reopens account and copy permission checks
					// and resumes unless the downloader is in state 2.
					if (intent.getStringExtra("download_available") != null) {
						CnCLogger.Log.d("Push Download Available");
						resetAccountPermissions();
						resetCopyPermissions();
						if (downloader.state() != 2) {
							downloader.Resume();
						}
					}
					Bundle startExtras = intent.getExtras();
					// Analytics pushes and starts with no extras sync in wake-lock mode. Other
					// pushes only release the wake lock.
					if (intent.getStringExtra("analytics_sync") != null || startExtras == null || startExtras.size() == 0)
						backplaneSync(true);
					else
						releaseWakeLock(getApplicationContext(),
								"VirtuosoServiceStarter:handleDownloadAvailable");
				}
				broadcastServiceStarted();
			}
		}
		
		int stat = downloader.status().status();
		CnCLogger.Log.d("-onStart(): status is " + stat);
		// Status 2 may drop the foreground, depending on the pause setting, and statuses 0 and 4
		// leave it alone. For an authorised, enabled client, status 1 decides again through
		// getItemBundle and other statuses drop a reference. Otherwise the download-driven flag is
		// cleared and a reference dropped.
		if (stat == 2 || stat == 0 || stat == 4) {
			if (stat == 2) {
				CnCLogger.Log.d("-onStart(): run leaveForegroundOnPause");
				leaveForegroundOnPause();
			}
		} else if (backplaneSettings.getAuthenticationStatus() == 1
				&& backplaneSettings.getDownloadEnabled()) {
			if (stat == 1) {
				CnCLogger.Log.d("-onStart(): check getItemBundle on idle");
				getItemBundle(downloader);
			} else {
				if (stopForegroundIfIdle()) {
					CnCLogger.Log.d("-onStart(): stop foreground");
				}
			}
		} else {
			foregroundActive.compareAndSet(true, false);
			if (stopForegroundIfIdle()) {
				CnCLogger.Log.d("-onStart(): download disabled stop foreground");
			}
		}		
	}

	private void updateServiceNotification(String intentAction, Bundle aExtras, IAsset asset) {
		// The provider decides for each action whether to rebuild the custom notification. A null
		// result or any throwable leaves the startup notification as the fallback, and
		// postForegroundNotification posts only while a reference is held.
		if (foregroundNotificationProvider != null) {
			try {
				Context context = CommonUtil.getApplicationContext();
				Intent intent = new Intent();
				intent.setAction(intentAction);
				if (aExtras != null) {
					intent.putExtras(aExtras);
				}
				if (foregroundNotificationProvider.shouldUpdateForegroundServiceNotificationOnIntent(context, intent)) {
					foregroundNotification = foregroundNotificationProvider.getForegroundServiceNotification(CommonUtil.getApplicationContext(), asset, intent);
					if (foregroundNotification == null)
						CnCLogger.Log.w("service foreground notice is null, falling back to startup notice");
				}
			}catch (Throwable t) {
				CnCLogger.Log.w("Exception caught in generating service forground notification " + t.getMessage());
			}
		}
		postForegroundNotification();
	}
	
	private void clearForegroundNotification() {
		foregroundNotification = null;
	}
	
	private void postForegroundNotification() {
		Notification notification = (foregroundNotification != null) ? foregroundNotification : startupNotification;
		NotificationManager notifier = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (notifier != null && notification != null && foregroundRefCount.get() > 0) {
			CnCLogger.Log.d("Updating notification in service");
			notifier.notify(Common.FOREGROUND_SERVICE_NOTIFICATION_ID, notification);
		}
	}
	
	private boolean stopForegroundIfIdle() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Below Lollipop this does nothing and returns false. Otherwise each call drops one
			// reference and stops the foreground at zero or below. Example: a call at count 0
			// reaches -1, is set back to 0, stopForeground runs and true is returned.
			if (foregroundRefCount.decrementAndGet() <= 0) {
				foregroundRefCount.compareAndSet(-1, 0);
				
				stopForeground(true);
				return true;
			}
		}
		return false;
	}
	
	private void leaveForegroundOnPause() {
		CnCLogger.Log.d("-leaveForegroundOnPause");
		// Acts only with the remove-notification-on-pause setting, and the flag swap makes a
		// second pause a no-op.
		if (settings.getRemoveNotificationOnPause()) {
			if (foregroundActive.compareAndSet(true, false)) {
				if (stopForegroundIfIdle()) {
					CnCLogger.Log.d("-leaveForegroundOnPause: stop foreground");
				}
			}
		}
	}
	
	private void resumeForegroundOnResume() {
		// Mirrors leaveForegroundOnPause: it takes back the download-driven reference once and
		// starts the foreground only if nothing else holds one.
		if (settings.getRemoveNotificationOnPause()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && startupNotification != null) {
				if (foregroundActive.compareAndSet(false, true)) {
					if (foregroundRefCount.getAndIncrement() == 0) {
						startForeground(Common.FOREGROUND_SERVICE_NOTIFICATION_ID, foregroundNotification != null ? foregroundNotification : startupNotification);
						CnCLogger.Log.d("-resumeForegroundOnResume: start foreground");
					}
				}
			}
		}
	}
	
	private void broadcastServiceStarted() {
		CommonUtil.Broadcasts.sendBroadcast(authority + ".virtuosos.intent.action.SERVICE_STARTED");
	}
	
	private void backplaneSync(boolean usingLock) {
		startBackplaneSync(usingLock, false);
	}
	
	private void startBackplaneSync(boolean usingLock, boolean force) {
		CnCLogger.Log.dev("backplaneSync usingLock: " + usingLock + " force: " + force);
		// Every sync runs on a new thread with its own BackplaneSync instance.
		new Thread(new BackplaneSync(usingLock, force, getApplicationContext(), authority, this)).start();
	}
	
	public float CpuLoad(boolean aProcess) {
		return aProcess ? cpuMonitor.processUsage() : cpuMonitor.systemUsage();
	}

	public int CpuThreshold(boolean aProcess) {
		return aProcess ? cpuMonitor.processThreshold() : cpuMonitor.systemThreshold();
	}
	
	private void registerReceivers()
	{
		CnCLogger.Log.d("Register Receivers");
		// Clears the shared dispatcher first, so a rebuild never leaves a handler registered
		// twice. Then it lists the exact actions each handler accepts, and an action missing here
		// never reaches that handler.
		messageReceiverHandler.clear();
		notificationReceiverHandler.registerIntent(new Intent("virtuoso.intent.action.SERVICE_NOTIFICATION_UPDATE"));
		apiReceiverHandler.registerIntent(new Intent(authority + ".virtuoso.intent.action.SETTING_CHANGED"),
				new Intent(authority + ".virtuoso.intent.action.BACKPLANE_UPDATED"),
				new Intent(authority + ".virtuoso.intent.action.ASSET_DELETED"),
				new Intent(authority + ".virtuoso.intent.action.ASSET_EXPIRED"),
				new Intent(authority + ".virtuoso.intent.action.BACKPLANE_SYNC_DEVICE"),
				new Intent(authority + ".virtuoso.intent.action.DISABLE_DOWNLOAD_REQUEST"),
				new Intent(authority + ".virtuoso.intent.action.ENABLE_DOWNLOAD_REQUEST"),
				new Intent(authority + ".virtuoso.intent.action.NAME_CHANGE_REQUEST"),
				new Intent(authority + ".virtuoso.intent.action.BACKPLANE_DEREGISTER_REQUEST"),
				new Intent(authority + ".virtuoso.intent.action.BACKPLANE_STARTUP_REQUEST"),
				new Intent(authority + ".virtuoso.intent.action.ACTION_DEREGISTER_DEVICE_REQUEST"),
				new Intent(authority + ".virtuoso.intent.action.ACTION_HTTP_SERVER_DOWNLOADED_FILE"));
		backplaneReceiverHandler.registerIntent(new Intent(authority + ".virtuoso.intent.action.BACKPLANE_REGISTRATION_COMPLETE"),
				new Intent(authority + ".virtuoso.intent.action.BACKPLANE_UNREGISTRATION_COMPLETE"),
				new Intent(authority + ".virtuoso.intent.action.BACKPLANE_REGISTRATION_ALREADY"),
				new Intent(authority + ".virtuoso.intent.action.BACKPLANE_SYNC_COMPLETE"),
				new Intent(authority + ".virtuoso.intent.action.BACKPLANE_REQUEST_FAILURE"),
				new Intent(authority + ".virtuoso.intent.action.BACKPLANE_REMOTE_WIPE"));
		subscriptionsReceiverHandler.registerIntent(new Intent(authority + ".virtuoso.intent.action.SUBSCRIPTIONS_SUBSCRIBE"),
				new Intent(authority + ".virtuoso.intent.action.SUBSCRIPTIONS_UNSUBSCRIBE"),
				new Intent(authority + ".virtuoso.intent.action._SUBSCRIPTIONS"),
				new Intent(authority + ".virtuoso.intent.action.SUBSCRIPTIONS_SUBSCRIBE_REQUEST"),
				new Intent(authority + ".virtuoso.intent.action.SUBSCRIPTIONS_UNSUBSCRIBE_REQUEST"),
				new Intent(authority + ".virtuoso.intent.action._SUBSCRIPTIONS_REQUEST"),
				new Intent(authority + ".virtuoso.intent.action.PROCESS_DEFERRED_SUBSCRIPTIONS"));
		messageReceiverHandler.registerMessageHandler(apiReceiverHandler, backplaneReceiverHandler, subscriptionsReceiverHandler, notificationReceiverHandler);
		CnCLogger.Log.dev("Register Receivers complete");
		// Content observers register last, and each one also needs a matching entry in
		// unregisterReceivers.
		fileManager.registerContentObserver();
		contentSwitchObserver.register();
		contentRemoteRemovalObserver.register();
		contentRemovalObserver.register();
		contentFlushObserver.register();
		contentFlushCompleteObserver.register();
		permissionCheckObserver.register();
		adMediaChangeObserver.register();
	}
	
	private void unregisterReceivers()
	{
		// Each unregister is wrapped on its own, so one failure does not keep the rest registered.
		// Pending storage retries are dropped as well.
		messageReceiverHandler.clear();
		try {
			fileManager.unregisterContentObserver();
		} catch (Exception e) {}
		try {
			contentSwitchObserver.unregister();
		} catch (Exception e) {}
		try {
			contentRemoteRemovalObserver.unregister();
		} catch (Exception e) {}
		try {
			contentRemovalObserver.unregister();
		} catch (Exception e) {}
		try {
			contentFlushObserver.unregister();
		} catch (Exception e) {}
		try {
			contentFlushCompleteObserver.unregister();
		} catch (Exception e) {}
		try {
			permissionCheckObserver.unregister();
		} catch (Exception e) {}
		try {
			adMediaChangeObserver.unregister();
		} catch (Exception e) {}
		internalAbortPendingRescheduleAction();
	}
	
	private void handleLicenseError(int error)
	{
		CnCLogger.Log.d("Handling the license error: " + error);
		// Code 4 schedules a forced sync without the wake lock after 40 s, and code 10 a license
		// check after 20 s. Both run on the single-thread scheduler.
		if (error == 4)
		{
			CnCLogger.Log.d("Forcing a sync in 40 seconds due to previous license error :LICENSE_NO_LICENSE");
			scheduler.schedule(new BackplaneSync(false, true, getApplicationContext(), authority, this), 40L, TimeUnit.SECONDS);
		}
		else if (error == 10)
		{
			scheduler.schedule(new LicenseVerificationRunnable(getApplicationContext(), authority), 20L, TimeUnit.SECONDS);
		}
		else
		{
			CnCLogger.Log.w("SDK cannot handle license error: " + error);
		}
	}
	
	private static class BackplaneSync implements Runnable 
	{
		private Context iContext;
		private String iAuthority;
		private VirtuosoService iService;
		/**
		 * True when this run must release the wake lock at its end. It can be switched on mid-run
		 * to free a lock left by an earlier failed attempt.
		 */
		private boolean iUsesWakeLock;
		private boolean iForce;
		
		BackplaneSync(boolean usesWakeLock, boolean force, Context context, String authority, VirtuosoService service){
			iUsesWakeLock = usesWakeLock;
			iForce = force;
			iContext = context;
			iAuthority = authority;
			iService = service;
		}
		
		@Override
		public void run() {
			// The counter is static and bumped on every run, including runs that stop because the
			// backplane feature is disabled.
			++syncCounter;
			// The finally block clears iService, so each instance serves exactly one run.
			try {	
				if (BackplaneSettings.getInstance(iContext, iAuthority).getBackplaneFeatureDisabled())
				{
					// nothing to do here - no need to waste battery / network
					CnCLogger.Log.d("Backplane Disabled - no need to sync.");
					return;
				}
		
				// Sync when there are subscriptions; otherwise only every 12th run unless locked or forced
				boolean shouldSync = iService.assets.getFeeds().hasSubscriptions() || syncCounter >= 12L || iUsesWakeLock || iForce;
				// Reset after the check above has seen the 12, so that run syncs. Example: at 11
				// the next run syncs and resets, and the following 11 runs sync only if another
				// reason holds.
				if (syncCounter >= 12L) {
					syncCounter = 0L;
				}
				
				if (shouldSync)
				{
					SyncRequest request = new SyncRequest(iContext, iAuthority);
					
					JSONObject response = request.executeToJson(iContext, new Bundle());
					if(!Request.isSuccess(response))
					{
						CnCLogger.Log.w("Backplane sync failed: " + Request.getResponseString(response));
						// Failure overwrites the flags with FAILURE, which forces the retry. A
						// wake-lock run takes one more lock and adds WITH_LOCK, and it also
						// releases one at its end. Example: n locks held, +1 on failure and −1 at
						// the end leaves n; the retry's release brings n−1.
						iService.syncRetryFlags = BACKPLANE_SYNC_FAILURE;
						if(iUsesWakeLock)
						{
							CnCLogger.Log.i("will re-acquire wakelock and retry");
							acquireWakeLock(iService, "VirtuosoService:BackplaneSync");
							iService.syncRetryFlags = iService.syncRetryFlags | BACKPLANE_SYNC_WITH_LOCK;
						}
						else
						{
							CnCLogger.Log.i("will retry on connection gain");
						}
						CommonUtil.Broadcasts.sendLocalBroadcast("virtuoso.intent.action.WIFI_RESET");
						LocalWifiMonitor.reset();
					}
					else
					{
						// A success after a lock-holding failure turns on release for this run,
						// freeing the lock taken on failure even when this run did not come in
						// with one.
						if ((iService.syncRetryFlags & BACKPLANE_SYNC_WITH_LOCK) == BACKPLANE_SYNC_WITH_LOCK)
						{
							if (!iUsesWakeLock)
							{
								iUsesWakeLock = true;
							}
						}
						iService.syncRetryFlags = 0;
						// The response is committed, then the subscription service is started
						// unless the response carries a remote wipe.
						request.commit(iContext, iAuthority, response);
						if (!remoteWipePresent(response))
						{
							syncSubscriptions(iAuthority);
						}
					}
					// Expiry is rescheduled after every attempted sync, whether it succeeded or
					// not.
					ExpiryWorker.scheduleNextExpiry();
					if (iUsesWakeLock) {
						VirtuosoService.releaseWakeLock(iContext,"");
					}
				}
			}
			finally {
				// null out reference just to ensure we break any linkage back
				iService = null;
			}
		}
		
		private boolean remoteWipePresent(JSONObject response)
		{
			// True when remote_wipe is 1 or true at the top level or inside device_information. A
			// null response counts as no wipe.
			if (response == null)
				return false;
			boolean remoteWipe = false;
			if(response.has("remote_wipe") && (response.optInt("remote_wipe", 0) == 1 || response.optBoolean("remote_wipe", false)))
			{
				remoteWipe = true;
			}
			
			if(response.has("device_information"))
			{
				JSONObject device = response.optJSONObject("device_information");
				if(device != null && device.has("remote_wipe")
						&& (device.optInt("remote_wipe") == 1 || device.optBoolean("remote_wipe")))
				{
					remoteWipe = true;
				}
			}
			
			return remoteWipe;
		}
		
		private void syncSubscriptions(String auth) {
			Context context = iContext;
		    // Starts the app's subscription service with action package + .CATALOG_UPDATE and
		    // subscription_sync 1. An app without such a service skips this step.
		    String action = context.getPackageName() + ".CATALOG_UPDATE";
		    final Class<?> subscriptionService = CommonUtil.appsSubscriptionServiceClass(context);
		    if (subscriptionService == null)
		    {
				CnCLogger.Log.i("No Subscriptions Service - exiting");
		    	return;
		    }
		    final Intent intent = new Intent(context, subscriptionService);
		    intent.setAction(action);
		    intent.putExtra("subscription_sync", 1);
			CnCLogger.Log.d("sending " + action);
		    context.startService(intent);
		}
	}
			
	class DownloadObserver implements DownloaderInterfaces.DownloaderObserver
	{
		@Override
		public void downloadUpdate(DownloaderInterfaces.IDownloader downloader, int aType,
				Parcelable aParcel) {

			// aType selects the callback kind. Types 4 and 6 to 15 are accepted and ignored, and
			// unknown types are logged.
			switch (aType) {				
			case 2:
			case 37:
			{
				Bundle cargo = (Bundle) aParcel;
				Parcelable downloadData = cargo.getParcelable("download_update_data");
				IAsset updatedFile = (IAsset) downloadData;
				// Only assets with content state 0 are handled. Type 37 always saves progress,
				// with the paused flag taken from state(). Type 2 does the same only outside state
				// 2, then broadcasts the update with the queue size and refreshes the
				// notification.
				if (updatedFile != null && ((Assets.Queue) assets.getQueue()).contentstate(updatedFile.getId()) == 0)
				{
					if (37 == aType)
						doDownloadUpdate(updatedFile, false, cargo, downloader, true);
					else if (downloader.state() != 2)
					{
						doDownloadUpdate(updatedFile, false, cargo, downloader, true);
						// Notify 
						int qsize = assets.getDownloadQueue().size();
						Bundle bun = new Bundle();
						bun.putParcelable("notification_file", downloadData);
						bun.putInt("notification_num_queued_files", qsize);
						CommonUtil.Broadcasts.sendBroadcast(downloader.authority() + ".NOTIFICATION_DOWNLOAD_UPDATE", bun, VirtuosoContentBox.ClientMessageReceiver.class);
						updateServiceNotification(downloader.authority() + ".NOTIFICATION_DOWNLOAD_UPDATE", bun, updatedFile);
					}
				}
				break;
			}

			case 3:
			{
				Bundle cargo = (Bundle) aParcel;
				Parcelable downloadData = cargo.getParcelable("download_update_data");			
			    IAsset updatedFile = (IAsset) downloadData;			    
				IIdentifier vfile = assets.get(updatedFile.getId());	
				// Completion requires the asset to be stored still. If either copy has status 11,
				// the reported copy is set to 11, a type-1 file gets size 0 and its files are
				// removed with state 3, then the usual completion path runs.
				if (vfile != null)
				{
					if (((IEngVAsset)vfile).getDownloadStatus() == 11 || updatedFile.getDownloadStatus() == 11)
			        {
						((IEngVAsset)updatedFile).setDownloadStatus(11);
						// for file type reset the file size to zero
						if (updatedFile.getType() == 1) 
						{
							((IEngVFile)updatedFile).setCurrentSize(0.0);
						}
						// Remove it from the disk
						doRemoveFileFromDisk(updatedFile, downloader.authority(), true, false, true, 3);
					}

					doDownloadUpdate(updatedFile, true, cargo, downloader);
					
					Bundle bun = new Bundle();
					bun.putParcelable("notification_file", downloadData);

					CommonUtil.Broadcasts.sendBroadcast(downloader.authority() + ".NOTIFICATION_DOWNLOAD_COMPLETE", bun, VirtuosoContentBox.ClientMessageReceiver.class);
					updateServiceNotification(downloader.authority() + ".NOTIFICATION_DOWNLOAD_COMPLETE", bun, updatedFile);
				}		
				break;
			}

			case 1:
			{
				Bundle cargo = (Bundle) aParcel;
				Parcelable downloadData = cargo.getParcelable("download_update_data");			
				IAsset updatedFile = (IAsset) downloadData;
				// Only stored assets are marked DOWNLOADING, but the start broadcast and
				// notification update go out regardless.
				if (assets.get(updatedFile.getId()) != null) {
					doDownloadStart(updatedFile, cargo, downloader);
				}	

				int qsize = assets.getDownloadQueue().size();
				Bundle bun = new Bundle();
				bun.putParcelable("notification_file", downloadData);
				bun.putInt("notification_num_queued_files", qsize);
				CommonUtil.Broadcasts.sendBroadcast(downloader.authority() + ".NOTIFICATION_DOWNLOAD_START", bun, VirtuosoContentBox.ClientMessageReceiver.class);
				updateServiceNotification(downloader.authority() + ".NOTIFICATION_DOWNLOAD_START", bun, updatedFile);
				break;
			}

			case 0:
			{
				Bundle cargo = (Bundle) aParcel;

				VirtuosoEngineStatus status = (VirtuosoEngineStatus) cargo.getParcelable("download_update_data");
										
				CnCLogger.Log.d("Got status "+status.status());
				
				int engineStatus = status.status();
				// A forced idle after a delete during idle returns early, skipping the status
				// broadcast and notifications.
				if (engineStatus == 1)
				{
					if (status.extras().getBoolean("forceIdleOnNewItemAfterDeleteDuringIdle"))
					{
						CnCLogger.Log.d("Got EXTRA_DELETION_DURING_IDLE_FORCED_NEW_IDLE");
						return;
					}
				}
				else if (engineStatus == 4 || engineStatus == 5)
				{
					// Blocked with failure reason 4 or 5 starts the 5 s storage poll through
					// InternalHandler.
					if (engineStatus == 4)
					{
						Bundle blockedExtras = status.extras();
						if (blockedExtras != null)
						{
							int reason = blockedExtras.getInt("failure_reason");
							if (reason == 5 || reason == 4)
							{
								scheduleDefaultDelay();
							}
						}
					}
					CnCLogger.Log.d("Got error status");
					IAsset errorFile = (IAsset) status.extras().getParcelable("virtuoso_file");
					IIdentifier vfile;
					if(errorFile == null)
					{
						CnCLogger.Log.v("Null File sent when reporting update");
						vfile = null;		
					}
					else
					{
						// A copy error with nothing written clears the path, so the next
						// getItemBundle regenerates it.
						if (errorFile.getDownloadStatus() == Common.AssetStatus.DOWNLOAD_FILE_COPY_ERROR && errorFile.getCurrentSize() <= 0.0)
						{
							CnCLogger.Log.d("***** Resetting file path");
							if (errorFile.getType() == Common.AssetIdentifierType.FILE_IDENTIFIER) 
								((IEngVFile)errorFile).setFilePath("");
							else if (errorFile.getType() == Common.AssetIdentifierType.SEGMENTED_ASSET_IDENTIFIER)
								((IEngVSegmentedFile)errorFile).setLocalBaseDir("");
						}
						vfile = assets.get(errorFile.getId());
					}
					// The error path counts the error and may end the server permission, while the
					// blocked path records limit events and saves state. The stored copy is reread
					// so the outgoing status carries database state, or null when the asset is
					// gone.
					if (null != vfile)
					{
						if (Common.EngineStatus.ERROR == status.status())
						{
							handleFileErrored(downloader, (IEngVAsset)errorFile);
						}else{
							handleFileBlocked(downloader, (IEngVAsset)errorFile);
							saveFileState((IEngVIdentifier)errorFile, false);
						}
						vfile = assets.get(errorFile.getId());
					}
					status.extras().putParcelable("virtuoso_file", vfile);
					cargo.putParcelable("download_update_data", status);
				}
				
				downloader.broadcastStatus();
				// Status 6 re-verifies the license unless authentication status is 4. A good
				// result pushes the engine back on. A bad one marks the license invalid, unless
				// the backplane feature is disabled, and schedules the matching retry.
				if (status.status() == 6 && backplaneSettings.getAuthenticationStatus() != 4)
				{
					// verify the license is still valid; if so nudge the engine back on
					Common.LicenseError error = new CommonUtil.LicenseVerifier(backplaneSettings, registry).verify().getLicenseState();
					if(error.getError() != 0)
					{
						if(!backplaneSettings.getBackplaneFeatureDisabled()){					
							backplaneSettings.setInvalidLicense();
						}
						handleLicenseError(error.getError());
					}
					else
					{
						VirtuosoService.this.downloader.NewItem();
					}
				}
				
				switch (status.status()) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					Bundle info = new Bundle();
					Bundle extras = status.extras();							
					String blockedIdStr = "";
					boolean authActive = true;
					if (extras != null) {
						// The key DO_NOT_ISSUE_STOP_NOTIFICATON, spelled as written, suppresses
						// both the client broadcast and the notification update for this status.
						authActive = !extras.containsKey("DO_NOT_ISSUE_STOP_NOTIFICATON");
						if (authActive) {
							IIdentifier file = (IIdentifier) extras.getParcelable("virtuoso_file");
							if (file != null) {
								blockedIdStr = file.getUuid();
								info.putParcelable("notification_file", file);
							}
							info.putInt("notification_download_stop_reason", extras.getInt("failure_reason"));
						}
					}
					
					if (authActive)
					{
						int qsize = assets.getDownloadQueue().size();
						info.putInt("notification_num_queued_files", qsize);
						info.putInt("notification_engine_status", status.status());
						
						// CommonUtil maps the raw failure reason before it is sent as the blocked
						// reason.
						if (status.status() == Common.EngineStatus.BLOCKED && status.extras().containsKey("failure_reason"))
						{							
							info.putInt("notification_engine_blocked_reason", CommonUtil.FileDownloadCompletion.EngineBlockedReason(status.extras().getInt("failure_reason")));
						}
						String intentAction = ".NOTIFICATION_DOWNLOAD_STOPPED";
						
						if (status.status() == Common.EngineStatus.PAUSED)
						{
							// a different notification when the engine was paused rather than stopping itself
							intentAction = ".NOTIFICATION_DOWNLOADS_PAUSED";
						}
						
						CnCLogger.Log.v("com.briridor.virtuososdk.NOTIFICATION SEND notification: [" + downloader.authority() + intentAction + "] for file [" + blockedIdStr + "]");
						CommonUtil.Broadcasts.sendBroadcast(downloader.authority() + intentAction, info, VirtuosoContentBox.ClientMessageReceiver.class);
						
						IAsset file = extras != null ? (IAsset) extras.getParcelable("virtuoso_file") : null;
						updateServiceNotification(downloader.authority() + intentAction, info, file);
					}
					break;
				default:
					break;
				}
				break;
			}

			case 16:
			{
				Bundle cargo = (Bundle) aParcel;
				IIdentifier vfile = (IIdentifier) cargo.getParcelable("virtuoso_file");
				// Without a file, a change on /assets/deletion is signalled, which
				// PermissionCheckObserver handles by resetting permissions, checking ad assets and
				// resuming.
				if (vfile == null)
				{
					CnCLogger.Log.w("EItemDownloadRemoved called with no file as extra data. signalling deletion run");
					VirtuosoService.this.contentResolver.notifyChange(
							Uri.parse("content://" + authority + "/assets/deletion"), null);
					break;
				}
				// State 2 marks a remote removal and 1 a local one, and an expired asset uses 3.
				// Statuses not listed return without removing anything.
				int state = 2;
				
				if (!cargo.containsKey("INTERNAL_FILE_REMOVED_REMOTE"))
				{
					state = 1;
				}
				
				switch(((IEngVAsset)vfile).getDownloadStatus())
				{
					case 1:
					case 2:
					case 15:
						CnCLogger.Log.i("no error on file removing it from disk");
						break;
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
						CnCLogger.Log.i("Download Completed with error removing file as requested");				
						break;
					case 10:
						CnCLogger.Log.i("Download Completed removing file on disk");							
						break;
					case 11:
						CnCLogger.Log.i("expired file removing it only from disk");
						state = 3;
						break;
					case 13:
					case 14:
					case 16:
					case 17:
						CnCLogger.Log.i("asset permission denied on file removing it from disk");
						break;
					default:
						CnCLogger.Log.e("ILLEGAL STATE: unhandled file error condition.");
						return;
				}
				// The remote marker also sets the deletion reason inside FileDeletionObject.
				doRemoveFileFromDisk(vfile, downloader.authority(), true, cargo.containsKey("INTERNAL_FILE_REMOVED_REMOTE"), true, state);
				break;
			}

			case 4:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
				break;

			default:
				CnCLogger.Log.e("unhandled download callback type " + aType);
			}
		}

		@Override
		public void quotaUpdate(DownloaderInterfaces.IDownloader downloader, Bundle data) {
			if (data == null)
				return;
			int bearer = data.getInt("bearer", 0); 
			double currentCellQuotaUsed = 0;
			// Only bearer 2 updates usage: the reported amount is added to the stored total and
			// written back as a string. Example: stored 1024.0 plus 512 stores "1536.0".
			switch (bearer) {
			case  2: // cellular
				currentCellQuotaUsed = CommonUtil.usedCellQuota(registry);
				currentCellQuotaUsed += data.getInt("bearer_data_usage", 0);
				
				registry.set("cell_quota_used", "" + currentCellQuotaUsed);
				CnCLogger.Log.dev("UPDATED CELLQUOTA USAGE");
				storageInfo.update();
				break;
			}
		}
		
		@Override
		public void segmentsComplete(DownloaderInterfaces.IDownloader downloader, Bundle callback) {
			// Ignore it if we're in paused state
			if (downloader.state() == 2)
			{
				return;
			}
			
			// Tags the callback with the authority before forwarding it to the client.
			callback.putString("com.briridor.virtuososdk.client.pckg", downloader.authority());
			CommonUtil.Broadcasts.sendBroadcast(downloader.authority() + ".virtuoso.intent.action.INTENT_SEGMENT_COMPLETE_CALLBACK", callback, VirtuosoContentBox.ClientMessageReceiver.class);			
		}
		
		@Override
		public void hlsProgressUpdate(DownloaderInterfaces.IDownloader downloader, Bundle aBundle, boolean skipBroadcast) {
			IEngVSegmentedFile segf = (IEngVSegmentedFile) aBundle.getParcelable("virtuoso_file");
			
			// only report progress if the group is in the database at this time
			if (assets.get(segf.getId()) != null) {
				// Assets removed in the meantime are skipped. In state 2 or with skipBroadcast,
				// the state is saved as paused and no broadcast follows.
				boolean pause = downloader.state() == 2 || skipBroadcast;
				saveFileState(segf, pause);
				if (pause) {
					return;
				}
				int qsize = assets.getDownloadQueue().size();
				Bundle bun = new Bundle();
				bun.putParcelable("notification_file", segf);
				bun.putInt("notification_num_queued_files", qsize);
				CommonUtil.Broadcasts.sendBroadcast(downloader.authority() + ".NOTIFICATION_DOWNLOAD_UPDATE", bun, VirtuosoContentBox.ClientMessageReceiver.class);
				updateServiceNotification(downloader.authority() + ".NOTIFICATION_DOWNLOAD_UPDATE", bun, segf);
			}
		}
		
		@Override
		public void saveFileState(DownloaderInterfaces.IDownloader downloader, Bundle cargo, boolean aPaused) {
			IEngVIdentifier updatedFile = (IEngVIdentifier) cargo.getParcelable("virtuoso_file");			
			saveFileState(updatedFile, aPaused);
		}

		private void saveFileState(IEngVIdentifier vfile, boolean aPaused) {
			// Writes the downloader's copy into the queue, passing aPaused through unchanged.
			assets.getDownloadQueue().updateFromDownloader((IEngVAsset)vfile, aPaused);
		}

		private void doDownloadUpdate(IIdentifier vfile, boolean complete, Bundle cargo, DownloaderInterfaces.IDownloader downloader)
		{
			doDownloadUpdate(vfile,complete,cargo,downloader,false);
		}

		private void doDownloadUpdate(IIdentifier vfile, boolean complete, Bundle cargo, DownloaderInterfaces.IDownloader downloader, boolean estatusChange)
		{
			// complete takes precedence over estatusChange. With neither set, only a change on the
			// queue URI is signalled.
			if (complete)
			{
				handleFileComplete(downloader, (IEngVAsset)vfile, cargo);

			}else if (estatusChange){

				saveFileState((IEngVIdentifier) vfile, downloader.state() == 2);
			}
			else
			{
				Context context = getApplicationContext();
				context.getContentResolver().notifyChange(assets.getQueue().CONTENT_URI(), null);
			}
		}
		
		private void handleFileComplete(DownloaderInterfaces.IDownloader downloader, final IEngVAsset vfile, Bundle info)
		{						
			// best to mark complete first then send notifications
			vfile.setPending(false);
			// The completion time comes from the shared clock, reloaded if needed, and expiry is
			// rescheduled right after the item is marked complete.
			vfile.setCompletionTime(VirtuosoClock.getInstance(getApplicationContext(), authority).reloadIfNeeded().timeInSeconds());
			assets.getDownloadQueue().markComplete(vfile);
			ExpiryWorker.scheduleNextExpiry();
			
			// A non-negative permission code means a download-end report is owed. It runs on a
			// helper thread while this thread waits on the latch, and a failed report is queued in
			// OutstandingDownloadEnds with its reason. An interrupted wait carries on regardless.
			if(vfile.getDownloadPermissionCode() >= 0)
			{
				final CountDownLatch cdl = new CountDownLatch(1);
				
				Runnable runner = new Runnable() {
					@Override
					public void run() {
						DownloadEndPermissionRequest request = new DownloadEndPermissionRequest(getApplicationContext(),
								authority, vfile.getAssetId(), vfile.getUuid(), "COMPLETE");
						request.executeToJson(getApplicationContext(), new Bundle());
						
						if(!request.requestSuccessful())
						{
							try
							{
								ContentValues values = new ContentValues();
								values.put("assetId", vfile.getAssetId());
								values.put("uuid", vfile.getUuid());
								values.put("reason", request.getReason());
								getContentResolver().insert(OutstandingDownloadEnds.Columns.CONTENT_URI(authority), values);	
							}
							catch(Exception e)
							{
								CnCLogger.Log.e("could not add a Download End Permission request for " + vfile.getAssetId());
							}
						}
						cdl.countDown();
					}				
				}; 
				
				new Thread(runner).start();
				
				// wait for the above thread to be done on this thread
				try {
					cdl.await();
				} catch (InterruptedException e) {
					
				}
				
			}
			
			CnCLogger.Log.dev("+handleFileComplete");
			// Auto-created items trigger a queue scan, and items with adSupport 1 have their ads
			// refreshed.
			if(vfile.autoCreated())
			{
				CnCLogger.Log.dev("+handleFileComplete + file is autocreated, starting scan.");
				QueueManager qm = new QueueManager(getApplicationContext(), authority);
				qm.scan();
			}
			
			if (vfile.adSupport() == 1) 
			{
				// update any ads for the asset
				AdRefreshWorker.processUpdatedAds(vfile.getId());
			}
		}
		
		private void doDownloadStart(IIdentifier vfile, Bundle cargo, DownloaderInterfaces.IDownloader downloader) {
			handleFileStart(downloader, (IEngVAsset)vfile);								
		}
		
		private boolean handleFileStart(DownloaderInterfaces.IDownloader downloader, final IEngVAsset vfile) {						

			vfile.setDownloadStatus(Common.AssetStatus.DOWNLOADING);			
			assets.getDownloadQueue().updateFromDownloader(vfile, false);

			return false;
		}

		private void handleFileBlocked(DownloaderInterfaces.IDownloader downloader, final IEngVAsset vfile){
			
			int status = vfile.getDownloadStatus();
			// Statuses 12, 13, 14, 16 and 17 log a download_limit_reached event tagged with the
			// bearer and the reason from getBlockedEventReason. Other statuses record nothing.
			if(13 == status || 17 == status || 14 == status || 16 == status || 12 == status){

				// post an event to indicate the download limit was reached
				EventInstance events = new EventInstance(getApplicationContext(), authority);
				String connType = CommonUtil.NetworkHelpers.isCell(getApplicationContext()) ? "cellular" : "wifi";
				IEngVEvent evt = InterfaceFactory.virtuosoEvent("download_limit_reached", vfile.getAssetId(), connType);
				String failureReason = getBlockedEventReason(status);
				evt.setData(failureReason);
				events.addEvent(evt);
			}
			
		}
				
		private void handleFileErrored(DownloaderInterfaces.IDownloader downloader, final IEngVAsset vfile)
		{

			// For types 1 and 4, codes -62 and -64 set the error count straight to
			// MAX_DOWNLOAD_ERRORS, while other codes add one.
			int errorCode = vfile.getDownloadPermissionCode();
			// max out the error count if the asset has had download permissions revoked
			if(vfile.getType() == 1 || vfile.getType() == 4)
			{
				if(errorCode != -62 && errorCode != -64) {
					vfile.setErrorCount(vfile.getErrorCount() + 1L);
				}
				else {
					vfile.setErrorCount(DownloaderImpl.MAX_DOWNLOAD_ERRORS.intValue());
				}
			}

			final int filestatus = vfile.getDownloadStatus();
			// Sends the same blocking end report as on completion, with reason DOWNLOAD ERROR:
			// followed by the status.
			if(errorCode >= 0){
				
				final CountDownLatch cdl = new CountDownLatch(1);
				Runnable runner = new Runnable() {
					@Override
					public void run() {
						DownloadEndPermissionRequest request = new DownloadEndPermissionRequest(getApplicationContext(),
								authority, vfile.getAssetId(), vfile.getUuid(), "DOWNLOAD ERROR:" + filestatus);
						request.executeToJson(getApplicationContext(), new Bundle());
						
						if(!request.requestSuccessful())
						{
							try
							{
								ContentValues values = new ContentValues();
								values.put("assetId", vfile.getAssetId());
								values.put("uuid", vfile.getUuid());
								values.put("reason", request.getReason());
								getContentResolver().insert(OutstandingDownloadEnds.Columns.CONTENT_URI(authority), values);	
							}
							catch(Exception e)
							{
								CnCLogger.Log.e("could not add a Download End Permission request for " + vfile.getAssetId());
							}
						}
						cdl.countDown();
					}				
				}; 
				
				new Thread(runner).start();
				
				// wait for the above thread to be done on this thread
				try {
					cdl.await();
				} catch (InterruptedException e) {
					
				}
				
				vfile.setDownloadPermissionCode(-1); // so we dont end it again when setback
			}
			assets.getDownloadQueue().markErrored(vfile);
				
			// An event is written only once the count reaches the maximum. Limit statuses swap in
			// a download_limit_reached event, and the current size is attached last.
			if(vfile.getErrorCount() >= DownloaderImpl.MAX_DOWNLOAD_ERRORS.intValue()) {
				
				EventInstance events = new EventInstance(getApplicationContext(), authority);
				String connType = CommonUtil.NetworkHelpers.isCell(getApplicationContext()) ? "cellular" : "wifi";
				IEngVEvent evt = InterfaceFactory.virtuosoEvent("download_error", vfile.getAssetId(), connType);
				switch(filestatus){  
					case 0:  
						evt.setData("Download Not Pending: VirtuosoService(" + (Long.toString(filestatus))+")"); 
						break;  
					case 1:  
						evt.setData("Download Pending: VirtuosoService(" + (Long.toString(filestatus))+")"); 
						break;  
					case 2:  
						evt.setData("Downloading: VirtuosoService(" + (Long.toString(filestatus))+")"); 
						break;  
					case 3:  
						evt.setData("Network Error: VirtuosoService(" + (Long.toString(filestatus))+")"); 
						break;  
					case 4:  
						evt.setData("Reachability Error(File or Network Not Reachable): VirtuosoService(" + (Long.toString(filestatus))+")");
						break;
					case 5:  
						evt.setData("File Copy Error: VirtuosoService(" + (Long.toString(filestatus))+")"); 
						break;  
					case 6:  
						evt.setData("MIME Mismatch: VirtuosoService(" + (Long.toString(filestatus))+")"); 
						break;  
					case 7:  
						evt.setData("File Size Mismatch: VirtuosoService(" + (Long.toString(filestatus))+")"); 
						break;  
					case 10:	
						evt.setData("Download Complete: VirtuosoService(" + (Long.toString(filestatus))+")"); 
						break;  
					case 11:  
						evt.setData("Asset Expired: VirtuosoService(" + (Long.toString(filestatus))+")"); 
						break;  
					case 13: 
					case 14: 
					case 16: 
					case 17:
						evt = InterfaceFactory.virtuosoEvent("download_limit_reached", vfile.getAssetId(), connType);
						evt.setData(getBlockedEventReason(filestatus));
						break;
					default:
						break;
				}
				
				evt.setData((long)vfile.getCurrentSize());
				events.addEvent(evt);
			}
		}
			
		private String getBlockedEventReason(int status){
			String failureReason;
			// 17 maps to copies, 13 to account and 14 to asset; 12, 16 and any other value map to
			// external.
			if(17 == status){
				failureReason = "copies";
			}else if(13 == status){
				failureReason = "account";
			}else if(14 == status){
				failureReason = "asset";
			}else{
				failureReason = "external";
			}
			return failureReason;
		}
		
		private void doRemoveFileFromDisk(IIdentifier vfile, String authority, boolean notify, boolean isRemote, boolean mark_removed, int state) {
			fileManager.remove(FileDeletionObject(vfile, authority, notify, isRemote, mark_removed, state));
		}

		private FileManager.FileDeletionObject FileDeletionObject(IIdentifier aItem, String authority, boolean notify, boolean isRemote, boolean mark_removed, int state){
			// Returns null for a null item. Segmented assets delete their local base directory and
			// files their internal path, while other types carry a null file name.
			if (aItem == null)
				return null;
			String filename = null;
			if (aItem.getType() == Common.AssetIdentifierType.SEGMENTED_ASSET_IDENTIFIER)
				filename = ((IEngVSegmentedFile)aItem).getLocalBaseDir();
			else if (aItem.getType() == Common.AssetIdentifierType.FILE_IDENTIFIER)
				filename = ((IEngVFile)aItem).internalFilePath();
			FileManager.FileDeletionObject item = fileManager.new FileDeletionObject();
			item.mAuthority = authority;
			item.mContext = getApplicationContext();
			item.mFileName = filename;
			item.mId = aItem.getId();
			item.mNotify = notify;
			item.mUuid = aItem.getUuid();
			item.mDeleteReason = isRemote ? FileManager.DELETION_REASON_REMOTE : FileManager.DELETION_REASON_USER;
			item.mState = state;
			item.mOnCompleteSetRemoved = mark_removed;
			item.mAssetId = ((IAsset)aItem).getAssetId();
			return item;
		}
	}
	
	class EnvironmentObserver implements BatteryMonitor.IBatteryObserver, ConnectivityMonitor.IOnConnectivityChangeObserver, LocalWifiMonitor.IWifiCheckObserver{

		private final Context mContext;
		private final RegistryInstance mRegistry;
		/**
		 * Bound to the downloader current at construction, and handleSettingsChange replaces the
		 * whole observer when it rebuilds the downloader.
		 */
		private final DownloaderInterfaces.IDownloader mDownloader;
				
		EnvironmentObserver(Context aContext, DownloaderInterfaces.IDownloader aDownloader, RegistryInstance aRegistry) {
			mContext = aContext.getApplicationContext();
			mRegistry = aRegistry;
			mDownloader = aDownloader;
		}
		
		@Override
		public void isOkay(boolean aOkay) {
			CnCLogger.Log.v("received is okay from monitor [" + ((aOkay) ? "true]" : "false]"));
			// An okay signal replays the current network state and retries a failed sync:
			// WITH_LOCK selects wake-lock mode and FAILURE makes the retry forced.
			if(aOkay)
			{
				ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (cm == null)
					return;
				NetworkInfo info = cm.getActiveNetworkInfo();
				if (info == null)
					return;
				onConnectivityChange(info, !info.isAvailable());
				if(syncRetryFlags > 0)
				{
					CnCLogger.Log.i("retrying sync due to previous failure");					
					startBackplaneSync((syncRetryFlags & BACKPLANE_SYNC_WITH_LOCK) == BACKPLANE_SYNC_WITH_LOCK,
							(syncRetryFlags & BACKPLANE_SYNC_FAILURE) == BACKPLANE_SYNC_FAILURE);
				}
			}
		}

		@Override
		public void onConnectivityChange(NetworkInfo aActiveNetworkInfo, boolean aNoConnectivity) {
			CnCLogger.Log.v("sending onConnectivityChange to downloader");
			mDownloader.onConnectivityChange(aActiveNetworkInfo, aNoConnectivity);
			updateNetworkProvider(aActiveNetworkInfo);
			// The clock is told it is connected only for a network that is present and available.
			mClock(getApplicationContext()).setConnected(!aNoConnectivity && aActiveNetworkInfo != null && aActiveNetworkInfo.isAvailable());
			
			// An available network with no retry pending and backplane status 3 starts a forced
			// sync without the wake lock.
			if (!aNoConnectivity && aActiveNetworkInfo != null && aActiveNetworkInfo.isAvailable() && syncRetryFlags == 0
					&& backplaneSettings.getBackplaneAuthenticationStatus() == 3)
			{
				// connectivity gained, so sync with the backplane
				startBackplaneSync(false, true);
			}
			adImpressionSender.onConnectivityUpdate();
		}

		@Override
		public void onPowerConnected() {
			CnCLogger.Log.d("sending onPowerConnected to downloader");
			mDownloader.onPowerConnected();
		}

		@Override
		public void onPowerDisconnected() {
			CnCLogger.Log.d("sending onPowerDisconnected to downloader");
			mDownloader.onPowerDisconnected();
		}
		
		@Override
		public void onBatteryLevelChanged(int aLevel)
		{
			CnCLogger.Log.d("sending onBatteryLevelChanged to downloader");
			mDownloader.onBatteryLevelChanged(aLevel);
		}			
	}
		
	private static class ContentRemoteRemovalObserver extends ContentObserver
	{
		private Context iContext;
		private DownloaderInterfaces.IDownloader iDownloader;
		private String iAuthority;
		
		public ContentRemoteRemovalObserver(Context aContext, DownloaderInterfaces.IDownloader aDownloader, String aAuthority)
		{
			// No Handler is given, so onChange is not posted anywhere; it runs on whatever thread
			// delivers the notification.
			super(null);
			iContext = aContext;
			iDownloader = aDownloader;
			iAuthority = aAuthority;
		}
		
		
		@Override
		public void onChange(boolean selfChange) {
			// The one-argument form forwards with a null uri, so both forms behave the same.
			this.onChange(selfChange, null);
		}
		@Override
		public void onChange(boolean selfChange, Uri uri) {
			// Remote removals call ItemRemoved(true), while ContentRemovalObserver sends false for
			// local ones.
			iDownloader.ItemRemoved(true);
		}
		void register() {
			// Registered with descendants, so any path under /dq/remoteremoval triggers it.
			iContext.getContentResolver().registerContentObserver
				(Uri.parse("content://" + iAuthority + "/dq/remoteremoval"), true, this);
		}
		void unregister() {
			iContext.getContentResolver().unregisterContentObserver(this);
		}
		
	}
	
	private static class ContentRemovalObserver extends ContentObserver
	{
		private Context iContext;
		private DownloaderInterfaces.IDownloader iDownloader;
		private String iAuthority;
		
		public ContentRemovalObserver(Context aContext, DownloaderInterfaces.IDownloader aDownloader, String aAuthority)
		{
			super(null);
			iContext = aContext;
			iDownloader = aDownloader;
			iAuthority = aAuthority;
		}
		
		
		@Override
		public void onChange(boolean selfChange) {
			this.onChange(selfChange, null);
		}
		@Override
		public void onChange(boolean selfChange, Uri uri) {
			iDownloader.ItemRemoved(false);
		}
		void register() {
			iContext.getContentResolver().registerContentObserver
				(Uri.parse("content://" + iAuthority + "/dq/removal"), true, this);
		}
		void unregister() {
			iContext.getContentResolver().unregisterContentObserver(this);
		}
		
	}
	
	private static class ContentFlushCompleteObserver extends ContentObserver
	{
		private Context iContext;
		private DownloaderInterfaces.IDownloader iDownloader;
		private String iAuthority;
		private VirtuosoService iService;
		
		public ContentFlushCompleteObserver(Context aContext, DownloaderInterfaces.IDownloader aDownloader, String aAuthority, VirtuosoService aService)
		{
			super(null);
			iContext = aContext;
			iDownloader = aDownloader;
			iAuthority = aAuthority;
			iService = aService;
			
		}
		
		
		@Override
		public void onChange(boolean selfChange) {
			this.onChange(selfChange, null);
		}
		@Override
		public void onChange(boolean selfChange, Uri uri) {
			// After the flush ends, one foreground reference is dropped through
			// stopForegroundIfIdle.
			iDownloader.FlushEnd();
			iService.stopForegroundIfIdle();
		}
		void register() {
			iContext.getContentResolver().registerContentObserver
				(Uri.parse("content://" + iAuthority + "/downloads/flush_complete"), true, this);
		}
		void unregister() {
			iContext.getContentResolver().unregisterContentObserver(this);
		}
		
	}
	
	private static class ContentFlushObserver extends ContentObserver
	{
		private Context iContext;
		private DownloaderInterfaces.IDownloader iDownloader;
		private String iAuthority;
		
		public ContentFlushObserver(Context aContext, DownloaderInterfaces.IDownloader aDownloader, String aAuthority)
		{
			super(null);
			iContext = aContext;
			iDownloader = aDownloader;
			iAuthority = aAuthority;
			
		}
		
		
		@Override
		public void onChange(boolean selfChange) {
			this.onChange(selfChange, null);
		}
		@Override
		public void onChange(boolean selfChange, Uri uri) {
			iDownloader.FlushBegin();
		}
		void register() {
			iContext.getContentResolver().registerContentObserver
				(Uri.parse("content://" + iAuthority + "/downloads/flush"), true, this);
		}
		void unregister() {
			iContext.getContentResolver().unregisterContentObserver(this);
		}
		
	}
	
	private static class ContentSwitchObserver extends ContentObserver
	{
		private Context iContext;
		private DownloaderInterfaces.IDownloader iDownloader;
		private String iAuthority;
		private VirtuosoService iService;
		
		public ContentSwitchObserver(Context aContext, DownloaderInterfaces.IDownloader aDownloader, String aAuthority, VirtuosoService aService)
		{
			super(null);
			iContext = aContext;
			iDownloader = aDownloader;
			iAuthority = aAuthority;
			iService = aService;
			
		}
		
		
		@Override
		public void onChange(boolean selfChange) {
			this.onChange(selfChange, null);
		}
		@Override
		public void onChange(boolean selfChange, Uri uri) {
			
			// A switch with backplane status 3 first starts a forced sync on its own thread, then
			// tells the downloader that a new item is ready.
			if(BackplaneSettings.getInstance(iContext, iAuthority).getBackplaneAuthenticationStatus() == 3){
				CnCLogger.Log.dev("backplaneSync usingLock: false force: true");
				Thread syncWorkerThread = new Thread(new BackplaneSync(false,true,iContext,iAuthority, iService));
				syncWorkerThread.start();
			}
			iDownloader.NewItem();
		}
		void register() {
			iContext.getContentResolver().registerContentObserver
				(Uri.parse("content://" + iAuthority + "/dq/switch"), true, this);
		}
		void unregister() {
			iContext.getContentResolver().unregisterContentObserver(this);
		}
		
	}
	
	private static class AdMediaChangeObserver extends ContentObserver 
	{
		private Context iContext;
		private AdVideoFetcher iAdVideoFetcher;
		private String iAuthority;
		
		public AdMediaChangeObserver(Context aContext, AdVideoFetcher aAdVideoFetcher, String aAuthority){
			super(null);
			iContext = aContext;
			iAdVideoFetcher = aAdVideoFetcher;
			iAuthority = aAuthority;
		}
		
		@Override
		public void onChange(boolean selfChange) {
			this.onChange(selfChange, null);
		}
		
		@Override
		public void onChange(boolean selfChange, Uri uri) {
			// Any change under the ad media queue URI makes the fetcher check its queue again.
			iAdVideoFetcher.update();
		}
		
		void register() {
			iContext.getContentResolver().registerContentObserver
				(AdVideoCache.Columns.MEDIA_DOWNLOAD_QUEUE_URI(iAuthority), true, this);
		}
		void unregister() {
			iContext.getContentResolver().unregisterContentObserver(this);
		}
	}
	
	private static class PermissionCheckObserver extends ContentObserver{
		
		private Context iContext;
		private DownloaderInterfaces.IDownloader iDownloader;
		private String iAuthority;
		private VirtuosoService iService;
		
		public PermissionCheckObserver(Context aContext, DownloaderInterfaces.IDownloader aDownloader, String aAuthority, VirtuosoService aService){
			super(null);
			iContext  = aContext;
			iDownloader = aDownloader;
			iAuthority = aAuthority;
			iService = aService;
		}

		@Override
		public void onChange(boolean selfChange) {
			this.onChange(selfChange, null);
		}
		
		@Override
		public void onChange(boolean selfChange, Uri uri) {
			// Both watched URIs reset account and asset permissions. Only deletion changes make
			// the ad fetcher check asset updates, and the downloader resumes unless in state 2.
			iService.resetAccountPermissions();
			iService.resetAssetPermissions();
			if(uri.getPath().endsWith("deletion")){
				iService.adVideoFetcher.checkAssetUpdate();
			}
			if(iDownloader.state() != 2){
				iDownloader.Resume();
			}
		}
		
		void register() {
			// One observer is registered for two URIs, and a single unregisterContentObserver call
			// removes both.
			iContext.getContentResolver().registerContentObserver
				(Uri.parse("content://" + iAuthority + "/assets/downloaded"), true, this);
			iContext.getContentResolver().registerContentObserver
					(Uri.parse("content://" + iAuthority + "/assets/deletion"), true, this);
		}
		
		void unregister() {
			iContext.getContentResolver().unregisterContentObserver(this);
		}
		
	}
	
	/**
	 * Creates the alarm which repeatedly calls the sync function
	 */
	private void scheduleSyncAlarm()
	{
		Context context = getApplicationContext();
		
	    Intent intent = new Intent(context, CommonUtil.appsServiceStarterClass(getApplicationContext()));
	    intent.setAction("virtuoso.intent.action.BACKPLANE_SYNC_DEVICE");
	    
	    // check if the intent already exists which means that we already have the alarm scheduled and dont 
	    // need to create it again
	    AlarmManager alarmManager = ((AlarmManager) context.getSystemService(ALARM_SERVICE));
	    // FLAG_NO_CREATE returns null when no matching broadcast intent exists, so the repeating
	    // alarm is set only once across restarts. It wakes the device every
	    // BACKPLANE_SYNC_REPEAT_INTERVAL, first one interval from now, using request code 0.
	    boolean alreadySet = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE) != null;
	    
	    // schedule repeating alarm
	    if (alarmManager != null && !alreadySet)
	    {
		    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + BACKPLANE_SYNC_REPEAT_INTERVAL, BACKPLANE_SYNC_REPEAT_INTERVAL, pendingIntent);
	    }
	}
	   
	// wake lock handling
	public static PowerManager.WakeLock iWakeLock = null;
	private static int wakeLockCount = 0;
	
	private synchronized static PowerManager.WakeLock getWakeLock(Context context) {
	    // One partial wake lock per process, created lazily and reference counted, so each acquire
	    // needs its own release before the CPU may sleep.
	    if (iWakeLock == null) {
	        PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	        iWakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VirtuosoService:WakeLock:"+System.currentTimeMillis());
	        iWakeLock.setReferenceCounted(true);
	    }
	    return (iWakeLock);
	}
	 
	// acquire wake lock while running.  requires wakelock permission
	public synchronized static void acquireWakeLock(Context context, String sender) {
		getWakeLock(context).acquire();
		// wakeLockCount only mirrors acquires and releases for the log.
		++wakeLockCount;
		CnCLogger.Log.i("acquireWakeLock(): id = " + sender + ", count = " + wakeLockCount);
		CnCLogger.Log.dev(iWakeLock.toString());
	}
	
	// release wake lock. requires wakelock permission
	public synchronized static void releaseWakeLock(Context context, String aSender) {
		try
		{
			PowerManager.WakeLock wakeLock = getWakeLock(context);
			// Releases only while the lock is held, so a surplus release does nothing. Any
			// exception is logged and swallowed.
			if (wakeLock.isHeld())
			{
				wakeLock.release();
				--wakeLockCount;
			}
			
			CnCLogger.Log.i("releaseWakeLock(): id = " + aSender + ", count = " + wakeLockCount);
			CnCLogger.Log.dev(iWakeLock.toString());
		}catch(Exception e){
			CnCLogger.Log.e("Caught exception releasing wakelock: " + e.getMessage());
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// on KitKat schedule a restart of the service after the task is removed
		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
			
			// On KitKat only, removing the task arms a one-shot broadcast 4 s later asking the
			// app's starter to start the service again. Request code 1 keeps it apart from the
			// sync alarm's code 0.
			final Context context = getApplicationContext();
			
			Intent handlerIntent = new Intent(context, CommonUtil.appsServiceStarterClass(getApplicationContext()));
			handlerIntent.setPackage(getPackageName());
			handlerIntent.setAction("virtuoso.intent.action.START_SERVICE");
			
			AlarmManager alarmManager= (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			if (alarmManager != null) {
				PendingIntent restartServicePendingIntent = PendingIntent.getBroadcast(context, 1, handlerIntent, PendingIntent.FLAG_ONE_SHOT);
				alarmManager.setExact(AlarmManager.ELAPSED_REALTIME,SystemClock.elapsedRealtime() + 4000L, restartServicePendingIntent);
			}
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			super.onTaskRemoved(rootIntent);	
		}
	}
	
	public static final class ServiceMessageReceiver extends BroadcastReceiver
	{		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			CnCLogger.Log.v("received message, handler is null = %s", (messageReceiverHandler == null));
			// goAsync hands the pending result to the shared dispatcher, so the broadcast can be
			// finished after onReceive returns.
			messageReceiverHandler.onReceive(context, intent, goAsync());
		}
	}
	
	/**
	 * Stub implementation of IVirtuosoService interface
	 */
	private static class VirtuosoServiceStub extends IVirtuosoService.Stub {
		/**
		 * Set in onCreate and cleared in releaseResources. Each call checks it first and returns
		 * 0, 0.0 or nothing while detached.
		 */
		private VirtuosoService iService;
		
		public void setService(VirtuosoService service) {
			iService = service;
		}

		@Override
		public int state() {
			if (iService == null)
				return 0;
			int vvalue = iService.downloader.state();
			// State 6 is reported as 1 while the authentication status is 4, and a lookup error
			// leaves 6.
			if (vvalue == 6)
			{
				try
				{
					if(iService.backplaneSettings.getAuthenticationStatus() == 4)
					{
						vvalue = 1;
					}				
				}catch(Exception e)
				{
				}
			}
			return vvalue;
		}

		@Override
		public void pauseDownloads() throws RemoteException {
			if (iService == null)
				return;
			CnCLogger.Log.d("pauseDownloads");
			// Drops the download-driven foreground reference when the pause setting allows, pauses
			// the downloader and stores 2 as downloader_init_state.
			iService.leaveForegroundOnPause();
			iService.downloader.Pause();
	        RegistryInstance reg = new RegistryInstance(iService.contentResolver, iService.authority);
			reg.set("downloader_init_state","2");
		}

		@Override
		public void resumeDownloads() throws RemoteException {
			if (iService == null)
				return;
			CnCLogger.Log.d("resumeDownloads");
			BackplaneSettings bps = BackplaneSettings.getInstance(CommonUtil.getApplicationContext(), iService.authority);
			// The foreground is taken back only for an authorised, enabled client. Backplane
			// status 3 with the feature on also forces a sync, then downloads resume and 1 is
			// stored.
			if(bps.getAuthenticationStatus() == 1 && bps.getDownloadEnabled())
				iService.resumeForegroundOnResume();
			if(bps.getBackplaneAuthenticationStatus() == 3 && !bps.getBackplaneFeatureDisabled())
				iService.startBackplaneSync(false, true);
			iService.downloader.Resume();
	        RegistryInstance reg = new RegistryInstance(iService.contentResolver, iService.authority);
			reg.set("downloader_init_state","1");
		}

		@Override
		public double getCurrentThroughput() throws RemoteException {
			if (iService == null)
				return 0.0;
			return iService.downloader.currentThroughput().mbs();
		}

		@Override
		public double getWindowedThroughput() throws RemoteException {
			if (iService == null)
				return 0.0;
			return iService.downloader.windowedThroughput().mbs();
		}

		@Override
		public double getOverallThroughput() throws RemoteException {
			if (iService == null)
				return 0.0;
			return iService.downloader.overallThroughput().mbs();
		}
		
		/**
		 * Applies test settings from the Bundle to the downloader.
		 * 
		 * @throws RemoteException
		 */
		@Override
		public void setTestSettings(Bundle aSettings) throws RemoteException {
			if (iService == null)
				return;
			iService.downloader.setTestSettings(aSettings);
		}

		/**
		 * Removes any test settings from the downloader.
		 * 
		 * @throws RemoteException
		 */
		@Override
		public void resetTestSettings() throws RemoteException {
			if (iService == null)
				return;
			iService.downloader.clearTestSettings();
		}
	}

}
