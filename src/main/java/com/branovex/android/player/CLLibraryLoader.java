package com.branovex.android.player;

import android.support.annotation.NonNull;

import com.branovex.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the registered native libraries at most once per process. Post-load actions run after the
 * first successful load.
 */
public class CLLibraryLoader {

    private static final String TAG = CLLibraryLoader.class.getSimpleName();

    /**
     * Loaded first. Registered libraries follow in the order they were first registered.
     */
    private static final List<String> DEFAULT_LIBRARIES = Collections.singletonList("gnustl_shared");

    private static final List<String> libraries = new ArrayList<>(DEFAULT_LIBRARIES);

    private static final List<PostLoadAction> postLoadActions = new ArrayList<>();

    private static boolean librariesLoaded = false;

    public static boolean ENABLED = true;

    public interface PostLoadAction {

        public void onPostLoad();

    }

    private CLLibraryLoader(){

    }

    /**
     * Add a library to the list of libraries that are loaded by {@link #load()}.
     *
     * @param libraryName Library name without the prefix and suffix
     */
    public static void register(@NonNull String libraryName) {
        Log.d(TAG, "Registering library:" + libraryName);
        if (librariesLoaded && !libraries.contains(libraryName)) {
            Log.w(TAG, "Libraries are already loaded, unable to add " + libraryName);
        }
        // Duplicate names are ignored, which keeps the first-registration order.
        if (!libraries.contains(libraryName)) {
            libraries.add(libraryName);
        }
    }

    /**
     * Add an action that is called after loading the libraries
     *
     * @param action Action that is called after loading the libraries
     */
    public static void register(@NonNull PostLoadAction action) {
        Log.d(TAG, "Registering post load action:" + action);
        // Actions must be registered before load(). Registering later throws instead of silently
        // never running the action.
        if (librariesLoaded) {
            throw new IllegalStateException("Libraries are already loaded");
        }
        postLoadActions.add(action);
    }

    public static void load() {
        // With ENABLED false, this call does nothing and librariesLoaded stays false, so a later
        // call after re-enabling still loads.
        if (librariesLoaded || !ENABLED) {
            return;
        }
        final List<String> finalNames = new ArrayList<>(libraries);
        for (String libraryName : finalNames) {
            Log.d(TAG, "Loading library: " + libraryName);
            // If loading fails, System.loadLibrary throws UnsatisfiedLinkError. The flag then
            // stays false and no actions run, so a later call starts again from the first library.
            System.loadLibrary(libraryName);
        }
        // The flag is set before the actions run. An action that calls load() returns immediately,
        // and registering an action from inside one throws.
        librariesLoaded = true;

        for (PostLoadAction action : postLoadActions) {
            Log.d(TAG, "Executing post load action: " + action);
            action.onPostLoad();
        }

    }

}
