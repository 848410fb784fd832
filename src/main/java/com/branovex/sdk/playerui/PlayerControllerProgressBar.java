/*
 * Shows a spinner while the bound player is loading and removes it otherwise. bind registers a
 * listener on a weakly held PlayerController and syncs to its current state. State changes,
 * display changes and errors then switch the view between VISIBLE and GONE. unbind removes the
 * listener.
 */
package com.branovex.sdk.playerui;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.branovex.android.player.AbstractPlayerListener;
import com.branovex.android.player.DisplayInfo;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerListener;
import com.branovex.android.player.exceptions.BranovexPlayerException;

import java.lang.ref.WeakReference;

public class PlayerControllerProgressBar extends ProgressBar {

    /**
     * Null until the first bind. It is held weakly so this view does not keep the player alive.
     */
    private WeakReference<PlayerController> controllerRef;

    public PlayerControllerProgressBar(Context context) {
        super(context);
    }

    public PlayerControllerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerControllerProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public PlayerControllerProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private PlayerListener playerListener = new AbstractPlayerListener() {

        @Override
        public void onError(@NonNull BranovexPlayerException error) {
            // Only SEVERITY_ERROR hides the spinner. Errors of lower severity leave it as it is.
            if (error.getSeverity() == BranovexPlayerException.SEVERITY_ERROR) {
                showLoadingProgress(false);
            }
        }

        @Override
        public void onStateChanged(@NonNull PlayerController.State state) {
            updateState(state);
        }

        @Override
        public void onDisplayChanged(DisplayInfo currentDataType, boolean canDisplay) {
            // The spinner shows while the current content cannot be displayed.
            showLoadingProgress(!canDisplay);
        }
    };

    private void updateState(@NonNull PlayerController.State state) {
        // Preparing, Buffering and Idle show the spinner. Finished, Pausing and Playing hide it.
        // Any state not listed leaves the visibility unchanged.
        switch (state) {

            case Preparing:
                showLoadingProgress(true);
                break;
            case Buffering:
                showLoadingProgress(true);
                break;
            case Finished:
                showLoadingProgress(false);
                break;
            case Idle:
                showLoadingProgress(true);
                break;
            case Pausing:
                showLoadingProgress(false);
                break;
            case Playing:
                showLoadingProgress(false);
                break;
        }
    }

    private void showLoadingProgress(boolean show) {
        // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
        setVisibility(show ? View.VISIBLE : View.GONE);
    }


    /**
     * Binds this ProgressBar view to the given {@link PlayerController}.
     *
     * @param playerController the player controller whose state drives this view
     */
    public void bind(@NonNull PlayerController playerController) {
        // Detaching first means a previous controller keeps no listener. Binding the same
        // controller twice does not register the listener twice.
        unbind();
        controllerRef = new WeakReference<PlayerController>(playerController);
        controllerRef.get().addPlayerListener(playerListener);
        // The listener reports only later changes, so the current state is applied here.
        updateState(playerController.getPlayerState());
    }

    /**
     * Unbinds this progress bar view from the previously bound player controller. This method should be called as soon
     * as the view is not used anymore.
     * <p>
     * Do not forget to call this method when you don't need this view anymore.
     */
    public void unbind() {
        // Calling this before any bind, or more than once, has no further effect. If the
        // controller was already collected, only the reference is cleared.
        if (controllerRef != null) {
            if (controllerRef.get() != null) {
                controllerRef.get().removePlayerListener(playerListener);
            }
            controllerRef.clear();
        }
    }

}
