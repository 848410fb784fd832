/*
 * Plugs Conviva reporting into each PlayerController by handing out a new ConvivaAnalyticsSession
 * per controller, all sharing the same client and system settings.
 */
package com.branovex.sdk.conviva;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerControllerPlugin;
import com.conviva.api.ClientSettings;
import com.conviva.api.SystemSettings;

class ConvivaControllerPlugin implements PlayerControllerPlugin {
    @NonNull
    private ClientSettings clientSettings;
    @NonNull
    private SystemSettings systemSettings;

    ConvivaControllerPlugin(@NonNull ClientSettings clientSettings, @NonNull SystemSettings systemSettings) {
        this.clientSettings = clientSettings;
        this.systemSettings = systemSettings;
    }

    @Nullable
    @Override
    public Component create(PlayerController controller) {
        // The controller is not used here; it reaches the session later through start, and the
        // session constructor takes the two settings in reverse order.
        return new ConvivaAnalyticsSession(systemSettings, clientSettings);
    }
}
