/*
 * Forwards each refreshed Firebase registration token to the Pinpoint notification client, so
 * campaign pushes can reach this device.
 */
package com.ia.cinepolisklic.firebase

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService
import com.ia.cinepolisklic.KlicApplication

class MyFirebaseInstanceIDService: FirebaseInstanceIdService() {

    override fun onTokenRefresh() {
        super.onTokenRefresh()
        val refreshedToken = FirebaseInstanceId.getInstance().token
        sendRegistrationToServer(refreshedToken)
    }

    private fun sendRegistrationToServer(refreshedToken: String?) {
        // Registers only when the application's Pinpoint manager is set; the token itself may be
        // null.
        if ((baseContext.applicationContext as KlicApplication).pinpointManager != null){
            val pinPointManager = (baseContext.applicationContext as KlicApplication).pinpointManager
            pinPointManager.notificationClient.registerDeviceToken(refreshedToken)
        }
    }

}
