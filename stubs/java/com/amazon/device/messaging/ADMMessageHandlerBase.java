// Stand-in for Amazon Device Messaging's ADMMessageHandlerBase (a device's push service, not served
// here): the service that ADMMessageReceiver starts; it tells a registration id, a registration
// error and an unregistration apart from a message by the intent's extras.
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService {
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_ERROR = "error";
    static final String EXTRA_UNREGISTERED = "unregistered";

    protected ADMMessageHandlerBase(String name) {
        super(name);
    }

    protected abstract void onMessage(Intent intent);

    protected abstract void onRegistrationError(String errorId);

    protected abstract void onRegistered(String registrationId);

    protected abstract void onUnregistered(String registrationId);

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.hasExtra(EXTRA_ERROR)) {
            onRegistrationError(intent.getStringExtra(EXTRA_ERROR));
        } else if (intent.hasExtra(EXTRA_UNREGISTERED)) {
            onUnregistered(intent.getStringExtra(EXTRA_UNREGISTERED));
        } else if (intent.hasExtra(EXTRA_REGISTRATION_ID)) {
            onRegistered(intent.getStringExtra(EXTRA_REGISTRATION_ID));
        } else {
            onMessage(intent);
        }
    }
}
