package com.briridor.virtuososdk.service;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.briridor.virtuososdk.client.IForegroundNotificationProvider;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoContentBox;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

/** This broadcast receiver handles the foreground notification process for the Virtuoso service.
 *
 * It starts the service with the foreground notification and updates the service
 * notification while running in the foreground.
 *
 */
public abstract class CnCForegroundServiceHandler extends BroadcastReceiver
{

	/**
	 * Helper function for library developers
	 */
	public static Notification notificationFromIntent(@NonNull Intent aIntent)
	{
		if (aIntent == null)
			return null;
		return (Notification) aIntent.getParcelableExtra("com.briridor.virtuoso.ForegroundNotice");
	}

	public static IForegroundNotificationProvider foregroundNotificationProviderFromIntent(@NonNull Context aContext, @NonNull Intent aIntent)
	{
		if(aIntent != null) {
			String clsName = aIntent.getStringExtra("com.briridor.virtuoso.ForegroundNotificationClass");
			if (clsName != null) {
				try {
					Class<?> cls = CommonUtil.classFromManifestName(aContext, clsName);
					Class<? extends IForegroundNotificationProvider> provider = cls.asSubclass(IForegroundNotificationProvider.class);
					return provider.newInstance();

				} catch (Exception e) {
					//-- all cases - error or not have null as return result
					CnCLogger.Log.w("Failed to instantiate foreground notification provider, exception caught and handled", e);
				}
			}
		}
		return null;
	}


	/**
	 *   Update an existing service notification with client specified UI.  Provide an Intent that has a service notification provider to be used in building the notification.
	 *   @param aContext Context required to broadcast the intent request
	 *   @param aProviderIntent Intent to be sent to replace the current notification
	 *   @param clientReceiverClass The class object to the {@link CnCForegroundServiceHandler} that should receive the broadcast intent.
	 *
	 */
	protected static void updateNotification(Context aContext, Intent aProviderIntent, Class<? extends CnCForegroundServiceHandler> clientReceiverClass)
	{
		final Intent intent = new Intent("virtuoso.intent.action.SERVICE_NOTIFICATION_UPDATE");
		intent.setComponent(new ComponentName(aContext, clientReceiverClass));
		intent.putExtra("com.briridor.virtuoso.ForegroundNotificationReason", aProviderIntent);
        aContext.sendBroadcast(intent);
	}

	/**
	 *   Every time the running service receives an Intent to update a notification
	 *   it calls this method to determine whether to handle that at a local or
	 *   remote level. Return true if this should be handled remotely, or false to deal
	 *	 with it locally.
	 *
	 *   @param aContext Context of the caller
	 *   @param aProviderIntent Intent to use
	 *
	 */
	protected boolean shouldRemoteUpdateNotification(Context aContext, Intent aProviderIntent)
	{
		//-- provider is overridden if we've been provided with one locally
		return (getForegroundServiceNotificationProvider() == null);
	}

	/**
	 * Handles notification update requests and passes all other intents on to the implementation.
	 */
	@Override
	public void onReceive(Context aContext, Intent aIntent)
	{
		CnCLogger.Log.initialise(aContext.getApplicationContext());

		//-- check for no action
		final String intentAction = aIntent.getAction();
		if (intentAction == null)
			return;

		//-- handle notification changes
		if (intentAction.equals("virtuoso.intent.action.SERVICE_NOTIFICATION_UPDATE"))
		{
			Intent update_intent = (Intent) aIntent.getParcelableExtra("com.briridor.virtuoso.ForegroundNotificationReason");

			//-- do what ever it was that we've been told to do
			if (shouldRemoteUpdateNotification(aContext, update_intent))
				refreshServiceNotification(aContext, update_intent);

			return;
		}

		internalHandleReceivedIntent(aContext, aIntent);

		handleReceivedIntent(aContext, aIntent);
	}


	/**
	 *   Every time the running service receives an Intent to run it calls this method to
	 *   determine which notification to use for the foreground service. This code should be overridden
	 *	 by derived classes to return a valid notification appropriate for the action and provider intent
	 *
	 *	 @param aContext Context of the caller
	 *   @param aProviderIntent Intent to use
	 */
	protected abstract Notification getForegroundServiceNotification(Context aContext, Intent aProviderIntent);

	//-- overridden in implementation
	protected abstract void handleReceivedIntent(Context context, Intent intent);
	

	//-- overridden in implementation
	protected abstract void internalHandleReceivedIntent(Context context, Intent intent);


	//-- the notification provider class of this instance, or null if there is none
	protected abstract Class getForegroundServiceNotificationProvider();

	/**
	 *   When the client builds an intent from a service starter using a specific {@link IForegroundNotificationProvider}
	 *   class the interface class can be added to the intent so that the service or any
	 *   calls to refresh the service notification (called internally) use the correct class to fetch the resource.
	 *   @param aIntent The {@link Intent} to pass to {@link android.content.Context#startService(Intent)}
	 *   @param aClazz The class derived from {@link IForegroundNotificationProvider} that can be constructed
	 *   and called to obtain the right notification resource for the SDK to handle.
	 */
	protected void addForegroundNotificationClassToIntent(@NonNull Intent aIntent, Class aClazz)
	{
		//-- add the class to construct to the intent
		if(IForegroundNotificationProvider.class.isAssignableFrom(aClazz))
		{
			String clsName = aClazz.getCanonicalName();
			if(clsName != null)
				aIntent.putExtra("com.briridor.virtuoso.ForegroundNotificationClass", clsName);
			else //-- class is mandatory to use the limited class loader supplied by the system
				CnCLogger.Log.w("Class provided as notification provider does not provide a java canonical name");
		}
		else //-- be lenient about class used
		{
			CnCLogger.Log.w("Class provided as notification provider does not implement IForegroundNotificationProvider");
		}
	}

	void putNotificationExtra(@NonNull Notification foregroundNotification, @NonNull Intent intent) {
		intent.putExtra("com.briridor.virtuoso.ForegroundNotice", foregroundNotification);
	}

	/**
	 *   When the service handles an intent that requests it should start in the foreground we need to
	 *   ensure that the service is started with the appropriate SDKIntent wrapper
	 *	 @param aContext Context of the caller
	 *   @param aIntent Intent to update the notification that is currently in use
	 *	 @param fgNotification Notification that accompanies the foreground service intent provider
	 */
	void startServiceForNotification(final Context aContext, final Intent aIntent, Notification fgNotification)
	{
		try {
			final ComponentName name = new ComponentName(aContext.getPackageName(), VirtuosoService.class.getName());
			aIntent.setComponent(name);

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				putNotificationExtra(fgNotification, aIntent);
			}
			if (fgNotification != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				CnCLogger.Log.i("Start foreground service");
				aContext.startForegroundService(aIntent);
			} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				CnCLogger.Log.i("Start legacy service");
				aContext.startService(aIntent);
			}
			CnCLogger.Log.i("ComponentName:PackageName= %s , ComponentName:toString= %s ", name.getPackageName(), name.toString());
		}
		catch (SecurityException se) {
			CnCLogger.Log.e("Download service could not be started due to security exception. Downloads will not progress" ,se);
			final String message = se.getLocalizedMessage();
			//-- report the startup failure to the client after a short delay
			try {
				if (mainHandler == null) {
					mainHandler = new Handler(Looper.getMainLooper());
				}
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						final String authority = CommonUtil.getAuthority(aContext);
						Bundle extras = new Bundle();
						extras.putString("failure_reason", message);
						CommonUtil.Broadcasts.sendBroadcast(authority + ".virtuoso.intent.action.SEVICE_STARTUP_FAILED",
								extras,
								VirtuosoContentBox.ClientMessageReceiver.class);
					}
				}, 1000L);
			}
			catch (Exception e)
			{
				//ignore
			}
		}


	}

	private Handler mainHandler = null;

	private void refreshServiceNotification(Context aContext, Intent aIntent)
	{
		CnCLogger.Log.i("updating service notification");
		aIntent.setExtrasClassLoader(VirtuosoServiceStarter.class.getClassLoader());

		// foreground notification
		Notification fgNotice = getForegroundServiceNotification(aContext, aIntent);
		Intent startIntent = new Intent(aContext, VirtuosoService.ServiceMessageReceiver.class);
		startIntent.setAction("virtuoso.intent.action.SERVICE_NOTIFICATION_UPDATE");
		if (fgNotice != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			putNotificationExtra(fgNotice, startIntent);
			aContext.sendBroadcast(startIntent);
		}
	}

}
