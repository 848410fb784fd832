/*
 * Defines an analytics session. It is started with a player controller and asset metadata,
 * receives ad, seek and error events, is stopped, and can be asked to detach; it is also a player
 * controller plugin component.
 */
package com.branovex.analytics;

import android.support.annotation.NonNull;

import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerControllerPlugin;

public interface AnalyticsSession extends PlayerControllerPlugin.Component {
    void start(@NonNull PlayerController player, @NonNull AnalyticsMetaData meta);

    void stop();

    void adStart(int streamType, int adType, int adPosition);

    void adStop();

    void sendError(String code, String message, int severity);

    void seekStart(long newPosition);

    void seekEnd();

    void seekProcessed();

    /**
     * AnalyticsSessionProxy treats false as meaning the session does not support detaching.
     */
    boolean detachFromController();

}
