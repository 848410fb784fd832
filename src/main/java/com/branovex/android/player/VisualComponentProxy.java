/*
 * Passes visual-component callbacks to a ComponentViewListener that is held only weakly. If a scan
 * is requested before any listener is set, the container is kept weakly and null is returned.
 * setComponentViewListener later scans that container with the new listener and pushes each (id,
 * view) pair into the stored PlayerController. That controller is set by onOpenState or
 * onOpenBundle and cleared by onDestroy, so a pending scan expects an open call first.
 */
package com.branovex.android.player;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.Collection;

public abstract class VisualComponentProxy implements PlayerControllerPlugin.VisualComponent {

    /**
     * Held weakly, so a listener that is no longer strongly referenced elsewhere simply stops
     * receiving calls.
     */
    @Nullable
    private WeakReference<PlayerControllerPlugin.ComponentViewListener> componentsViewListener;

    /**
     * Container from a scan that arrived with no listener; held weakly so the view hierarchy is
     * not kept alive by this object.
     */
    @Nullable
    private WeakReference<ViewGroup> pendingContainer;
    private PlayerController playerController;

    @Override
    public void onDestroy(@NonNull PlayerController playerController) {
        // The listener reference survives destroy; only the pending container and controller are
        // cleared.
        pendingContainer = null;
        this.playerController = null;
    }

    @Override
    public void onOpenState(PlayerController playerController, PlayerConfig playerConfig) {
        this.playerController = playerController;

    }

    @Override
    public void onOpenBundle(@NonNull PlayerController playerController, @NonNull Bundle savedInstanceState) {
        // The controller is stored here and in onOpenState, and setComponentViewListener uses it to apply a
        // pending scan.
        this.playerController = playerController;
    }


    @Override
    public void onComponentViewsChanged(@NonNull PlayerController playerController) {
        // The call is skipped silently when no listener was set or it has been garbage collected.
        if (this.componentsViewListener != null && this.componentsViewListener.get() != null) {
            this.componentsViewListener.get().onComponentViewsChanged(playerController);
        }
    }

    @Override
    public Collection<Pair<Integer, View>> scanComponentViews(@NonNull ViewGroup container) {
        if (this.componentsViewListener != null && this.componentsViewListener.get() != null) {
            return this.componentsViewListener.get().scanComponentViews(container);
        }
        // We just kept the reference to use it as soon as we bind the view listener
        this.pendingContainer = new WeakReference<>(container);
        // Null tells the caller there is no result yet; the views are applied later through
        // setComponentViewListener.
        return null;
    }

    public void setComponentViewListener(PlayerControllerPlugin.ComponentViewListener listener) {
        if (listener != null) {
            this.componentsViewListener = new WeakReference<>(listener);
            // A pending container whose views were garbage collected is skipped, leaving no work
            // to apply.
            if (this.pendingContainer != null && this.pendingContainer.get() != null) {
                Collection<Pair<Integer, View>> result = listener.scanComponentViews(this.pendingContainer.get());
                if (result != null) {
                    for (Pair<Integer, View> viewPair : result) {
                        // Each pair is the component id and its view, applied one by one to the
                        // stored controller.
                        playerController.setComponentView(viewPair.first, viewPair.second);
                    }
                }
                // Cleared so a pending scan is applied at most once, even if another listener is
                // set later.
                this.pendingContainer = null;
            }
        } else {
            // A null listener only unbinds; any pending container is kept for the next listener.
            this.componentsViewListener = null;
        }
    }
}
