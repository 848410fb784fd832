package com.briridor.virtuososdk.service;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.briridor.virtuososdk.utility.CommonUtil;

/**
 * The receiver an application declares to start the download service: on the engine's start and
 * update requests, on a client's backplane startup, and after the device boots, it starts the
 * service in the foreground with the notification the application builds. The application
 * subclasses it.
 */
public abstract class VirtuosoServiceStarter extends CnCForegroundServiceHandler {

	@Override
	protected void internalHandleReceivedIntent(Context context, Intent intent) {
		String action = intent.getAction();
		if (CommonUtil.Broadcasts.INTENT_START_SERVICE.equals(action)
				|| CommonUtil.Broadcasts.INTENT_DOWNLOAD_UPDATE.equals(action)
				|| CommonUtil.Broadcasts.ACTION_BACKPLANE_STARTUP_REQUEST.equals(action)
				|| Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			Intent start = new Intent(action);
			Class provider = getForegroundServiceNotificationProvider();
			if (provider != null) {
				addForegroundNotificationClassToIntent(start, provider);
			}
			Notification notification = getForegroundServiceNotification(context, intent);
			startServiceForNotification(context, start, notification);
		}
	}
}
