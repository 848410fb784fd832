package com.branovex.android.player;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.WindowManager;

import com.branovex.android.adverts.AdLoader;
import com.branovex.android.subtitles.SubtitlesStyle;
import com.branovex.utils.Log;

/**
 * This class implements an optional lifecycle for activities.
 * <p>
 * It saves the player state when the player is released and restores it on resume,
 * and keeps the screen on while the activity is started.
 * <p>
 * You can obtain a class instance via PlayerViewLifecycleDelegate lifecycleDelegate = playerView.getLifecycleDelegate();
 * <p>
 * You can further listen to the following "post life-cycle events"
 * (using the {@link PlayerViewLifecycleDelegate.LifecycleListener}):
 * <ul>
 * <li>onPostResume - called after the saved player state was restored,</li>
 * <li>onPostStart - called after the delegate was started,</li>
 * <li>onPostRelease - called after the player was released,</li>
 * <li>onPostDestroy - called after the player has been destroyed.</li>
 * </ul>
 */
public class PlayerViewLifecycleDelegate {

    private static final String TAG = "PlayerLifecycle";

    @NonNull
    private final IPlayerView playerView;
    /**
     * Set by releasePlayer and cleared by start and resume, so repeated releases without a restart
     * do nothing.
     */
    private boolean released;

    @Nullable
    private Bundle savedState;

    @Nullable
    SubtitlesStyle subtitlesStyle;

    @Nullable
    private AdLoader adLoader;

    @Nullable
    private LifecycleListener lifecycleListener;

    /**
     * Creates a delegate for the player view
     *
     * @param playerView The view to be bound to the delegate
     */
    public PlayerViewLifecycleDelegate(@NonNull IPlayerView playerView) {
        // Checked explicitly because the NonNull annotation is not enforced at run time.
        if (playerView == null) {
            throw new NullPointerException("NULL player view not permitted!");
        }
        this.playerView = playerView;
    }

    /**
     * Keeps the activity's screen on.
     * This needs to be called in {@link Activity#onStart()}.
     */
    public void start(@NonNull Activity activity) {
        Log.i(TAG, "Start");
        released = false;
        acquireScreensaverLock(activity);
        if(lifecycleListener != null) {
            lifecycleListener.onPostStart();
        }
    }

    /**
     * This will restore the player state if {@link #releasePlayer(boolean)} was called before, e.g.
     * after an orientation change or when the user returns from a separate activity.
     * This needs to be called in {@link Activity#onResume()}.
     */
    public void resume() {
        Log.i(TAG, "Resume");
        released = false;
        // Restores only when releasePlayer saved state. A backgrounded controller is still
        // playing, so it is not reopened, keeps its ad loader, and the saved state is kept.
        if (savedState != null) {
            PlayerController playerController = playerView.getPlayerController();
            if (!playerController.isBackgrounded()) {
                playerController.setAdLoader(adLoader);
                playerController.setSubtitlesStyle(subtitlesStyle);
                try {
                    playerController.open(savedState);
                } catch (Exception ex) {
                    Log.e(TAG, "Unable to resume playback: " + ex.getMessage(), ex);
                } finally {
                    // Cleared whether open succeeds or fails, so a state that fails is not
                    // retried.
                    savedState = null;
                }
            }
            if(lifecycleListener != null) {
                lifecycleListener.onPostResume(playerController);
            }
        }
    }

    /**
     * This saves the player state and, unless playback continues in the background,
     * destroys the player controller.
     * <p/>
     * You should call this method in your activity's {@link Activity#onPause()} method.
     *
     * @param releaseInBackground if the player should continue inside a service for background playback
     */
    public void releasePlayer(boolean releaseInBackground) {
        if (released) { // Avoiding double release
            return;
        }
        Log.i(TAG, "Release [background playback: " + releaseInBackground + "]");
        released = true;

        savePlayerState();

        if (!releaseInBackground) {
            // The ad loader is taken before destroy so it survives and can be given to the next
            // controller in resume.
            adLoader = playerView.getPlayerController().getAdLoader();
            playerView.getPlayerController().destroy();
        }
        if(lifecycleListener != null) {
            lifecycleListener.onPostRelease(releaseInBackground);
        }
    }

    /**
     * Releases the player and the ad loader.
     */
    /* package */ void destroy() {
        // Saves state and destroys the controller, unless it was already released.
        releasePlayer(false);
        if (adLoader != null) {
            adLoader.release();
        }
        adLoader = null;
        if(lifecycleListener != null) {
            lifecycleListener.onPostDestroy();
        }
    }

    public void setLifecycleListener(@Nullable LifecycleListener listener) {
        this.lifecycleListener = listener;
    }

    @NonNull
    private PlayerController savePlayerState() {
        Log.i(TAG, "Saving player state");
        Bundle outState = new Bundle();
        PlayerController playerController = this.playerView.getPlayerController();
        // State is kept only if the controller reports it saved; otherwise any earlier saved state
        // stays.
        if (playerController.saveState(outState)) {
            this.savedState = outState;
        }
        this.subtitlesStyle = playerController.getSubtitlesStyle();
        return playerController;
    }

    private void acquireScreensaverLock(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /* package */ interface LifecycleListener {

        void onPostStart();

        void onPostResume(@NonNull PlayerController controller);

        void onPostRelease(boolean backgroundServiceAcquired);

        void onPostDestroy();
    }
}
