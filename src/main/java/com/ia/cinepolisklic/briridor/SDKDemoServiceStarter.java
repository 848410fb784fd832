/*
 * Supplies the download service with its foreground notification. On Android 8 and later it first
 * makes sure a low-importance channel exists. It then builds an ongoing notification: tapping it
 * opens the app's downloads screen through a deep link, and dismissing it sends a broadcast to
 * NotificationReceiver. updateNotification passes this class to the inherited helper of the same
 * name.
 */
package com.ia.cinepolisklic.briridor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.briridor.virtuososdk.service.VirtuosoServiceStarter;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.briridor.notification.NotificationReceiver;
import android.net.Uri;

/**
 * Starts the download service for the app, with a notification that opens the downloads list.
 */
public class SDKDemoServiceStarter extends VirtuosoServiceStarter {

    /**
     * The same id is used when creating the channel and when building the notification; the two
     * must match for the notification to use that channel.
     */
    private static final String CHANNEL = "downloads";

    /**
     * Asks the download service to show the notification for the given engine event again.
     */
    public static void updateNotification(Context aContext, Intent aIntent) {
        updateNotification(aContext, aIntent, SDKDemoServiceStarter.class);
    }

    @Override
    protected Notification getForegroundServiceNotification(Context aContext, Intent aProviderIntent) {
        NotificationManager manager = (NotificationManager) aContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8 on. Creating a channel again with an id that already
        // exists does not add a second one, so running this on every call is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    aContext.getString(R.string.mi_klic_text_download_title), NotificationManager.IMPORTANCE_LOW));
        }
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("klic://descargas")).setPackage(aContext.getPackageName());
        // FLAG_IMMUTABLE stops whoever fires the intent from altering it, and Android 12 and later
        // require PendingIntents to declare their mutability.
        PendingIntent content = PendingIntent.getActivity(aContext, 0, open, PendingIntent.FLAG_IMMUTABLE);
        Intent refresh = new Intent(aContext, NotificationReceiver.class);
        PendingIntent delete = PendingIntent.getBroadcast(aContext, 0, refresh, PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(aContext, CHANNEL)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(aContext.getString(R.string.mi_klic_text_download_title))
                .setContentIntent(content)
                .setDeleteIntent(delete)
                .setOngoing(true)
                .build();
    }

    @Override
    protected void handleReceivedIntent(Context context, Intent intent) {
        // the engine's notifications need nothing more from the app
    }

    @Override
    protected Class getForegroundServiceNotificationProvider() {
        return null;
    }
}
