package com.branovex.android;

import android.content.Context;
import android.support.annotation.Nullable;

/**
 * Base class for the PlayerSDK plugins.
 */
@SuppressWarnings("unused")
public abstract class Plugin {

    /**
     * Called when the plugin is registered with the PlayerSDK.
     */
    protected abstract void register();

    /**
     * Callback which is invoked when the initialization is done.
     */
    public void init(Context context) {
    }

    /**
     * Returns the ID of the plugin, or {@code null} by default.
     */
    @Nullable
    public String getId() {
        // Plugins that do not override this report no ID, so callers must allow for null.
        return null;
    }
}
