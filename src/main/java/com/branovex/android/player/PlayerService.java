package com.branovex.android.player;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.utils.Log;

/**
 * This is an internal service that is used by the SDK for background playback.
 */
public class PlayerService extends Service {

    private static final String TAG = "PlayerService";

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i(TAG, "Created PlayerService [" + this.hashCode() + "]");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Destroyed PlayerService [" + this.hashCode() + "]");
        stopForeground(true);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "Binding to player service");
        return new Binder();
    }

    private PlayerController backgroundedController;

    /**
     * Keeps the controller so a later Binder.init can give it back to a view. startService is
     * needed because a service that is only bound stops when its last client unbinds.
     * startForeground then keeps it running with the notification.
     */
    private void background(PlayerController backgrounded, int notificationId, Notification notification) {
        backgroundedController = backgrounded;
        backgroundedController.setBackgrounded(true);

        // If we are backgrounded we need to start ourselves manually
        Intent startIntent = new Intent(getApplicationContext(), PlayerService.class);
        startService(startIntent);
        // Placing the service in foreground so it keeps running
        startForeground(notificationId, notification);
    }

    /**
     * The binder for the playerview to connect to the service
     */
    public class Binder extends android.os.Binder {

        public boolean init(@NonNull IPlayerView view) {
            // Captured before the field is cleared below. It is returned so the caller knows
            // whether a backgrounded controller was reattached.
            final boolean hasBackground = backgroundedController != null;
            if (backgroundedController != null) {
                // Going from background playback to foreground again
                // Just continuing playback
                Log.i(TAG, "Reconnecting to background player");
                view.setPlayerController(backgroundedController);
                backgroundedController.setBackgrounded(false);
                backgroundedController = null;
            }
            if (hasBackground) {
                // The reattached controller needs a surface to render into again.
                view.prepareSurface();
            }

            // Stop this service as we no longer need it
            stopForeground(true);
            // Runs on every init, even with no background player, since the service is only needed
            // while playing in the background.
            stopSelf();
            return hasBackground;
        }

        public void release(@NonNull IPlayerView playerView, boolean releaseDelegate) {
            if (releaseDelegate) {
                playerView.getLifecycleDelegate().
                        releasePlayer(false);
            }
            playerView.setPlayerController(null);
        }

        public void releaseToBackground(@NonNull IPlayerView playerView, int notificationId, @NonNull Notification notification, boolean releaseDelegate) {
            // The controller goes to the service before the delegate runs, so releasePlayer(true)
            // saves state without destroying it.
            background(playerView.getPlayerController(), notificationId, notification);
            if (releaseDelegate) {
                playerView.getLifecycleDelegate().
                        releasePlayer(true);
            }
            playerView.setPlayerController(null);
        }

        public void killBackgroundPlayer(boolean animate) {
            if (backgroundedController != null) {
                // Releasing the backgrounded playerController
                backgroundedController.destroy();
                backgroundedController = null;
            }
            // animate is passed as the stopForeground flag; true also removes the notification.
            stopForeground(animate);
            stopSelf();
        }
    }
}
