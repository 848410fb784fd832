package com.branovex.android.player;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.branovex.utils.Log;

import java.util.Collection;
import java.util.Collections;

/**
 * This plugin can be added to the {@link PlayerView} for providing user interface components
 * that automatically adjust to the player.
 * <p/>
 * Use {@link #create()} to create the {@link PlayerViewComponent} that provides the user interface.
 */
public interface PlayerViewPlugin {

    /**
     * Returns the component for a player view, or null when this plugin offers none.
     */
    @Nullable
    PlayerViewComponent create();

    /**
     * A user interface component that is attached to the {@link PlayerView}.
     * <p/>
     * See {@link SingleViewPlayerViewComponent} if you just want to provide a single {@link View}.
     */
    interface PlayerViewComponent {

        /**
         * Suggested elevations. Subtitles are lowest and debug highest, so debug is attached last.
         */
        int POSITION_DEBUG = 1000;
        int POSITION_THUMBNAILS = 100;
        int POSITION_SUBTITLES = 0;

        /**
         * Key used by PlayerView.getComponent. Null means the component cannot be looked up.
         */
        @Nullable
        Class id();

        /**
         * Adds the components to the given {@link PlayerView}.
         *
         * @param playerView The view that is attached to this plugin.
         * @return The views that were created by the plugin.
         */
        @NonNull
        Collection<? extends View> attachToPlayerView(@NonNull PlayerView playerView);

        /**
         * The elevation determines the order in which the components are attached to the
         * {@link PlayerView}; components with a lower elevation are attached first.
         * <p>
         * For several such methods there are constants provided, i.e. listed by "POSITION_*".
         *
         * @return The elevation of this component.
         * @see #POSITION_DEBUG
         */
        int getViewElevation();
    }

    /**
     * A template for implementing a plugin and its view.
     *
     * @param <ViewType> The view's type that should be attached for displaying the component.
     */
    abstract class SingleViewPlayerViewComponent<ViewType extends View> implements PlayerViewComponent {

        @Nullable
        private ViewType view;

        @Nullable
        @Override
        public Class id() {
            // The concrete component class, so getComponent(MyComponent.class) finds it.
            return getClass();
        }

        /**
         * The view id that is set on the created view.
         */
        @IdRes
        protected abstract int getViewId();

        /**
         * Creates the view if needed, sets its id and attaches it to the player view.
         */
        @NonNull
        @Override
        public Collection<? extends View> attachToPlayerView(@NonNull PlayerView playerView) {
            // The view is created once and reused by later calls.
            if (view == null) {
                view = createView(playerView);
            }
            if (view == null) {
                // A null view is not an error; the component then contributes no views.
                Log.w(getClass().getSimpleName(), "Could not create " + getGenericTypeName());
                return Collections.emptyList();
            }
            // The id is set on every attach. The player controller registration and
            // PlayerView.getComponentView look views up by it.
            view.setId(getViewId());
            attachView(playerView, view);
            return Collections.singletonList(view);
        }

        private String getGenericTypeName() {
            return getClass().getTypeParameters().length > 0
                    ? getClass().getTypeParameters()[0].getName() : "view";
        }

        /**
         * Returns the view that displays the data.
         *
         * @return The view or null, if no view has been created
         */
        @Nullable
        public ViewType getView() {
            return view;
        }

        /**
         * Attaches the created view to the player view. The view's id has already been set.
         *
         * @param parent The parent view where the component view can be added if necessary
         * @param view   The view that was created by this component
         */
        protected abstract void attachView(@NonNull PlayerView parent, @NonNull ViewType view);


        /**
         * This is supposed to create a new view or return null, if this plugin doesn't need to supply
         * a view.
         *
         * @param parent The parent view that is associated with this player.
         * @return The created view or null if no view was created.
         */
        @Nullable
        protected abstract ViewType createView(@NonNull PlayerView parent);
    }
}
