/*
 * Takes Amazon Device Messaging callbacks. A new registration id is stored through
 * PushTokenManager and then sent to the server. A message's extras are flattened into a string map
 * and handed to PushMessageHandler under the source "amazon". Registration errors and
 * unregistration are only logged.
 */
package com.briridor.virtuososdk.client.subscriptions;

import android.content.Intent;
import android.os.Bundle;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.briridor.virtuososdk.subscriptions.PushTokenManager;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles the Amazon Device Messaging intents that {@link ADMReceiver} passes on: a registration id
 * is stored and sent to the backplane, and a message's extras go to the {@link PushMessageHandler}.
 */
public class ADMService extends ADMMessageHandlerBase {

	public ADMService() {
		// The handler base class takes a name, and this passes the class's own name.
		super(ADMService.class.getName());
	}

	@Override
	protected void onMessage(Intent intent) {
		Bundle extras = intent.getExtras();
		// A message with no extras is logged and dropped, so PushMessageHandler never sees an
		// empty map.
		if (extras == null || extras.isEmpty()) {
			CnCLogger.Log.d("received ADM message with no data.");
			return;
		}
		Map<String, String> data = new HashMap<String, String>();
		for (String key : extras.keySet()) {
			// String.valueOf turns every extra into text, so a null extra arrives as the string
			// "null".
			data.put(key, String.valueOf(extras.get(key)));
		}
		new PushMessageHandler(getApplicationContext()).onMessageReceived("amazon", data);
	}

	@Override
	protected void onRegistered(String registrationId) {
		CnCLogger.Log.i("ADM registration id received");
		String authority = CommonUtil.getAuthority(getApplicationContext());
		PushTokenManager manager = PushTokenManager.getInstance();
		// The id is stored before the server registration call is made.
		manager.storeRegistrationId(getApplicationContext(), authority, registrationId);
		manager.registerTokenWithServer(getApplicationContext(), authority);
	}

	@Override
	protected void onRegistrationError(String errorId) {
		CnCLogger.Log.w("ADM registration failed: " + errorId);
	}

	@Override
	protected void onUnregistered(String registrationId) {
		// Only logs; the stored registration id is left in place.
		CnCLogger.Log.i("ADM registration removed");
	}
}
