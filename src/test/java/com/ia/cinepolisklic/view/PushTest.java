/*
 * Sends pushes and a token refresh into the app the way the platform delivers them. push notes the
 * notifications already posted and broadcasts a campaign message to the package. It then keeps
 * running the services the app asked for until one new notification appears. opensDocumentaries
 * fires that notification's PendingIntent, resolves the started intent to an activity from the
 * manifest, builds it and waits for a title of the linked genre. The campaign test goes through
 * this twice, the second time after ActivityManager reports the process as cached.
 */
package com.ia.cinepolisklic.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.Start;
import com.ia.cinepolisklic.view.activitys.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Pushes and the push token as Android hands them to the app: Google Play services broadcasts a
 * push to the manifest's FCM receiver, and the start's host step runs each service the app asks for.
 */
public class PushTest extends ScreenTest {

    @Test
    public void campaignPushIsPostedInTheForegroundAndTheBackgroundAndItsTapOpensTheGenre() throws Exception {
        signIn("push@example.com");
        // First delivery happens with the signed-in app in the foreground.
        opensDocumentaries(push());

        // the user has left the app: Android ranks its process in the background
        ActivityManager.RunningAppProcessInfo process =
                new ActivityManager.RunningAppProcessInfo(app().getPackageName(), Process.myPid(), null);
        // With IMPORTANCE_CACHED, any check of this process's importance through ActivityManager
        // finds it outside the foreground.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        opensDocumentaries(push());
    }

    @Test
    public void tokenRefreshReachesPinpoint() throws Exception {
        reach(WelcomeActivity.class);
        AtomicBoolean registered = new AtomicBoolean();
        // The handler only flags that a token reached the Pinpoint notification client.
        // pinpointManager is the application's static instance, ready once reach has started the
        // app.
        KlicApplication.pinpointManager.getNotificationClient().addDeviceTokenRegisteredHandler(token -> registered.set(true));
        Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app().getPackageName());
        // The service is found by the token-refresh action in the manifest, so the test follows
        // whichever service the app declares for it.
        String service = app().getPackageManager().resolveService(refresh, 0).serviceInfo.name;
        Robolectric.buildService(Class.forName(service).asSubclass(FirebaseInstanceIdService.class), refresh)
                .create().get().onTokenRefresh();
        assertTrue(registered.get());
    }

    /**
     * Google Play services' broadcast of a high-priority (foreground-flagged) Pinpoint campaign
     * push, whose receiver starts the push service; the notification it posts.
     */
    private static Notification push() throws Exception {
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications posted before this push are kept here so the new one can be told apart.
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // FLAG_RECEIVER_FOREGROUND marks the broadcast as high priority. The extras give the
        // campaign identifiers, the notification's title and body, and a deep link to a genre.
        app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app().getPackageName())
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
                .putExtra("from", "123456")
                .putExtra("pinpoint.campaign.campaign_id", "estrenos")
                .putExtra("pinpoint.campaign.treatment_id", "0")
                .putExtra("pinpoint.campaign.campaign_activity_id", "1")
                .putExtra("pinpoint.notification.title", "Documentales")
                .putExtra("pinpoint.notification.body", "Nuevos documentales")
                .putExtra("pinpoint.deeplink", "klic://genero/331150"));
        // The receiver only asks for the push service to run. Each poll runs the requested
        // services, then looks for a notification not in the earlier list.
        Notification shown = until(() -> {
            Start.startRequestedServices(app());
            return shadowOf(notifications).getAllNotifications().stream()
                    .filter(notification -> !posted.contains(notification)).findFirst().orElse(null);
        });
        assertEquals("Documentales", shown.extras.getString(Notification.EXTRA_TITLE));
        return shown;
    }

    /** The notification's tap opens the genre list of its link. */
    private static void opensDocumentaries(Notification shown) throws Exception {
        // Firing the content intent starts an activity, which Robolectric records instead of
        // launching.
        shown.contentIntent.send();
        Intent link = until(() -> shadowOf(app()).getNextStartedActivity());
        // The started intent carries only the deep link. resolveActivity finds the manifest's
        // activity for it, and that class is set on the intent so it can be built.
        link.setClassName(app(), app().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Activity genre = Robolectric.buildActivity(Class.forName(link.getComponent().getClassName())
                .asSubclass(Activity.class), link).setup().get();
        until(() -> text(genre.getWindow().getDecorView(), R.id.title_movie, "Voces del mar"));
    }
}
