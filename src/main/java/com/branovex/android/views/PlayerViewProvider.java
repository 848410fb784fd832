package com.branovex.android.views;

import android.support.annotation.NonNull;

import com.branovex.android.player.IPlayerView;

/**
 * Supplies the player view. Callers may ask for it repeatedly, so return one cached instance
 * rather than a new view each time.
 */
public interface PlayerViewProvider {
    /**
     * Returns the instance of the PlayerView for this Provider.
     * <p>
     * Although a provider can provide a new instance every time this should be avoided.
     *
     * @return player view instance
     */
    @NonNull
    IPlayerView getPlayerView();
}
