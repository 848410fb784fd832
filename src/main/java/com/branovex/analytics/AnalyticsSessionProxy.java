/*
 * Forwards each analytics event to every wrapped session in list order, so callers can drive
 * several sessions as one. With a null or empty list, each event method returns without doing
 * anything. The plugin lifecycle callbacks are empty here and are not passed on to the wrapped
 * sessions. detachFromController asks every session to detach and reports success only if all of
 * them agree.
 */
package com.branovex.analytics;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.PlayerController;
import com.branovex.utils.Log;

import java.util.List;

/**
 * Wraps several analytics session classes and exposes a common API.
 */
public class AnalyticsSessionProxy implements AnalyticsSession {

    private static final String TAG = "Analytics";
    /**
     * Null is allowed. The list is stored as given, with no copy, so the caller's later changes to
     * it are seen here.
     */
    @Nullable
    private final List<AnalyticsSession> sessions;

    public AnalyticsSessionProxy(@Nullable List<AnalyticsSession> sessions) {
        this.sessions = sessions;
    }

    /**
     * Intentionally empty; bundle, state and destroy callbacks are not propagated to the wrapped
     * sessions.
     */
    @Override
    public void onOpenBundle(@NonNull PlayerController player, @NonNull Bundle bundle) {

    }

    @Override
    public void onOpenState(PlayerController player, PlayerConfig config) {

    }

    @Override
    public void onDestroy(@NonNull PlayerController player) {

    }

    @Override
    @NonNull
    public Class id() {
        return null;
    }

    @Override
    public void start(@NonNull PlayerController player, @NonNull AnalyticsMetaData meta) {
        // Each event method follows this pattern. It returns early for a null or empty list,
        // otherwise it calls the sessions in list order. An exception thrown by one session skips
        // all the sessions after it.
        if (sessions == null || sessions.size() == 0) {
            return;
        }

        for (AnalyticsSession session : sessions) {
            session.start(player, meta);
        }
    }

    @Override
    public void stop() {
        if (sessions == null || sessions.size() == 0) {
            return;
        }

        for (AnalyticsSession session : sessions) {
            session.stop();
        }
    }

    @Override
    public void adStart(int streamType, int adType, int adPosition) {
        if (sessions == null || sessions.size() == 0) {
            return;
        }

        for (AnalyticsSession session : sessions) {
            session.adStart(streamType, adType, adPosition);
        }
    }

    @Override
    public void adStop() {
        if (sessions == null || sessions.size() == 0) {
            return;
        }

        for (AnalyticsSession session : sessions) {
            session.adStop();
        }
    }

    @Override
    public void sendError(String code, String message, int severity) {
        if (sessions == null || sessions.size() == 0) {
            return;
        }

        for (AnalyticsSession session : sessions) {
            session.sendError(code, message, severity);
        }
    }

    @Override
    public void seekStart(long newPosition) {
        if (sessions == null || sessions.size() == 0) {
            return;
        }

        for (AnalyticsSession session : sessions) {
            session.seekStart(newPosition);
        }
    }

    @Override
    public void seekEnd() {
        if (sessions == null || sessions.size() == 0) {
            return;
        }

        for (AnalyticsSession session : sessions) {
            session.seekEnd();
        }
    }

    @Override
    public void seekProcessed() {
        if (sessions == null || sessions.size() == 0) {
            return;
        }

        for (AnalyticsSession session : sessions) {
            session.seekProcessed();
        }
    }

    @Override
    public boolean detachFromController() {
        // Starting at true means a null or empty list counts as detached.
        boolean result = true;
        if (sessions != null) {
            for (AnalyticsSession session : sessions) {
                final boolean sessionDetached = session.detachFromController();
                if (!sessionDetached) {
                    // Names the session's class so the log shows which session did not detach.
                    Log.w(TAG, "Analytics session " + session.getClass().getName() + " does not support detaching.");
                }
                // Because &= does not short-circuit, every session is still asked to detach after
                // one has refused. For example, sessions answering true, false, true give one
                // warning and a result of false.
                result &= sessionDetached;
            }
        }
        return result;
    }
}
