package com.branovex.android.player;

/**
 * Receives the life cycle events of a {@link PlayerController}.
 */
public interface PlayerControllerListener {

    /**
     * The controller was destroyed; its listeners are removed afterwards.
     */
    void onDestroy(PlayerController playerController);

    /**
     * The controller released its player.
     */
    void onRelease(PlayerController playerController);
}
