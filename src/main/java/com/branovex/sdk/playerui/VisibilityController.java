package com.branovex.sdk.playerui;

/**
 * Shows and hides the player controls.
 */
public interface VisibilityController {

    /**
     * @param userInteraction whether the user asked for it
     */
    void show(boolean userInteraction);

    /**
     * @param userInteraction whether the user asked for it
     */
    void hide(boolean userInteraction);

    boolean isVisible();

    /**
     * The user started interacting with the controls (for example dragging the seek bar); they
     * stay visible until {@link #interactionStopped()}.
     */
    void interactionStarted();

    void interactionStopped();
}
