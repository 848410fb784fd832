package com.branovex.android.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

/**
 * A view that shows the video of a {@link PlayerController}; see {@link PlayerView}.
 */
public interface IPlayerView {

    /**
     * @return the bound controller, created and bound on first use
     */
    @NonNull
    PlayerController getPlayerController();

    void setPlayerController(@Nullable PlayerController playerController);

    /**
     * @return the bound controller, or null without creating one
     */
    @Nullable
    PlayerController tryPlayerController();

    @NonNull
    PlayerViewLifecycleDelegate getLifecycleDelegate();

    int getScalingMode();

    void setScalingMode(int scalingMode);

    /**
     * Removes the video surface, disconnecting it from the player.
     */
    void removeSurface();

    /**
     * Creates the video surface if there is none.
     */
    void prepareSurface();

    void setVisible(boolean visible);

    /**
     * @return the view group component views are added to
     */
    ViewGroup getRootView();

    /**
     * @return the view group that holds the video surface
     */
    ViewGroup getVideoView();
}
