/*
 * Forwards every broadcast it receives, with its context and intent unchanged, to
 * SDKDemoServiceStarter.updateNotification, and keeps no state of its own.
 */
package com.ia.cinepolisklic.briridor.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ia.cinepolisklic.briridor.SDKDemoServiceStarter;

public class NotificationReceiver extends BroadcastReceiver {
	/**
	 * Updates the current notification from the received intent
	 */
	@Override
	public void onReceive(Context aContext, Intent aIntent) {
        SDKDemoServiceStarter.updateNotification(aContext, aIntent);
	}

}
