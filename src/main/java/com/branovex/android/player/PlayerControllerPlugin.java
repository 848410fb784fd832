/*
 * Factory contract for plugins that add components to a PlayerController. create may return null,
 * in which case that controller gets no component. Components get destroy and open callbacks.
 * Visual components can also scan a view group for id and View pairs and react when the
 * controller's component views change.
 */
package com.branovex.android.player;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collection;

public interface PlayerControllerPlugin {

    interface ComponentViewListener {
        void onComponentViewsChanged(@NonNull PlayerController playerController);

        /**
         * A null result is allowed, as the annotation permits.
         */
        @Nullable Collection<Pair<Integer, View>> scanComponentViews(@NonNull ViewGroup view);
    }

    interface Component {
        @NonNull Class id();

        void onDestroy(@NonNull PlayerController playerController);

        void onOpenBundle(@NonNull PlayerController playerController, @NonNull Bundle bundle);

        /**
         * Unlike the other callbacks, these parameters carry no non-null annotation.
         */
        void onOpenState(PlayerController playerController, PlayerConfig playerConfig);
    }

    interface VisualComponent extends Component, ComponentViewListener {

    }

    @Nullable Component create(PlayerController playerController);


}
