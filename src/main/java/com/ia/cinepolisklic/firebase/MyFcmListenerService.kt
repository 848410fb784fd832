/*
 * Receives FCM messages and passes each one to the Pinpoint campaign handler first. This service
 * builds and posts a notification itself only when Pinpoint reports that the app is in the
 * foreground. The notification's title, body, deeplink and images come from "pinpoint.*" keys in
 * the message data. Any images are downloaded before posting. On Android O and later a
 * high-importance channel is created first. Each post gets a new id from NotificationID, so
 * earlier notifications are not replaced.
 */
package com.ia.cinepolisklic.firebase

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri

import com.amazonaws.mobileconnectors.pinpoint.targeting.notification.NotificationClient
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.ia.cinepolisklic.KlicApplication
import com.ia.cinepolisklic.R
import com.ia.cinepolisklic.view.activitys.HomeActivity
import com.ia.cinepolisklic.view.utils.Utils

import java.net.URL

class MyFcmListenerService: FirebaseMessagingService(){

    val ACTION_PUSH_NOTIFICATION = "push-notification"
    val INTENT_SNS_NOTIFICATION_FROM = "from"
    val INTENT_SNS_NOTIFICATION_DATA = "data"
    /**
     * One channel id is shared by the channel and the builder, so repeated messages reuse the same
     * channel.
     */
    val NOTIFICATION_CHANNEL_ID = "10001"


    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)
        val pinPointManager = KlicApplication.pinpointManager
        val pinpointNotificationClient = pinPointManager.notificationClient
        // A null message passes null for both the sender and the data.
        val result = pinpointNotificationClient.handleFCMCampaignPush(remoteMessage?.from, remoteMessage?.data)
        // Only pushes shown while the app is in the foreground are posted here
        when (result) {
            NotificationClient.CampaignPushResult.NOT_HANDLED -> {
            }
            NotificationClient.CampaignPushResult.APP_IN_FOREGROUND -> sendNotification(remoteMessage)
            NotificationClient.CampaignPushResult.POSTED_NOTIFICATION -> {
            }
            else -> {
            }
        }
    }

    private fun sendNotification(remoteMessage: RemoteMessage?) {
        var intent: Intent
        // A missing or empty deeplink falls back to opening HomeActivity.
        val deeplink = remoteMessage?.data?.get("pinpoint.deeplink")?:""
        if (deeplink.isNotEmpty()) {
            intent = Intent(Intent.ACTION_VIEW, Uri.parse(deeplink))
        } else {
            intent = Intent(this, HomeActivity::class.java)
        }
        // If the target activity is already in the task, the activities above it are cleared
        // instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Each read of NotificationID.id returns a new number, so the request code here and the id
        // used at notify differ (for example 1 and 2). A new request code keeps each PendingIntent
        // distinct, and FLAG_ONE_SHOT lets it fire only once.
        val pendingIntent = PendingIntent.getActivity(this, NotificationID.id, intent,
                PendingIntent.FLAG_ONE_SHOT
        )
        // Empty strings stand for absent image URLs, which skips the matching branches below.
        val urlImage = remoteMessage?.data?.get("pinpoint.notification.imageUrl")?:""
        val urlImageIcon = remoteMessage?.data?.get("pinpoint.notification.imageIconUrl")?:""
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(remoteMessage?.data?.get("pinpoint.notification.title"))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
        // With a picture, the body becomes the summary under the image; without one, it becomes
        // expanded text.
        if (urlImage.isNotEmpty())
        {
            // The image is fetched on the current thread before the notification is built.
            val bitmap = Utils.getImageBitmapFromUrl(URL(urlImage))
            notificationBuilder.setStyle(Notification.BigPictureStyle()
                    .bigPicture(bitmap).setSummaryText(remoteMessage?.data?.get("pinpoint.notification.body")))
        } else {
            notificationBuilder.setStyle(Notification.BigTextStyle().bigText(remoteMessage?.data?.get("pinpoint.notification.body")))
        }
        if (urlImageIcon.isNotEmpty()){
            val bitmapImage = Utils.getImageBitmapFromUrl(URL(urlImageIcon))
            notificationBuilder.setLargeIcon(bitmapImage)
        }
        val notificationManager =  getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // If we are on Android Oreo notification channel is needed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    "NOTIFICATION_CHANNEL_NAME",
                    NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.RED
            notificationChannel.enableVibration(true)
            // The values alternate between wait and vibrate durations in milliseconds, starting
            // with a 100 ms wait.
            notificationChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            assert(notificationManager != null)
            // The channel id must be set before build() for the notification to appear on O and
            // later.
            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID)
            notificationManager.createNotificationChannel(notificationChannel)
        }
        assert(notificationManager != null)
        notificationManager.notify(NotificationID.id, notificationBuilder.build())
    }

}
