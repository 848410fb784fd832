package com.briridor.virtuososdk.client.subscriptions;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.util.Map;

/**
 * Firebase Cloud Messaging supplies the push service for your application.  Simply place in your
 * manifest file to automatically consume all FCM messages
 *
 *
 * {@code
 *      <service android:name=".FcmMessagingService">
 *          <intent-filter>
 *              <action android:name="com.google.firebase.MESSAGING_EVENT"/>
 *          </intent-filter>
 *      </service>
 *}
 */
public class FcmMessagingService extends FirebaseMessagingService {

    /* (non-Javadoc)
     * @see com.google.firebase.messaging.FirebaseMessagingService#onMessageReceived(com.google.firebase.messaging.RemoteMessage)
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Only the data payload is used. A message with no data is logged and dropped.
        handleRemoteMessage(message);
    }

    private void handleRemoteMessage(RemoteMessage message) {
        if (message != null) {
            CnCLogger.Log.d("Received push message from " + message.getFrom());
            Map<String, String> data = message.getData();
            if (data != null && !data.isEmpty()) {
                // A new handler is made for each message, so nothing carries over between pushes.
                PushMessageHandler handler = new PushMessageHandler(getApplicationContext());
                // "google" becomes the push_service_type extra on the resulting broadcast or
                // service intent.
                handler.onMessageReceived("google", data);
                CnCLogger.Log.i("Message sent");
            } else {
                CnCLogger.Log.d("received remote message with no data.");
            }
        } else {
            CnCLogger.Log.d("received null remote message.");
        }
    }
}
