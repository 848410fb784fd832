package com.briridor.virtuososdk.client;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

/**
 * Builds the notification that the download service shows while it runs in the foreground. The
 * service starter names the class, which must have a public constructor without arguments.
 */
public interface IForegroundNotificationProvider {

	/**
	 * Called once when the service takes the provider into use.
	 */
	void prepareNotificationProvider(Context context);

	/**
	 * Gives the notification the service shows now, for the provider to update.
	 */
	void setExistingNotificationForReuse(Notification notification);

	/**
	 * @return true if the engine event should change the notification
	 */
	boolean shouldUpdateForegroundServiceNotificationOnIntent(Context context, Intent intent);

	/**
	 * @return the notification for the engine event about the asset
	 */
	Notification getForegroundServiceNotification(Context context, IAsset asset, Intent intent);
}
