package com.branovex.android.player;

/**
 * A {@link PlayerControllerListener} that ignores every event; override the ones needed.
 */
public abstract class AbstractPlayerControllerListener implements PlayerControllerListener {

    @Override
    public void onDestroy(PlayerController playerController) {
    }

    @Override
    public void onRelease(PlayerController playerController) {
    }
}
